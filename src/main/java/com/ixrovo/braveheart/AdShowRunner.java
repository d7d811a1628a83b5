/*
 * Runnable that holds the BraveHeart activity it was built with; its run method does nothing.
 */
package com.ixrovo.braveheart;

class AdShowRunner
  implements Runnable
{
  final BraveHeart activity;

  AdShowRunner(BraveHeart activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
  }
}
