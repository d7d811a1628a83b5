/*
 * Callbacks for each step of a download: connect, redirect, backup request, down request,
 * verification and stop. Fourteen take the space doing the work, while the three error callbacks
 * take only the failed item.
 */
package com.welrerio.download.service;

import com.welrerio.ge.b.DownloadGroup;
import com.welrerio.ge.b.DownloadItem;

/**
 * Statistics of the download steps; DownService leaves its field null, so nothing is counted.
 */
public interface DownloadStatsListener
{
  void onTaskStart(DownloadGroup group);

  void onConnectStart(DownloadGroup group);

  void onRedirectStart(DownloadGroup group);

  void onRedirectSuccess(DownloadGroup group);

  void onRedirectError(DownloadItem item);

  void onBackupRequestStart(DownloadGroup group);

  void onBackupRequestSuccess(DownloadGroup group);

  void onBackupRequestError(DownloadItem item);

  void onDownRequestStart(DownloadGroup group);

  void onDownRequestSuccess(DownloadGroup group);

  void onDownRequestFailed(DownloadGroup group);

  void onDownRequestError(DownloadItem item);

  void onApkeHostUsed(DownloadGroup group);

  void onCacheCorrupted(DownloadGroup group);

  void onDownloadFinished(DownloadGroup group);

  void onVerified(DownloadGroup group);

  void onStopped(DownloadGroup group);
}
