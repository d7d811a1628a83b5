/*
 * Runnable for one thread of a download: it opens its URL through NetworkUtil, asks for the rest
 * of its range when ranges are supported, and copies the body into the shared file at its own
 * offset. After each buffer it stores the new position in the service's download store under the
 * item's id, type and its index, so a later thread can resume from there. Other threads read the
 * volatile flags and can stop it with setCancelled, which takes effect between reads.
 */
package com.welrerio.ge.d;

import com.welrerio.download.service.DownService;
import com.welrerio.ge.b.DownloadItem;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download thread: fetches bytes currentPosition..endPosition of its URL into the file at
 * the same offset and saves how far it got. It ends finished once its block is all there, or
 * stopped on an error, a cancel or a body cut short.
 */
public class CancelChecker implements Runnable {

	private final DownService service;
	private final DownloadItem item;
	private final boolean supportsRanges;
	private final int index;
	private final URL url;
	private final File file;
	private final long startPosition;
	private final long endPosition;
	private volatile long currentPosition;
	private volatile boolean finished = false;
	private volatile boolean stopped = false;
	private volatile boolean cancelled = false;

	public CancelChecker(DownService service, DownloadItem item, boolean supportsRanges, int index, URL url, File file,
			long startPosition, long endPosition, long currentPosition) {
		this.service = service;
		this.item = item;
		this.supportsRanges = supportsRanges;
		this.index = index;
		this.url = url;
		this.file = file;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.currentPosition = currentPosition;
	}

	@Override
	public void run() {
		RandomAccessFile out = null;
		try {
			HttpURLConnection connection = NetworkUtil.openConnection(url.toString());
			if (supportsRanges) {
				// Resumes from currentPosition, not startPosition: a thread built with start 0,
				// end 999 and current 400 asks for bytes=400-999.
				connection.setRequestProperty("Range", "bytes=" + currentPosition + "-" + endPosition);
			} else {
				// Without ranges the whole body comes again, so it is written from the start.
				currentPosition = 0;
			}
			InputStream in = connection.getInputStream();
			out = new RandomAccessFile(file, "rw");
			// Each thread writes at its own offset, so several can share one file through separate
			// RandomAccessFile handles.
			out.seek(currentPosition);
			byte[] buffer = new byte[8192];
			for (int n; !cancelled && (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				currentPosition += n;
				service.downloadDb.updatePosition(currentPosition, item.getId(), item.getType(), index, this);
			}
			in.close();
			connection.disconnect();
			// With end 999 and 400 bytes already there, a full 600-byte body ends at 1000 and
			// counts as finished; a stream cut at 800 marks the thread stopped.
			if (cancelled || currentPosition < endPosition) {
				stopped = true;
			} else {
				finished = true;
			}
		} catch (Exception e) {
			LogUtil.logException("CancelChecker", e);
			stopped = true;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				LogUtil.logException("CancelChecker", e);
			}
		}
	}

	public int getIndex() {
		return index;
	}

	public URL getUrl() {
		return url;
	}

	public long getStartPosition() {
		return startPosition;
	}

	public long getEndPosition() {
		return endPosition;
	}

	public long getCurrentPosition() {
		return currentPosition;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
