package com.ixrovo.braveheart;

/**
 * Runnable that holds the activity but does nothing when run.
 */
class BraveHeart$1
  implements Runnable
{
  final BraveHeart activity;

  BraveHeart$1(BraveHeart activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
  }
}
