/*
 * Handler that applies GEList's message codes to its views and app list. Code 2 shows the progress
 * bar and 1 hides it. Code 0 attaches the adapter on first use and then refreshes it. Code 3
 * appends an AppItem and 4 puts it at the front, each starting an IconLoadThread for it. Code 5
 * copies the installed flag onto items with the same package. Unknown codes are ignored.
 */
package com.mobile.app.adlist;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ListHandler extends Handler
{
  final GEList list;

  ListHandler(GEList list)
  {
    this.list = list;
  }

  @Override
public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 2:
      if (this.list.progressBar != null)
        this.list.progressBar.setVisibility(View.VISIBLE);
      break;
    case 1:
      if (this.list.progressBar != null)
        this.list.progressBar.setVisibility(View.GONE);
      break;
    case 0:
      // Cleared before the adapter is attached, so later code 0 messages only refresh the list.
      if (this.list.firstLoad) {
        this.list.firstLoad = false;
        if ((this.list.listView != null) && (this.list.adapter != null))
          this.list.listView.setAdapter(this.list.adapter);
      }
      if (this.list.adapter != null)
        this.list.adapter.notifyDataSetChanged();
      break;
    case 3:
      if (this.list.apps != null)
      {
        AppItem apprefresh = (AppItem)message.obj;
        this.list.apps.add(apprefresh);
        new IconLoadThread(this.list, apprefresh).start();
      }
      break;
    case 4:
      if (this.list.apps != null)
      {
        AppItem appadd = (AppItem)message.obj;
        this.list.apps.add(0, appadd);
        new IconLoadThread(this.list, appadd).start();
      }

      break;
    case 5:
      if (this.list.apps != null)
      {
        AppItem app = (AppItem)message.obj;
        for (int j = 0; j < this.list.apps.size(); j++) {
          if (((AppItem)this.list.apps.get(j)).getPackageName().equals(app.getPackageName())) {
            ((AppItem)this.list.apps.get(j)).setInstalled(app.isInstalled());
          }
        }
        // The refresh is queued as a new code 0 message, so it runs after this one has finished.
        this.list.sendWhat(0);
      }
    }
  }
}
