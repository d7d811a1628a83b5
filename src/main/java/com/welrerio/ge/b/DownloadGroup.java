/*
 * Per-space state shared between DownService and the task thread running in that space.
 */
package com.welrerio.ge.b;

/**
 * One download space of the service, numbered from 1; it downloads one item at a time.
 */
public class DownloadGroup {

	private final int index;
	/**
	 * Volatile because fillSpaces reads it under the service lock while the task thread may change
	 * it; null means the space is free.
	 */
	private volatile DownloadItem item;
	private int state;
	private boolean running;
	private boolean failed;
	/**
	 * Volatile so a stop set by the service's onDestroy is seen by the running task thread.
	 */
	private volatile boolean stopped;

	public DownloadGroup(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public DownloadItem getItem() {
		return item;
	}

	public void setItem(DownloadItem item) {
		this.item = item;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
}
