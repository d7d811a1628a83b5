/*
 * Single shared loader that decodes bitmaps from the app's assets and builds drawables and
 * pressed-state selectors from them, plus the dp-to-pixel helper used for sizing the list rows.
 */
package com.mobile.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.welrerio.ge.d.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures of the offer wall, read from the app's assets.
 */
public class ResourceLoader
{
  private static final ResourceLoader instance = new ResourceLoader();

  public static ResourceLoader getInstance()
  {
    return instance;
  }

  /**
   * Decodes the asset; null when it cannot be read.
   */
  public Bitmap getBitmap(Context context, String name, BitmapFactory.Options options)
  {
    try
    {
      InputStream in = context.getAssets().open(name);
      try
      {
        // The stream is closed in finally even when decoding throws; a failed decode returns null
        // from decodeStream.
        return BitmapFactory.decodeStream(in, null, options);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      LogUtil.logException("ResourceLoader", e);
    }
    return null;
  }

  public Drawable getDrawable(Context context, String name, BitmapFactory.Options options)
  {
    // A missing asset gives a BitmapDrawable around null rather than an error.
    return new BitmapDrawable(context.getResources(), getBitmap(context, name, options));
  }

  public StateListDrawable newSelector(Drawable pressed, Drawable normal)
  {
    StateListDrawable selector = new StateListDrawable();
    selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
    // The empty state set matches any state, so it must be added after the pressed entry or it
    // would always win.
    selector.addState(new int[0], normal);
    return selector;
  }

  public int dip2px(Context context, int dip)
  {
    return (int)(dip * context.getResources().getDisplayMetrics().density + 0.5F);
  }
}
