package com.welrerio.download.service;

import com.welrerio.ge.b.DownloadItem;

/**
 * Asks the md5 server for an item's md5 on a thread of its own.
 */
final class FetchMd5Task implements Runnable
{
  private final DownloadTask task;
  private final DownloadItem item;
  private final String url;

  FetchMd5Task(DownloadTask task, DownloadItem item, String url)
  {
    this.task = task;
    this.item = item;
    this.url = url;
  }

  @Override
  public void run()
  {
    // Runs the request on whatever thread runs this task.
    DownloadTask.requestServerMd5(this.task, this.item, this.url);
  }
}
