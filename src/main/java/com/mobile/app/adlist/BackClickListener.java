/*
 * Click handler that closes the given list screen by calling its finish.
 */
package com.mobile.app.adlist;

import android.view.View;

class BackClickListener
  implements View.OnClickListener
{
  final GEList list;

  BackClickListener(GEList list)
  {
    this.list = list;
  }

  @Override
  public void onClick(View view)
  {
    this.list.finish();
  }
}
