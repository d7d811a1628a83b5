/*
 * Callback InstallReceiver uses to tell the open list about an installed package.
 */
package com.mobile.app.listener;

public interface InstallListener
{
  void onAppInstalled(String packageName);
}
