package com.welrerio.ge.c;

import com.welrerio.ge.b.DownloadGroup;
import com.welrerio.ge.b.DownloadItem;

import java.util.Queue;

/**
 * Events of the download service; the calls come from the service's threads.
 */
public interface DownloadListener {

	void onDownloadStarted(DownloadItem item);

	/** errorCode is the item's error type, e.g. 1 not found, 2 the file failed its check. */
	void onDownloadFailed(DownloadItem item, int errorCode);

	void onDownloadComplete(DownloadItem item);

	/** A finished download is being checked. */
	void onVerifying(DownloadItem item);

	/**
	 * Sizes and speed are ints; like every call here it comes from a service thread.
	 */
	void onProgress(DownloadItem item, int total, int completed, int downSpeed);

	/**
	 * Called while DownService holds its lock, so a slow listener delays every queue operation.
	 */
	void onGroupTaskStarted(Queue queue, DownloadGroup group);

	/** state 1: the item is in a download space; 0: it is queued already. */
	void onTaskAlreadyQueued(Queue queue, DownloadItem item, int state);

	void onGroupStarted(DownloadGroup group);

	void onGroupSpaceFull(DownloadGroup group, int position);

	/** behaviour 1: queued, position is the queue size; 2: given the space numbered position. */
	void onTaskQueued(Queue queue, int position, DownloadItem item, int behaviour);
}
