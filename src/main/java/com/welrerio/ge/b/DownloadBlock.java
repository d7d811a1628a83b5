/*
 * Mutable record for one thread's range of a split download: the CancelChecker fetching it, a tick
 * count, and sizes and an error count, all plain fields with no locking.
 */
package com.welrerio.ge.b;

import com.welrerio.ge.d.CancelChecker;

/**
 * One byte range of a multi-thread download: the thread fetching it and the figures the speed
 * check keeps for it.
 */
public class DownloadBlock {

	private final int index;
	private int tickCount;
	/**
	 * Can be swapped with setWorker, so a block can be handed to a new thread while its index
	 * stays fixed.
	 */
	private CancelChecker worker;
	private long checkedSize;
	/**
	 * Sizes and error count start at zero and change only through their setters.
	 */
	private long downloadedSize;
	private int errorCount;

	public DownloadBlock(int index, int tickCount, CancelChecker worker) {
		this.index = index;
		this.tickCount = tickCount;
		this.worker = worker;
	}

	public int getTickCount() {
		return tickCount;
	}

	public void setTickCount(int tickCount) {
		this.tickCount = tickCount;
	}

	public CancelChecker getWorker() {
		return worker;
	}

	public void setWorker(CancelChecker worker) {
		this.worker = worker;
	}

	public long getCheckedSize() {
		return checkedSize;
	}

	public void setCheckedSize(long checkedSize) {
		this.checkedSize = checkedSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}
}
