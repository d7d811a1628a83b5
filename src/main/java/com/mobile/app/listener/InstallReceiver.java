package com.mobile.app.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobile.app.utils.ScoreManager;

/**
 * Credits the reward of an installed offer, then tells the open list.
 */
public class InstallReceiver extends BroadcastReceiver
{
  // Static because the manifest creates a new receiver for each broadcast.
  private static InstallListener listener;

  /**
   * An instance method that writes the static field, so it affects every receiver.
   */
  public void setListener(InstallListener installListener)
  {
    listener = installListener;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
      return;
    // Package broadcasts carry a package: URI, so the scheme-specific part is the package name.
    String packageName = intent.getData().getSchemeSpecificPart();
    // Credits only packages with a remembered reward; any other package changes nothing.
    new ScoreManager(context).rewardInstall(packageName);
    if (listener != null)
      listener.onAppInstalled(packageName);
  }
}
