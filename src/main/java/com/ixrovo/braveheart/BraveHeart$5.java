package com.ixrovo.braveheart;

import com.appflood.AppFlood;

class BraveHeart$5
  implements Runnable
{
  final BraveHeart activity;

  BraveHeart$5(BraveHeart activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    // Uses the static instance rather than the stored activity, so it needs onCreate to have run
    // first.
    AppFlood.showFullScreen(BraveHeart.instance);
  }
}
