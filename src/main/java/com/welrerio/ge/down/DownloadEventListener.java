/*
 * Turns download-service callbacks into text appended to the activity's shared logBuilder, each
 * followed by sendStatus(1) so the activity's handler receives a message. Progress callbacks
 * instead post a ProgressUpdate with total, completed and speed to the same handler. Start,
 * verifying and group-start events are ignored.
 */
package com.welrerio.ge.down;

import com.welrerio.ge.b.DownloadGroup;
import com.welrerio.ge.b.DownloadItem;
import com.welrerio.ge.c.DownloadListener;

import java.util.Queue;

class DownloadEventListener implements DownloadListener {

		final MainActivity activity;

		DownloadEventListener(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDownloadStarted(DownloadItem task) {

		}

		@Override
		public void onDownloadFailed(DownloadItem item, int errorCode) {
			activity.logBuilder.append(item.getName() + " 下失败，错误类型为: " + errorCode + "\n");
			activity.sendStatus(1);
		}

		@Override
		public void onDownloadComplete(DownloadItem item) {
			activity.logBuilder.append(item.getName() + " 下载完成\n");
			activity.sendStatus(1);
		}

		@Override
		public void onVerifying(DownloadItem item) {

		}

		@Override
		public void onProgress(DownloadItem item, int total, int completed, int downSpeed) {
			// Posting to the handler runs the update on the handler's thread. The ProgressUpdate
			// gets this listener, not the item.
			activity.handler.post(new ProgressUpdate(this, total, completed, downSpeed));
		}

		@Override
		public void onGroupTaskStarted(Queue downQueue, DownloadGroup group) {
			DownloadItem task = group.getItem();
			activity.logBuilder.append(group.getIndex() + " 号下载空间，下载元素 : " + task.getName() + " 开始！\n");
			activity.sendStatus(1);
		}

		@Override
		public void onTaskAlreadyQueued(Queue queue, DownloadItem item, int state) {
			// Only state 1, a task that is already downloading, is reported; other states pass
			// silently.
			switch (state) {
			case 1:
				activity.logBuilder.append(item.getName() + "  正在下载，无须添加\n");
				activity.sendStatus(1);
				break;
			default:
				break;
			}
		}

		@Override
		public void onGroupStarted(DownloadGroup group) {

		}

		@Override
		public void onGroupSpaceFull(DownloadGroup group, int position) {
			// Reads the remaining task count from activity.downService, which the service
			// connection sets back to null when the service disconnects.
			activity.logBuilder.append(group.getIndex() + " 号下载空间，暂停下载元素：" + group.getItem().getName()
					+ "\n   下载服务还有下载任务：" + activity.downService.getRemainingTasks() + "\n");
			activity.sendStatus(1);
		}

		@Override
		public void onTaskQueued(Queue queue, int position, DownloadItem item, int behaviour) {
			// Behaviour 1 reports the item as queued, and behaviour 2 reports the download slot it
			// was given (position). Other values are ignored.
			switch (behaviour) {
			case 1:
				activity.logBuilder.append(item.getName() + " 成功加入下载队列\n");
				activity.sendStatus(1);
				break;
			case 2:
				activity.logBuilder.append(item.getName() + " 被分配到到 " + position + " 下载空间\n");
				activity.sendStatus(1);
				break;
			default:
				break;
			}
		}
	}
