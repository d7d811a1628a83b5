package com.mobile.app.adlist;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * An installed app's row opens the app; any other row remembers its reward and opens its
 * download. The footer row has no item and does nothing.
 */
class ItemClickListener
  implements AdapterView.OnItemClickListener
{
  final GEList list;

  ItemClickListener(GEList list)
  {
    this.list = list;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
  {
    AppItem app = (AppItem)parent.getItemAtPosition(position);
    // Rows without an item, such as the footer, give null here.
    if (app == null)
      return;
    if (app.isInstalled()) {
      Intent intent = this.list.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      // Null when the package has no launcher activity, and then nothing happens.
      if (intent != null)
        this.list.startActivity(intent);
    }
    else {
      // Stored before the download opens so InstallReceiver can credit it when the package is
      // added.
      this.list.scoreHelper.setReward(app.getPackageName(), app.getEgg());
      this.list.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getDownload())));
    }
  }
}
