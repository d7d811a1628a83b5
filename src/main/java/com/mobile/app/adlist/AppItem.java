/*
 * One offer row: the adapter reads its text, reward and installed flag, a loader thread replaces
 * its icon, and the click listener uses its package name, reward and download link.
 */
package com.mobile.app.adlist;

import android.graphics.Bitmap;

/**
 * One offer of the list. The install flag, appid and sendtype given to the constructor are not
 * kept: only parseResponse reads them.
 */
class AppItem
{
  private String download;
  /**
   * Replaced from another thread by setIcon once the logo arrives, so a row may be drawn with the
   * constructor's bitmap first.
   */
  private Bitmap icon;
  private String title;
  private String recommend;
  private String buttonUnit;
  private int egg;
  private String packageName;
  private String logo;
  /**
   * False until setInstalled is called; the row's label and the click action both switch on it.
   */
  private boolean installed = false;

  AppItem(int install, int appid, String download, Bitmap icon, String title, String recommend, String sendtype, String buttonUnit, int egg, String packageName, String logo)
  {
    this.download = download;
    this.icon = icon;
    this.title = title;
    this.recommend = recommend;
    this.buttonUnit = buttonUnit;
    this.egg = egg;
    this.packageName = packageName;
    this.logo = logo;
  }

  String getDownload()
  {
    return this.download;
  }

  Bitmap getIcon()
  {
    return this.icon;
  }

  void setIcon(Bitmap icon)
  {
    this.icon = icon;
  }

  String getTitle()
  {
    return this.title;
  }

  String getRecommend()
  {
    return this.recommend;
  }

  String getButtonUnit()
  {
    return this.buttonUnit;
  }

  int getEgg()
  {
    return this.egg;
  }

  String getPackageName()
  {
    return this.packageName;
  }

  String getLogo()
  {
    return this.logo;
  }

  boolean isInstalled()
  {
    return this.installed;
  }

  void setInstalled(boolean installed)
  {
    this.installed = installed;
  }
}
