/*
 * Hosts the native game inside a Cocos2d-x activity and connects it to Java services. onCreate
 * stores the activity in instance and then builds the static handlers and runnables. Until
 * onCreate has run, the static methods that post to those handlers (note, ratingMe, downloadHiapk,
 * showFullScreenAd, getGold) cannot work. The handlers are created on the thread that runs
 * onCreate, so the work posted to them runs on the UI thread. getLevelInfo copies the level,
 * players, skills, weapons and money from the database helper and shared preferences into native
 * code, all between nativeOpenDB and nativeCloseDB.
 */
package com.ixrovo.braveheart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.tracking.analytics.AnalyticsAgent;
import com.ixrovo.purchase.GamePurchaseManager;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BraveHeart extends Cocos2dxActivity {
	/**
	 * Set in onCreate; note's toast and AppFloodRunner use it as their context.
	 */
	public static BraveHeart instance;
	
	static{
		// Runs when the class is initialised, so the native library is loaded before any native
		// method below is called.
		System.loadLibrary("game");
	}
	
	/**
	 * Scene codes. currentScene starts at SCENE_MERCHANT and getGold overwrites it with the
	 * caller's value.
	 */
	static private final int SCENE_MERCHANT = 0;
	static private final int SCENE_EQUIP = 1;
	static private final int SCENE_SKILL = 2;
	static private final int SCENE_TAVERN = 3;
	
	/** 是否为中国区域 */
	private static boolean isChina = false;

	/** 当前所在场景 */
	private static int currentScene = SCENE_MERCHANT;
	/** 商店购买 */
	static GamePurchaseManager gpm;
	/** DB hepler */
	private static GameDBHelper gmHelper;

	/**
	 * Opened in onCreate on the "train" preferences file; getMoney reads its "money" key.
	 */
	private static SharedPreferences settings;

	/**
	 * Starts as true and becomes false in onCreate when the screen is 720 pixels wide or less.
	 * Nothing shown sets it back to true.
	 */
	private static boolean isBigScreen = true;
	/**
	 * Created in onCreate, so note can be called from any thread and still shows its toast on the
	 * UI thread.
	 */
	public static Handler noteHandler;

	private ProgressDialog pDialog;

	private int getMoneyNum = 0;// 获取货币数量
	private int points = 0;

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the activity to landscape before any game views are used.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Assigned first so that code run later in onCreate, or from native calls, finds the
		// activity.
		instance = this;

		BeginContents.initBegin(this);
		
		settings = getSharedPreferences("train", MODE_PRIVATE);
		noteHandler = new Handler();
		// Opens the helper with the database name and version 2; getLevelInfo and the get*Info
		// methods read through it.
		gmHelper = new GameDBHelper(this, "BRAVEHEART_DB", null, 2);
		
		// isChina becomes true only when the locale's country equals one of the two strings;
		// otherwise it keeps its false default.
		if ("CN".equals(getResources().getConfiguration().locale.getCountry())
				|| "zh-CN".equals(getResources().getConfiguration().locale.getCountry())) {
			isChina = true;
		}
		
		// Asks native code whether the main page is showing, and calls hideAd when it is not.
		if (!nativeIsMainPage()) {
			hideAd();
		}
		
		// Every handler here is bound to the thread running onCreate, so the runnables posted to
		// them, including the startActivity calls, run on the UI thread.
		ratingHandler = new Handler();
		ratingRunner = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW on a market details URI opens the store page for that package id.
				intent.setData(Uri.parse("market://details?id=com.war.lol"));
				startActivity(intent);
			}
		};
		purchaseHandler = new Handler();
		purchaseRunner = new PurchaseRunner(this);
		wallRunner = new OfferWallRunner(this);
		appfloodRunner = new AppFloodRunner(this);
		hiapkHandler = new Handler();
		hiapkRunner = new HiapkRunner(this);

		// The width is in physical pixels. For example, 1280 keeps isBigScreen true, while 720 or
		// 480 sets it false.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;     // 屏幕宽度（像素）
		System.out.println("screen width: " + width);
		if (width <= 720)
			isBigScreen = false;
	}

	/**
	 * Posts the toast and returns 0 at once, before the toast is shown.
	 */
	public static int note(final String note) {
		noteHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(instance, note, Toast.LENGTH_SHORT).show();
			}
		});
		return 0;
	}

	/**
	 * The level is set first; the players, skills, weapons and money are filled only after
	 * nativeOpenDB and before nativeCloseDB. Each get*Info method clears its native table before
	 * refilling it.
	 */
	public static void getLevelInfo() {
		nativeSetLevel(gmHelper.getCurrentLevel());
		nativeOpenDB();
		getExInfo();
		getSkillInfo();
		getWeaponInfo();
		getMoney();
		nativeCloseDB();
	}

	private static Handler ratingHandler;
	private static Runnable ratingRunner;

	/**
	 * Posting to the handler makes the store intent start on the UI thread, whatever thread calls
	 * this.
	 */
	public static void ratingMe() {
		ratingHandler.post(ratingRunner);
	}

	private static Handler hiapkHandler;
	private static Runnable hiapkRunner;

	public static void downloadHiapk() {
		hiapkHandler.post(hiapkRunner);
	}

	private static Handler purchaseHandler;
	private static Runnable purchaseRunner;
	private static Runnable appfloodRunner;
	private static Runnable wallRunner;

	/**
	 * Posted on purchaseHandler, so the ad is shown on the UI thread.
	 */
	public static void showFullScreenAd() {
		purchaseHandler.post(appfloodRunner);
	}

	private static Handler adHandler;
	private static Runnable adShowRunner;
	private static Runnable adHideRunner;

	/**
	 * A null list returns before the native table is cleared, so the old native data stays. An
	 * empty list clears the table and adds nothing. Each player is sent as [actorId, level, exp,
	 * position].
	 */
	public static void getExInfo() {
		ArrayList<ExData> eds = gmHelper.getPlayers();

		if (null == eds) {
			return;
		} else {
			delDBExtendAllData();
			for (int i = 0; i < eds.size(); i++) {
				int[] setEd = new int[4];
				ExData ed = eds.get(i);
				setEd[0] = ed.getActorId();
				setEd[1] = ed.getLevel();
				setEd[2] = ed.getExp();
				setEd[3] = ed.getPosition();
				nativeSetPlayer(setEd);
			}
		}
	}

	/**
	 * Same pattern as getExInfo. Each skill is sent as [actorId, skillPos, status].
	 */
	public static void getSkillInfo() {
		ArrayList<SkillData> sds = gmHelper.getSkills();
		if (null == sds) {
			return;
		} else {
			delDBSkillAllData();
			for (int i = 0; i < sds.size(); i++) {
				int[] setSds = new int[3];
				SkillData sd = sds.get(i);
				setSds[0] = sd.getActorId();
				setSds[1] = sd.getskillPos();
				setSds[2] = sd.getStatus();
				nativeSetSkill(setSds);
			}
		}
	}

	/**
	 * Same pattern as getExInfo. Each weapon is sent as [sort, suit, grade, level, pos].
	 */
	public static void getWeaponInfo() {
		ArrayList<Weapon> ws = gmHelper.getWeapons();
		if (null == ws) {
			return;
		} else {
			delDBWeaponAllData();
			for (int i = 0; i < ws.size(); i++) {
				int[] setWs = new int[5];
				Weapon w = ws.get(i);
				setWs[0] = w.getSort();
				setWs[1] = w.getSuit();
				setWs[2] = w.getGrade();
				setWs[3] = w.getLevel();
				setWs[4] = w.getPos();
				nativeSetWeapon(setWs);
			}
		}
	}

	public static void getMoney() {
		// The default of -1 marks a missing value. A stored 150.5 is sent to native code, and so
		// is 0; when the key is absent, nothing is sent and native code keeps its own value.
		float money = settings.getFloat("money", -1);
		System.out.println("money: " + money);
		if (money >= 0)
			nativeSetMoney(money);
	}
	
	/**
	 * Records the caller's scene, then queues purchaseRunner with no delay. Any exception, such as
	 * the NullPointerException from a null handler before onCreate, is swallowed.
	 */
	public static void getGold(int scene) {
		currentScene = scene;
		
		try {
			purchaseHandler.postDelayed(purchaseRunner, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Queues OfferWallRunner on the UI thread; that runner catches its own exceptions.
	 */
	public void showOfferWall() {
		purchaseHandler.postDelayed(wallRunner, 0);
	}
	
	public static void showAd() {
		
	}

	public static void hideAd() {
		
	}

	/**
	 * Two-button dialog. Both listeners are empty, so a click only triggers AlertDialog's default
	 * dismissal.
	 */
	class ShowDialog implements Runnable {
		private String title = "";
		private String message = "";
		public void setMess(String title, String str) {
			message = str;
			this.title = title;
		}

		@Override
		public void run() {
			// Builds and shows the dialog; run must execute on the UI thread, which is why
			// showDialog uses runOnUiThread.
			AlertDialog.Builder builder = new android.app.AlertDialog.Builder(BraveHeart.this);
			builder.setTitle(title);
			builder.setMessage(message)
					.setPositiveButton(getResources().getString(R.string.purchase_get_gem), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.setNegativeButton(getResources().getString(R.string.purchase_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
		}
	}

	/**
	 * One-button variant of ShowDialog, built the same way.
	 */
	class ShowAlert implements Runnable {
		private String title = "";
		private String message = "";
		public void setMess(String title, String str) {
			message = str;
			this.title = title;
		}

		@Override
		public void run() {
			AlertDialog.Builder builder = new android.app.AlertDialog.Builder(BraveHeart.this);
			builder.setTitle(title);
			builder.setMessage(message)
					.setPositiveButton(getResources().getString(R.string.purchase_confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create().show();
		}
	}

	/**
	 * A new runnable is made for each call, so overlapping calls never share a title or message.
	 */
	public void showAlert(String title, String str) {
		ShowAlert a = new ShowAlert();
		a.setMess(title, str);
		this.runOnUiThread(a);
	}

	/**
	 * Overrides the parent activity's showDialog and follows the same path as showAlert, adding a
	 * second button.
	 */
	@Override
	public void showDialog(String title, String str) {
		ShowDialog a = new ShowDialog();
		a.setMess(title, str);
		this.runOnUiThread(a);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Native code is told to pause after the framework's onPause.
		nativePauseBackground();
		AnalyticsAgent.onPause(this);
	}

	/**
	 * The native methods below are resolved from the library loaded in the static block.
	 */
	private static native boolean nativeIsMainPage();

	private static native int nativeSetMoney(float money);

	private static native int nativeAddMoneyMerchant(int getMoney);

	private static native int nativeAddMoneyEquip(int getMoney);

	private static native int nativeAddMoneySkill(int getMoney);

	private static native int nativeAddMoneyTavern(int getMoney);

	private native static int nativeSetPlayer(int[] setEd);

	private native static int delDBExtendAllData();

	private native static int delDBSkillAllData();

	private native static int delDBWeaponAllData();

	private native static int nativeSetSkill(int[] setSds);

	private native static int nativeSetWeapon(int[] setWs);

	private native static int nativeNoteSuccess(int nt);

	private native static int nativeOpenDB();

	private native static int nativeCloseDB();

	private native static int nativeSetLevel(int level);

	private native static int nativePauseBackground();
}
