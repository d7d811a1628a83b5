package com.ixrovo.braveheart;

import android.content.Intent;
import android.net.Uri;

/**
 * Runnable that opens a fixed download page through ACTION_VIEW.
 */
class BraveHeart$7
  implements Runnable
{
  final BraveHeart activity;

  BraveHeart$7(BraveHeart activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    // Throws ActivityNotFoundException if no app can handle the http view intent.
    this.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://sc.hiapk.com/Download.aspx?aid=51&sc=1")));
  }
}
