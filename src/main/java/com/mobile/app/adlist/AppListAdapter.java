/*
 * Supplies the offer list's rows, building a fresh view tree for each position from the AppItem at
 * that index, with the list screen giving the context and the dp-to-pixel conversion.
 */
package com.mobile.app.adlist;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the list, built in code: icon, title and recommend, and the status text at the right.
 */
class AppListAdapter extends BaseAdapter
{
  final GEList list;
  /**
   * Raw list, cast to AppItem when a row is built; any other element type fails with a
   * ClassCastException in getView.
   */
  final List apps;

  AppListAdapter(GEList list, List apps)
  {
    this.list = list;
    this.apps = apps;
  }

  @Override
  public int getCount()
  {
    return this.apps.size();
  }

  @Override
  public Object getItem(int position)
  {
    return this.apps.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    AppItem app = (AppItem)this.apps.get(position);
    // 8 dp in pixels, e.g. 16 px at density 2.0 (8 * 2 + 0.5 truncated), used for both the row and
    // the text column padding.
    int padding = this.list.resourceHelper.dip2px(this.list, 8);

    // convertView is ignored, so each call builds a new row rather than reusing a recycled one.
    LinearLayout row = new LinearLayout(this.list);
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setPadding(padding, padding, padding, padding);

    ImageView iconView = new ImageView(this.list);
    iconView.setImageBitmap(app.getIcon());
    int iconSize = this.list.resourceHelper.dip2px(this.list, 48);
    row.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

    LinearLayout textLayout = new LinearLayout(this.list);
    textLayout.setOrientation(LinearLayout.VERTICAL);
    textLayout.setPadding(padding, 0, padding, 0);
    // Zero width with weight 1 lets the text column take all the space left between the 48 dp icon
    // and the status text.
    row.addView(textLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));

    TextView titleView = new TextView(this.list);
    titleView.setText(app.getTitle());
    titleView.setTextColor(Color.BLACK);
    titleView.setTextSize(16.0F);
    textLayout.addView(titleView);

    TextView recommendView = new TextView(this.list);
    recommendView.setText(app.getRecommend());
    recommendView.setTextColor(Color.GRAY);
    recommendView.setTextSize(13.0F);
    textLayout.addView(recommendView);

    TextView statusView = new TextView(this.list);
    if (app.isInstalled())
      statusView.setText("已安装");
    else {
      // Reward label: egg 50 with unit "pts" gives "+50pts", with no space between number and
      // unit; installed rows show the fixed installed label instead.
      statusView.setText("+" + app.getEgg() + app.getButtonUnit());
    }
    statusView.setTextColor(Color.BLACK);
    statusView.setTextSize(14.0F);
    row.addView(statusView);

    return row;
  }
}
