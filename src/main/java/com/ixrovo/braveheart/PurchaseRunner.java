/*
 * Runnable that BraveHeart.getGold posts; it holds the activity it was built with and its run
 * method does nothing.
 */
package com.ixrovo.braveheart;

class PurchaseRunner
  implements Runnable
{
  final BraveHeart activity;

  PurchaseRunner(BraveHeart activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
  }
}
