/*
 * Handles the add button: checks the typed URL and the service binding, then queues a new download
 * item saved under the app's files directory.
 */
package com.welrerio.ge.down;

import android.view.View;
import android.widget.Toast;

import com.welrerio.ge.b.DownloadItem;

/**
 * The add button: queues the typed URL in the download service.
 */
class AddClickListener implements View.OnClickListener {

		final MainActivity activity;

		AddClickListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			String url = activity.urlInput.getText().toString();
			if (url.length() == 0) {
				Toast.makeText(activity, "请输入下载地址", Toast.LENGTH_SHORT).show();
				return;
			}
			// Until the service is bound this field is null, and the click then only shows a toast
			// and queues nothing.
			if (activity.downService == null) {
				Toast.makeText(activity, "下载服务尚未绑定，请稍候", Toast.LENGTH_SHORT).show();
				return;
			}
			activity.registerListener();
			activity.currentTask = new DownloadItem(url, activity.getFilesDir() + "/download");
			activity.downService.addTask(activity.currentTask);
		}
	}
