package com.ixrovo.braveheart;

public final class BuildConfig
{
  public static final boolean DEBUG = true;
}
