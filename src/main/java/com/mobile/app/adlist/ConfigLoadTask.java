package com.mobile.app.adlist;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;

/**
 * Fills the list's installedPackages with the package names on the device.
 */
class ConfigLoadTask extends AsyncTask
{
  final GEList list;

  ConfigLoadTask(GEList list)
  {
    this.list = list;
  }

  /**
   * Params and result are unused; the work is the side effect on installedPackages.
   */
  @Override
  protected Object doInBackground(Object[] params)
  {
    // Filled here, not on the UI thread: AsyncTask runs tasks one by one, so RecommendTask,
    // started next, parses with the list already filled.
    for (PackageInfo info : this.list.getPackageManager().getInstalledPackages(0)) {
      this.list.installedPackages.add(info.packageName);
    }
    return null;
  }
}
