package com.welrerio.ge.down;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * The start button: asks whether to start the queue with the typed number of download spaces.
 */
class DialogBuilder implements View.OnClickListener {

		final MainActivity activity;

		DialogBuilder(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Falls back to 1 when the field is empty or not a number. Zero or a negative count is
			// passed on as typed.
			int count = 1;
			try {
				count = Integer.parseInt(activity.threadCountInput.getText().toString());
			} catch (NumberFormatException e) {
				// Empty or not a number: one download space.
			}
			// The count is fixed when the dialog opens, so editing the field before confirming
			// does not change what is started.
			final int spaces = count;
			new AlertDialog.Builder(activity).setTitle("开始下载").setMessage("用 " + spaces + " 个下载空间开始下载队列中的任务？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.downService.startTasks(spaces);
						}
					}).setNegativeButton("取消", null).show();
		}
	}
