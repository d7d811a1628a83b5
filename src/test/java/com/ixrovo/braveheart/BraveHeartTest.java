/*
 * Drives the game activity under Robolectric, each test on a fresh activity from the @Before
 * method. It checks that start-up sets the static fields and logs resume and pause under the
 * analytics tag, and that notes show toasts. It also checks that store and offer-wall calls start
 * the expected activities, that dialogs carry the given text and buttons, and that saved levels,
 * players, weapons and money read back.
 */
package com.ixrovo.braveheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BraveHeartTest {
	private ActivityController<BraveHeart> controller;
	private BraveHeart activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(BraveHeart.class).setup();
		activity = controller.get();
	}

	/**
	 * Starts are posted to the main looper, so it is idled before the next started intent is
	 * taken; the shadow hands back each started intent once.
	 */
	private Intent nextStarted() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * True when any message logged under tag begins with text; a message may carry more after it.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startSetsUpPurchaseAndReportsResumeAndPause() {
		assertTrue(BraveHeart.gpm != null);
		assertEquals(activity, BraveHeart.instance);
		assertTrue(logged("AnalyticsAgent", "onResume"));
		controller.pause();
		assertTrue(logged("AnalyticsAgent", "onPause"));
	}

	@Test
	public void noteShowsToast() {
		// note returns 0 at once; the toast appears only after the main looper is idled.
		assertEquals(0, BraveHeart.note("获得金币"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("获得金币", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storePagesAndOfferWallOpen() {
		BraveHeart.ratingMe();
		assertEquals("market://details?id=com.war.lol", nextStarted().getDataString());
		BraveHeart.downloadHiapk();
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		activity.showOfferWall();
		assertEquals("com.mobile.app.adlist.GEList", nextStarted().getComponent().getClassName());
	}

	@Test
	public void fullScreenAdReachesAdSdk() {
		BraveHeart.showFullScreenAd();
		shadowOf(Looper.getMainLooper()).idle();
		// The ad request is checked only through a log line under the ad SDK's tag.
		assertTrue(logged("AppFlood", "showFullScreen"));
	}

	@Test
	public void alertAndDialogShowTitleTextAndButtons() {
		activity.showAlert("提示", "金币不足");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(alert).getTitle());
		assertEquals("金币不足", shadowOf(alert).getMessage());
		assertEquals("确定", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		activity.showDialog("商店", "购买宝石？");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("购买宝石？", shadowOf(dialog).getMessage());
		assertEquals("获取宝石", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void levelInfoReadsSavedProgressAndMoney() {
		// Opened at version 2; on the empty tables the expected defaults are level 1 and a null
		// player list rather than an empty one.
		GameDBHelper helper = new GameDBHelper(activity, "BRAVEHEART_DB", null, 2);
		assertEquals(1, helper.getCurrentLevel());
		assertNull(helper.getPlayers());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("insert into level (level) values (3)");
		db.execSQL("insert into level (level) values (7)");
		db.execSQL("insert into player values (2, 5, 90, 1)");
		db.execSQL("insert into player values (1, 4, 10, 0)");
		db.execSQL("insert into weapon values (1, 2, 3, 4, 5)");
		// The current level is 7, the larger and later of the two rows; players come back in
		// insertion order, so the first has actor id 2.
		assertEquals(7, helper.getCurrentLevel());
		assertEquals(2, helper.getPlayers().get(0).getActorId());
		assertEquals(10, helper.getPlayers().get(1).getExp());
		assertNull(helper.getSkills());
		assertEquals(5, helper.getWeapons().get(0).getPos());

		activity.getSharedPreferences("train", 0).edit().putFloat("money", 12.5f).commit();
		// getLevelInfo prints to System.out, so output goes to a buffer and the real stream is
		// restored in finally even if the call throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			BraveHeart.getLevelInfo();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("money: 12.5"));
	}
}
