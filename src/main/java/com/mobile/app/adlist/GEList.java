/*
 * Activity that shows a list of recommended apps, built entirely in code and filled from a server
 * response. onCreate calls buildLayout, which lays out a title bar, the list with a footer, and a
 * centred progress bar; it then registers this activity with a static InstallReceiver and starts
 * ConfigLoadTask and RecommendTask. RecommendTask fetches a page off the main thread and calls
 * parseResponse, which turns each JSON item into an AppItem and passes it to ListHandler as a
 * message. The handler adds items to apps on the main thread, shows or hides the progress bar, and
 * attaches or refreshes the adapter. onAppInstalled later marks matching items as installed and
 * updates the score text.
 */
package com.mobile.app.adlist;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.app.listener.InstallListener;
import com.mobile.app.listener.InstallReceiver;
import com.mobile.app.listener.TitleLongClickListener;
import com.mobile.app.main.GEInstance;
import com.welrerio.ge.d.LogUtil;
import com.mobile.app.utils.ResourceLoader;
import com.mobile.app.utils.ScoreManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GEList extends Activity
  implements InstallListener
{
  /**
   * Chooses the title bar background in buildLayout.
   */
  public static String theme = "";
  /**
   * Shown in the title bar when not null; otherwise buildLayout uses a built-in fallback text.
   */
  public static String title;
  /**
   * Static, so it can be reached outside this activity. buildLayout replaces it on each build and
   * makes this activity its listener.
   */
  public static InstallReceiver adListener;
  /**
   * Score text in the title bar. buildLayout sets it from ScoreManager and onAppInstalled
   * refreshes it.
   */
  TextView integralView;
  /**
   * Created along with the activity, so it handles messages on the main thread. parseResponse runs
   * on RecommendTask's background thread and reaches the views and apps only through this handler.
   */
  private ListHandler handler = new ListHandler(this);
  ListView listView = null;

  /**
   * Raw list of AppItem objects that the adapter also holds. ListHandler appends installed items
   * and puts the others at the front.
   */
  List apps = new ArrayList();

  ProgressBar progressBar = null;
  /**
   * Page number placed in the RecommendTask request URL.
   */
  int page = 0;
  /**
   * RecommendTask sets this to true when a load finishes, whether or not it succeeded.
   */
  boolean loading = false;
  AppListAdapter adapter = null;

  /**
   * Makes ListHandler attach the adapter only on the first refresh message.
   */
  boolean firstLoad = true;
  /**
   * Checked by parseResponse: an item not reported as installed, whose package is listed here,
   * counts as installed unless the testID preference is true.
   */
  List installedPackages = new ArrayList();
  ScoreManager scoreHelper = null;
  ResourceLoader resourceHelper = null;

  /**
   * Builds and returns the root view. It also creates the helpers, registers the install receiver
   * and starts both loading tasks, so each call begins a new fetch.
   */
  private RelativeLayout buildLayout()
  {
    this.scoreHelper = new ScoreManager(this);
    this.resourceHelper = ResourceLoader.getInstance();

    RelativeLayout rootLayout = new RelativeLayout(this);
    rootLayout.setBackgroundColor(Color.WHITE);
    rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    RelativeLayout titleLayout = new RelativeLayout(this);
    // Fixed ids let the RelativeLayout rules below refer to sibling views, e.g. BELOW
    // points at 90900.
    titleLayout.setId(90900);
    // "blue", "red" and "black" each pick their own image. Any other value, such as "yellow" or
    // the empty default, falls through to the green one.
    titleLayout.setBackgroundDrawable(theme.equals("blue") ? this.resourceHelper.getDrawable(this, "ge_blue.9.png", null) : theme.equals("red") ? this.resourceHelper.getDrawable(this, "ge_red.9.png", null) : theme.equals("black") ? this.resourceHelper.getDrawable(this, "ge_black.9.png", null) : theme.equals("green") ? this.resourceHelper.getDrawable(this, "ge_green.9.png", null) : this.resourceHelper.getDrawable(this, "ge_green.9.png", null));

    // The title bar spans the full width at a fixed height of 69 pixels. This height is not
    // density-scaled, unlike the margins that go through dip2px.
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 69);

    titleLayout.setLayoutParams(titleParams);
    rootLayout.addView(titleLayout);

    ImageView backView = new ImageView(this);

    Drawable backDrawable = this.resourceHelper.getDrawable(this, "ge_ret.png", null);

    Drawable backPressedDrawable = this.resourceHelper.getDrawable(this, "ge_ret_pressed.png", null);

    backView.setImageDrawable(this.resourceHelper.newSelector(backPressedDrawable, backDrawable));
    backView.setId(90901);
    // The 52 by 52 pixel box, minus 20 pixels of padding on each side, leaves a 12 by 12 pixel
    // area for the image.
    backView.setPadding(20, 20, 20, 20);

    RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(52, 52);

    backParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    backView.setLayoutParams(backParams);
    titleLayout.addView(backView);

    backView.setOnClickListener(new BackClickListener(this));

    ImageView lineView = new ImageView(this);
    RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    // The divider sits right of the back button (90901).
    lineParams.addRule(RelativeLayout.RIGHT_OF, 90901);
    lineParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    lineView.setLayoutParams(lineParams);
    titleLayout.addView(lineView);
    lineView.setImageDrawable(this.resourceHelper.getDrawable(this, "ge_line.png", null));

    TextView titleText = new TextView(this);
    // A null title falls back to the built-in text; an empty string is shown as it is.
    if (title != null)
      titleText.setText(title);
    else {
      titleText.setText("热门应用推荐");
    }
    titleText.setTextColor(Color.WHITE);

    titleText.setTextSize(18.0F);

    RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    titleTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    titleText.setLayoutParams(titleTextParams);
    titleLayout.addView(titleText);
    titleText.setOnLongClickListener(new TitleLongClickListener(this));

    this.integralView = new TextView(this);
    this.integralView.setId(90902);
    this.integralView.setText(String.valueOf(this.scoreHelper.getScore()));
    this.integralView.setTextColor(Color.WHITE);
    this.integralView.setTextSize(14.0F);

    RelativeLayout.LayoutParams integralParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    integralParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    integralParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    // Margins are given in dp and converted to pixels, so they scale with screen density.
    integralParams.rightMargin = this.resourceHelper.dip2px(this, 20);
    this.integralView.setLayoutParams(integralParams);
    titleLayout.addView(this.integralView);

    ImageView moneyView = new ImageView(this);

    Bitmap moneyBitmap = this.resourceHelper.getBitmap(this, "ge_money.png", null);
    moneyView.setImageBitmap(moneyBitmap);
    // The icon box takes the bitmap's own pixel size, so the coin is drawn unscaled.
    RelativeLayout.LayoutParams moneyParams = new RelativeLayout.LayoutParams(moneyBitmap.getWidth(), moneyBitmap.getHeight());
    moneyParams.rightMargin = this.resourceHelper.dip2px(this, 5);
    moneyParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    // The coin icon sits just left of the score text (90902).
    moneyParams.addRule(RelativeLayout.LEFT_OF, 90902);
    moneyView.setLayoutParams(moneyParams);
    titleLayout.addView(moneyView);
    // When the integral-wall score flag is off, the score and coin are set to GONE, so they take
    // up no space in the bar.
    if (!GEInstance.isOpenIntegralWallScore) {
      this.integralView.setVisibility(View.GONE);
      moneyView.setVisibility(View.GONE);
    }

    this.listView = new ListView(this);
    this.listView.setId(90903);
    // Matching the cache colour hint to the white background keeps the list from drawing another
    // colour while it scrolls.
    this.listView.setCacheColorHint(Color.WHITE);

    this.listView.setDivider(this.resourceHelper.getDrawable(this, "ge_list_divider.png", null));
    this.listView.setFadingEdgeLength(this.resourceHelper.dip2px(this, 15));
    this.listView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
    this.listView.setVerticalScrollBarEnabled(false);
    RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    listParams.addRule(RelativeLayout.BELOW, 90900);
    this.listView.setLayoutParams(listParams);
    rootLayout.addView(this.listView);
    this.listView.setOnItemClickListener(new ItemClickListener(this));

    RelativeLayout footerLayout = new RelativeLayout(this);
    footerLayout.setBackgroundColor(Color.GRAY);
    footerLayout.setPadding(0, 14, 0, 20);
    footerLayout.setFocusable(false);
    footerLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    // The footer is added before any adapter is set, and ListHandler attaches the adapter later.
    // Older Android versions require this order for addFooterView.
    this.listView.addFooterView(footerLayout);
    // Created over apps now but attached only on the first refresh message, so the list stays
    // empty until then.
    this.adapter = new AppListAdapter(this, this.apps);

    RelativeLayout layout = new RelativeLayout(this);
    layout.setEnabled(false);

    RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    moreParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    layout.setLayoutParams(moreParams);
    Drawable moreDrawable = this.resourceHelper.getDrawable(this, "ge_more_unpressed.png", null);

    Drawable morePressedDrawable = this.resourceHelper.getDrawable(this, "ge_more_pressed.png", null);

    layout.setBackgroundDrawable(this.resourceHelper.newSelector(morePressedDrawable, moreDrawable));
    footerLayout.addView(layout);

    Drawable moreIcon = this.resourceHelper.getDrawable(this, "ge_menu_more.png", null);
    // setCompoundDrawables draws using the drawable's bounds, so they must be set first or the
    // icon is drawn at zero size.
    moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
    TextView moreText = new TextView(this);
    moreText.setPadding(20, 5, 20, 5);
    moreText.setCompoundDrawables(moreIcon, null, null, null);
    moreText.setText("更多应用推荐");
    moreText.setGravity(Gravity.CENTER);
    moreText.setTextSize(20.0F);
    moreText.setTextColor(Color.BLACK);
    RelativeLayout.LayoutParams moreTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    moreTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    layout.addView(moreText, moreTextParams);

    this.progressBar = new ProgressBar(this);
    this.progressBar.setId(90904);
    RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    // Added to the root after the list, so it draws above the list. ListHandler switches its
    // visibility with codes 2 and 1.
    rootLayout.addView(this.progressBar, progressParams);

    // This activity becomes the new receiver's InstallListener, so the installs it reports reach
    // onAppInstalled.
    adListener = new InstallReceiver();
    adListener.setListener(this);

    // Both tasks start here. RecommendTask's onPreExecute shows the progress bar, and its result
    // later hides it.
    new ConfigLoadTask(this).execute(new Void[0]);
    new RecommendTask(this).execute(new Void[0]);

    return rootLayout;
  }

  /**
   * Sends a code with no payload, for example 0 to refresh the list, 1 to hide progress or 2 to
   * show it.
   */
  void sendWhat(int what)
  {
    Message message = new Message();
    message.what = what;
    if (this.handler != null)
      this.handler.sendMessage(message);
  }

  /**
   * Sends a code with a payload; parseResponse uses it to pass each AppItem with code 3 or 4.
   * obtainMessage reuses pooled messages.
   */
  final void sendMessage(int what, Object obj)
  {
    if (this.handler == null)
      return;
    Message message = this.handler.obtainMessage();
    message.what = what;
    message.obj = obj;
    this.handler.sendMessage(message);
  }

  /**
   * Parses the recommendation JSON and queues one message per item. It returns true only when
   * every key from "1" to the key count parses. Any problem throws inside and is caught, giving
   * false, but items already sent stay queued. For example, keys "1" and "3" give a count of 2, so
   * item 1 is sent and parsing then fails on key "2".
   */
  final boolean parseResponse(String content)
  {
    try
    {
      SharedPreferences preferences;
      String buttonUnit;
      logDebug("content:" + content);
      // Null, blank or the literal text "Null" is rejected before any JSON parsing.
      if ((content == null) || (content.trim().length() <= 0) || (content.equals("Null")) || (content == null))
      {
        throw new Exception("服务返回的内容为空→ content = " + content);
      }
      JSONObject response = new JSONObject(content);
      int status = response.getInt("status");
      logDebug("status:" + status);
      // Any status other than 1 is treated as failure, and no item is sent.
      if (status != 1) {
        throw new Exception("此设备已安装过此应用");
      }
      preferences = getSharedPreferences("spname", MODE_PRIVATE);
      // The button unit text comes from the "spname" preferences, with a fixed fallback when it is
      // unset.
      buttonUnit = preferences.getString("buttonunit", "金币");
      int index = 1;
      JSONObject data = new JSONObject(response.getString("data"));

      // The number of keys in data sets how far the loop below counts.
      int count = data.length();

      // items are keyed "1".."count" in the data object
      while (index <= count)
      {
        String key = String.valueOf(index);
        JSONObject itemJSONObject = new JSONObject(data.getString(key));
        int install = itemJSONObject.getInt("install");

        String packagename = itemJSONObject.getString("packagename");
        int egg = itemJSONObject.getInt("egg");
        AppItem app = new AppItem(install, itemJSONObject.getInt("appid"), 
          itemJSONObject.getString("download"), 
          null, 
          itemJSONObject.getString("title"), 
          itemJSONObject.getString("recommend"), 
          itemJSONObject.getString("sendtype"), 
          buttonUnit, 
          egg, 
          packagename, 
          itemJSONObject.getString("logo"));

        if (this.apps == null) {
          throw new Exception("应用列表为空");
        }

        // Items not reported as installed go to the front through code 4, so when items 1 and 2
        // both take that path the list shows 2 before 1. Reported items, and listed packages while
        // testID is false, are marked installed and appended in key order through code 3.
        if (install == 0) {
          if ((this.installedPackages.contains(packagename)) && (!preferences.getBoolean("testID", false))) {
            app.setInstalled(true);
            sendMessage(3, app);
          } else {
            sendMessage(4, app);
          }
        }
        else {
          app.setInstalled(true);
          sendMessage(3, app);
        }

        index++;
      }
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
      logDebug("analysisJsonException");
    }return false;
  }

  /**
   * Writes to the log only while GEInstance.isOpenTest is set.
   */
  public void logDebug(String message)
  {
    if (GEInstance.isOpenTest)
      LogUtil.log("GEList", message);
  }

  @Override
  public void onAppInstalled(String packageName)
  {
    if (this.apps != null) {
      for (int j = 0; j < this.apps.size(); j++) {
        if (((AppItem)this.apps.get(j)).getPackageName().equals(packageName)) {
          ((AppItem)this.apps.get(j)).setInstalled(true);
        }
      }
    }
    if (this.integralView != null) {
      this.integralView.setText(String.valueOf(this.scoreHelper.getScore()));
    }
    if (this.adapter != null)
      this.adapter.notifyDataSetChanged();
  }

  @Override
  public void finish()
  {
    super.finish();
  }

  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
  }

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // Each creation builds a new layout and, through buildLayout, starts new loading tasks.
    setContentView(buildLayout());
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
  {
    // A repeated BACK press is ignored. Always returns false, so other keys are
    // not consumed here.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0))
    {
      finish();
    }
    return false;
  }
}
