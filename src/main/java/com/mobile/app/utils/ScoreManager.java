package com.mobile.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The score of the offer wall and the rewards of offers being downloaded, kept in preferences
 * "spname".
 */
public class ScoreManager
{
  private final SharedPreferences preferences;

  public ScoreManager(Context context)
  {
    this.preferences = context.getSharedPreferences("spname", Context.MODE_PRIVATE);
  }

  public int getScore()
  {
    return this.preferences.getInt("score", 0);
  }

  /**
   * Remembers the reward of an offer whose download starts.
   */
  public void setReward(String packageName, int egg)
  {
    // Overwrites any earlier reward for the same package.
    this.preferences.edit().putInt("reward_" + packageName, egg).commit();
  }

  /**
   * Adds the remembered reward of the package to the score once, then forgets it.
   */
  public void rewardInstall(String packageName)
  {
    String key = "reward_" + packageName;
    // The key is removed in the same commit, so a second broadcast for the package adds nothing.
    if (this.preferences.contains(key))
      this.preferences.edit().putInt("score", getScore() + this.preferences.getInt(key, 0)).remove(key).commit();
  }
}
