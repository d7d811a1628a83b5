/*
 * Fetches one item's logo over HTTP off the UI thread and stores the decoded bitmap on the item;
 * the connection is disconnected even when reading fails.
 */
package com.mobile.app.adlist;

import android.graphics.BitmapFactory;

import com.welrerio.ge.d.LogUtil;
import com.welrerio.ge.d.NetworkUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Loads an item's logo into its icon, then asks the list to refresh (code 0).
 */
class IconLoadThread extends Thread
{
  final GEList list;
  final AppItem app;

  IconLoadThread(GEList list, AppItem app)
  {
    this.list = list;
    this.app = app;
  }

  @Override
  public void run()
  {
    try
    {
      HttpURLConnection connection = NetworkUtil.openConnection(this.app.getLogo());
      try
      {
        InputStream in = connection.getInputStream();
        this.app.setIcon(BitmapFactory.decodeStream(in));
        in.close();
      }
      finally
      {
        connection.disconnect();
      }
      // Reached only after the icon is set, even to null when decodeStream cannot decode; any
      // exception is logged and no refresh is asked.
      this.list.sendWhat(0);
    }
    catch (Exception e)
    {
      LogUtil.logException("IconLoadThread", e);
    }
  }
}
