package com.mobile.app.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

/**
 * Toggles test mode, in which every install 0 app counts as not installed on the next load.
 */
public class TitleLongClickListener
  implements View.OnLongClickListener
{
  final Context context;

  public TitleLongClickListener(Context context)
  {
    this.context = context;
  }

  @Override
  public boolean onLongClick(View view)
  {
    SharedPreferences preferences = this.context.getSharedPreferences("spname", Context.MODE_PRIVATE);
    boolean testID = !preferences.getBoolean("testID", false);
    // Same preferences file as ScoreManager; commit writes before the toast is shown.
    preferences.edit().putBoolean("testID", testID).commit();
    Toast.makeText(this.context, testID ? "测试模式已开启" : "测试模式已关闭", Toast.LENGTH_SHORT).show();
    // Returning true consumes the long click, so no normal click follows.
    return true;
  }
}
