/*
 * Runs the offer-wall activity against one local HTTP server on a free port, shared by all tests,
 * that serves a fixed app list. The tests cover the title bar, row order and icons, an unparsable
 * answer, row clicks, install rewards, test mode and closing. Helpers open a list and poll until
 * its background load has been shown. Other helpers flatten each row's text views into one line,
 * so whole lists compare as strings.
 */
package com.mobile.app.adlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.app.config.ServerConfig;
import com.mobile.app.listener.InstallReceiver;
import com.sun.net.httpserver.HttpServer;
import com.war.lol.server.GeServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The offer wall as Robolectric starts it, against the server stand-in on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class GEListTest
{
  /**
   * Expected rows in order, each text view followed by a space and each row ending in a newline,
   * as rows() builds them; uninstalled apps come before installed ones.
   */
  static final String ROWS = "水果快跑 轻松休闲跑酷 +20金币 \n星际棋局 经典策略棋类游戏 +30金币 \n天气便签 每日天气提醒 已安装 \n";
  static HttpServer server;
  String base;

  @Before
  public void pointAtServer() throws Exception
  {
    // Started on the first test and reused by later ones; port 0 lets the system pick a free port.
    if (server == null)
      server = GeServer.start(0, new File("stubs/server/data"));
    this.base = "http://localhost:" + server.getAddress().getPort() + "/";
    // Reset before every test because badAnswerLeavesListEmptyAndHidesSpinner points it at its own
    // socket.
    ServerConfig.serverUrl = this.base;
  }

  @AfterClass
  public static void stopServer()
  {
    server.stop(0);
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException
  {
    // Polls every 20 ms for up to 20 seconds, idling the main looper each time so results posted
    // by background work get applied.
    for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Starts the list and waits until its three rows and their icons show and the spinner is gone. */
  static GEList open() throws InterruptedException
  {
    GEList list = Robolectric.buildActivity(GEList.class).setup().get();
    // Four list entries: the three app rows plus a footer, the entry at position 3 that the click
    // test hits.
    waitFor(() -> list.progressBar.getVisibility() == View.GONE && list.listView.getCount() == 4
        && list.apps.stream().allMatch(app -> ((AppItem)app).getIcon() != null));
    return list;
  }

  /** Puts a package on the device; with a launcher activity when launchable. */
  static void install(String pkg, boolean launchable)
  {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    if (launchable) {
      ResolveInfo main = new ResolveInfo();
      main.activityInfo = new ActivityInfo();
      main.activityInfo.packageName = pkg;
      main.activityInfo.name = pkg + ".Main";
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
          new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), main);
    }
  }

  static String texts(View view)
  {
    // Depth-first: each TextView adds its text and a space, and other views add only what their
    // children do.
    if (view instanceof TextView)
      return ((TextView)view).getText() + " ";
    String s = "";
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
      s += texts(((ViewGroup)view).getChildAt(i));
    return s;
  }

  static View row(GEList list, int position)
  {
    return list.listView.getAdapter().getView(position, null, list.listView);
  }

  static String rows(GEList list)
  {
    String s = "";
    for (int i = 0; i < list.apps.size(); i++)
      s += texts(row(list, i)) + "\n";
    return s;
  }

  @Test
  public void opensWithTitleBarThenRowsNotInstalledFirst() throws Exception
  {
    GEList list = open();
    // The bar's background bitmap is checked at one pixel for its color; its texts are the title
    // and the point total, 0 before any reward.
    ViewGroup bar = list.findViewById(90900);
    assertEquals(0xFF2E9E4A, ((BitmapDrawable)bar.getBackground()).getBitmap().getPixel(1, 1));
    assertEquals("热门应用推荐 0 ", texts(bar));
    assertEquals(View.VISIBLE, bar.getChildAt(4).getVisibility());
    assertEquals(ROWS, rows(list));
    // Each row's first child is the icon view, which must show the very bitmap the item loaded.
    for (int i = 0; i < 3; i++)
      assertEquals(((AppItem)list.apps.get(i)).getIcon(), ((BitmapDrawable)((ImageView)((ViewGroup)row(list, i)).getChildAt(0)).getDrawable()).getBitmap());
  }

  @Test
  public void badAnswerLeavesListEmptyAndHidesSpinner() throws Exception
  {
    try (ServerSocket socket = new ServerSocket(0))
    {
      // With the timeout, accept fails the test after 20 seconds instead of hanging when no
      // request comes.
      socket.setSoTimeout(20000);
      ServerConfig.serverUrl = "http://localhost:" + socket.getLocalPort() + "/";
      GEList list = Robolectric.buildActivity(GEList.class).setup().get();
      assertEquals(View.VISIBLE, list.progressBar.getVisibility());
      try (Socket client = socket.accept())
      {
        // One read takes the request, then an HTTP/1.0 answer with status 0 is sent, and closing
        // the socket ends its body.
        client.getInputStream().read(new byte[4096]);
        client.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n{\"status\":0}".getBytes());
      }
      waitFor(() -> list.progressBar.getVisibility() == View.GONE);
      assertEquals(0, list.apps.size());
      assertNull(list.listView.getAdapter());
    }
  }

  @Test
  public void rowClickOpensInstalledAppOrDownloadAndFooterNothing() throws Exception
  {
    install("com.example.starchess", true);
    GEList list = open();
    // Position 3 is the footer and starts nothing; position 1 is the installed, launchable app and
    // opens it; position 0 is not installed and opens its APK URL on the same server.
    list.listView.performItemClick(null, 3, 0);
    assertNull(shadowOf(list).getNextStartedActivity());
    list.listView.performItemClick(null, 1, 0);
    assertEquals("com.example.starchess", shadowOf(list).getNextStartedActivity().getComponent().getPackageName());
    list.listView.performItemClick(null, 0, 0);
    Intent download = shadowOf(list).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, download.getAction());
    assertEquals(this.base + "files/fruit_run.apk", download.getDataString());
  }

  @Test
  public void installCreditsRewardOnceAndMarksRows() throws Exception
  {
    GEList list = open();
    // Clicking the first row starts its download before the install broadcast arrives; sending
    // that broadcast twice still credits 20 points only once.
    list.listView.performItemClick(null, 0, 0);
    // Named by class: Robolectric registers the manifest's receiver without its data scheme, so
    // the system's implicit package: intent would match no filter here.
    Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fruitrun")).setClass(list, InstallReceiver.class);
    for (int i = 0; i < 2; i++) {
      list.sendBroadcast(added);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals("20", list.integralView.getText().toString());
    assertEquals(ROWS.replace("+20金币", "已安装"), rows(list));
  }

  @Test
  public void titleLongClickTogglesTestMode() throws Exception
  {
    install("com.example.fruitrun", false);
    GEList list = open();
    // Installed without a launcher, the fruit app still counts as installed and moves below the
    // uninstalled app.
    String onDevice = "星际棋局 经典策略棋类游戏 +30金币 \n水果快跑 轻松休闲跑酷 已安装 \n天气便签 每日天气提醒 已安装 \n";
    assertEquals(onDevice, rows(list));
    View title = ((ViewGroup)list.findViewById(90900)).getChildAt(2);
    // The long click is consumed and turns test mode on, so a list opened afterwards shows every
    // app as not installed in the ROWS order; a second long click turns it off.
    assertTrue(title.performLongClick());
    assertEquals("测试模式已开启", ShadowToast.getTextOfLatestToast());
    assertEquals(ROWS, rows(open()));
    title.performLongClick();
    assertEquals("测试模式已关闭", ShadowToast.getTextOfLatestToast());
    assertEquals(onDevice, rows(open()));
  }

  @Test
  public void backButtonAndBackKeyClose()
  {
    GEList list = Robolectric.buildActivity(GEList.class).setup().get();
    list.findViewById(90901).performClick();
    assertTrue(list.isFinishing());
    list = Robolectric.buildActivity(GEList.class).setup().get();
    list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(list.isFinishing());
  }

  @Test
  public void parseResponseFailsOnBadAnswers()
  {
    GEList list = Robolectric.buildActivity(GEList.class).setup().get();
    // Each answer must fail: null, blank, the text Null, status 0, cut-off JSON, and a data entry
    // holding only an install field.
    for (String bad : new String[] { null, " ", "Null", "{\"status\":0}", "{\"status\":1", "{\"status\":1,\"data\":{\"1\":{\"install\":0}}}" })
      assertFalse(bad, list.parseResponse(bad));
  }
}
