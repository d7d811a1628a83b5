/*
 * BraveHeart.showFullScreenAd posts this runnable. Its run method shows an AppFlood full-screen ad
 * on BraveHeart.instance rather than on the activity it stores.
 */
package com.ixrovo.braveheart;

import com.appflood.AppFlood;

class AppFloodRunner
  implements Runnable
{
  final BraveHeart activity;

  AppFloodRunner(BraveHeart activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    AppFlood.showFullScreen(BraveHeart.instance);
  }
}
