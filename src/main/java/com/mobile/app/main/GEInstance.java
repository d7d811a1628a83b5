package com.mobile.app.main;

/**
 * Switches of the offer wall: the score in its title bar, and debug logging.
 */
public class GEInstance
{
  /**
   * Plain static fields, so a change applies to the whole process.
   */
  public static boolean isOpenIntegralWallScore = true, isOpenTest = false;
}
