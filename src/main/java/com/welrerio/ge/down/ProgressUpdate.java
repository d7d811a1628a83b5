/*
 * Carries one progress report's three numbers and applies them to the activity's bar and text
 * views when run, which must happen on the main thread.
 */
package com.welrerio.ge.down;

/**
 * Shows one progress report on the main thread: the bar, the sizes and the speed.
 */
class ProgressUpdate implements Runnable {

		final DownloadEventListener listener;
		private final int total;
		private final int completed;
		private final int speed;

		ProgressUpdate(DownloadEventListener listener, int total, int completed, int speed) {
			this.listener = listener;
			this.total = total;
			this.completed = completed;
			this.speed = speed;
		}

		@Override
		public void run() {
			MainActivity activity = listener.activity;
			// The max is set first because ProgressBar clamps progress to its current max.
			activity.progressBar.setMax(total);
			activity.progressBar.setProgress(completed);
			activity.progressText.setText(MainActivity.formatSize(completed) + "/" + MainActivity.formatSize(total));
			activity.speedText.setText(MainActivity.formatSize(speed) + "/s");
		}
	}
