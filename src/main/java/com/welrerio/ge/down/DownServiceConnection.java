/*
 * Hands the bound download service to the activity. On connect it casts the binder to
 * DownloadBinder and stores its service in the activity's downService field. On disconnect it sets
 * that field back to null.
 */
package com.welrerio.ge.down;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welrerio.download.service.DownloadBinder;

class DownServiceConnection implements ServiceConnection {

		final MainActivity activity;

		DownServiceConnection(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			activity.log("服务绑定成功");
			DownloadBinder binder = (DownloadBinder) service;
			activity.downService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			activity.log("下载服务绑定失败");
			activity.downService = null;
		}
	}
