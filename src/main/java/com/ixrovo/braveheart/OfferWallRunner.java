/*
 * BraveHeart.showOfferWall posts this runnable; its run method asks BraveHeart.gpm to show an
 * offer wall for the stored activity, printing any exception instead of throwing it.
 */
package com.ixrovo.braveheart;

class OfferWallRunner
  implements Runnable
{
  final BraveHeart activity;

  OfferWallRunner(BraveHeart activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    try
    {
      BraveHeart.gpm.showOfferWall(this.activity);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
