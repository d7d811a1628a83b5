package com.welrerio.ge.down;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1 shows the activity's log in one dialog, made on the first message and updated after.
 */
class AlertDialogWrapper extends Handler {

		final MainActivity activity;
		private AlertDialog dialog = null;

		AlertDialogWrapper(MainActivity activity) {
			// Bound to the main looper, so the dialog is touched on the UI thread whichever thread
			// sends the message.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				return;
			}
			// One dialog is reused, so repeated messages refresh its text instead of stacking new
			// dialogs.
			if (dialog == null) {
				dialog = new AlertDialog.Builder(activity).setTitle("下载日志").create();
			}
			dialog.setMessage(activity.logBuilder.toString());
			dialog.show();
		}
	}
