/*
 * BraveHeart.downloadHiapk posts this runnable; its run method starts an ACTION_VIEW intent for a
 * fixed web address from the stored activity.
 */
package com.ixrovo.braveheart;

import android.content.Intent;
import android.net.Uri;

class HiapkRunner
  implements Runnable
{
  final BraveHeart activity;

  HiapkRunner(BraveHeart activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sc.hiapk.com/Download.aspx?aid=51&sc=1")));
  }
}
