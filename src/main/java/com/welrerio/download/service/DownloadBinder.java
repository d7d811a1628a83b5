package com.welrerio.download.service;

import android.os.Binder;

/**
 * Binder of the local DownService: bound clients in the same process get the service itself.
 */
public class DownloadBinder extends Binder
{
  private final DownService service;

  /**
   * Package-private, so only classes of this package create it.
   */
  DownloadBinder(DownService service)
  {
    this.service = service;
  }

  public DownService getService()
  {
    return this.service;
  }
}
