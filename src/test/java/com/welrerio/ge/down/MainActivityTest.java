/*
 * Drives the download screen with DownService bound and files served over local HTTP from a temp
 * directory. It covers binding and views, the process ending when the screen finishes, queueing,
 * one-space runs with the progress display, how downloads pass or fail by suffix, and formatSize.
 * Helpers type into the screen and click its buttons as a user would, then wait on lines in the
 * activity's log text.
 */
package com.welrerio.ge.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.war.lol.R;
import com.war.lol.server.GeServer;
import com.welrerio.download.service.DownService;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private File dir;
	private HttpServer server;
	private String base;
	private DownService service;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("served").toFile();
		server = GeServer.start(0, dir);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
		Application app = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(DownService.class).create().get();
		// Robolectric binds no service by itself, so the created service's binder is handed to
		// whoever binds this intent, and the activity gets this same instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownService.class),
				new ComponentName(app, DownService.class), service.onBind(null));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs the posted bind callback, so downService is set before any test.
		idle();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private byte[] serve(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding with size makes the content fixed per size, so each file's bytes are the same
		// every run.
		new Random(size).nextBytes(data);
		Files.write(new File(dir, name).toPath(), data);
		return data;
	}

	private byte[] saved(String name) throws Exception {
		return Files.readAllBytes(new File(activity.getFilesDir(), "download/" + name).toPath());
	}

	private void add(String url) {
		activity.urlInput.setText(url);
		activity.findViewById(R.id.add_task).performClick();
		idle();
	}

	private void start(String spaces) {
		activity.threadCountInput.setText(spaces);
		activity.findViewById(R.id.start_task).performClick();
		// Confirms the dialog the start button opens; only its positive button starts the queue.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void waitFor(String... lines) throws Exception {
		long deadline = System.currentTimeMillis() + 60000;
		for (String line : lines) {
			// Lines are awaited in order under one 60-second deadline, idling the main looper so
			// posted log updates land.
			while (!activity.logBuilder.toString().contains(line)) {
				assertTrue(line, System.currentTimeMillis() < deadline);
				Thread.sleep(100);
				idle();
			}
		}
		idle();
	}

	@Test
	public void startShowsScreenBindsServiceAndInflatesMenu() {
		assertSame(service, activity.downService);
		for (int id : new int[] { R.id.download_url, R.id.thread_count, R.id.add_task, R.id.start_task,
				R.id.progressBar, R.id.speed, R.id.progress }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
	}

	@Test
	public void rotationKeepsProcessAndLeavingKillsIt() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Recreating the activity must not end the process; finishing and destroying it must.
		controller.recreate();
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		controller.get().finish();
		controller.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void addQueuesRefusesWhatDownloadsAndNeedsUrl() throws Exception {
		add("");
		assertEquals("请输入下载地址", ShadowToast.getTextOfLatestToast());
		assertEquals(0, service.getRemainingTasks());
		serve("a.mpk", 2000);
		add(base + "a.mpk");
		assertTrue(activity.logBuilder.toString().contains("a.mpk 成功加入下载队列"));
		assertEquals(1, service.getRemainingTasks());
		// An empty count starts one space; adding the same URL while it downloads is refused with
		// a log line, and the queue ends empty.
		start("");
		add(base + "a.mpk");
		waitFor("a.mpk  正在下载，无须添加", "a.mpk 下载完成");
		assertEquals(0, service.getRemainingTasks());
	}

	@Test
	public void startDownloadsQueueInOneSpaceWhenCountEmpty() throws Exception {
		byte[] a = serve("a.mpk", 3000);
		byte[] b = serve("b.mpk", 5000);
		add(base + "a.mpk");
		add(base + "b.mpk");
		start("");
		// One space takes the items in queue order, a before b.
		waitFor("a.mpk 被分配到到 1 下载空间", "1 号下载空间，下载元素 : a.mpk 开始！", "a.mpk 下载完成",
				"b.mpk 被分配到到 1 下载空间", "b.mpk 下载完成");
		assertArrayEquals(a, saved("a.mpk"));
		assertArrayEquals(b, saved("b.mpk"));
		assertEquals(5000, activity.progressBar.getMax());
		assertEquals(5000, activity.progressBar.getProgress());
		// 5000 bytes is 4.88K, shown rounded to one decimal as 4.9K.
		assertEquals("4.9K/4.9K", activity.progressText.getText().toString());
		assertTrue(activity.speedText.getText().toString().endsWith("/s"));
	}

	@Test
	public void verifyAcceptsMpkFailsBadApkAndRetriesMissingOrWrongSuffix() throws Exception {
		byte[] ok = serve("ok.mpk", 2000);
		serve("bad.apk", 2000);
		serve("x.txt", 2000);
		for (String name : new String[] { "ok.mpk", "bad.apk", "gone.apk", "x.txt" }) {
			add(base + name);
		}
		// Four spaces, one per item, so x.txt, added last, lands in space 4.
		start("4");
		waitFor("x.txt 被分配到到 4 下载空间", "ok.mpk 下载完成", "bad.apk 下失败，错误类型为: 2",
				"gone.apk 下失败，错误类型为: 1", "x.txt 下失败，错误类型为: 0");
		assertArrayEquals(ok, saved("ok.mpk"));
		for (String name : new String[] { "gone.apk", "x.txt" }) {
			// gone.apk and x.txt must each log a retry count of 5.
			assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("重复下载次数为: 5  资源id： " + name)));
		}
	}

	@Test
	public void formatSizeBranches() {
		// Zero and negative sizes print as empty; 1536 / 1024 gives 1.5K; 1048576 still prints in
		// K as 1024.0K; 3145728 / 1048576 gives 3.00M with two decimals.
		assertEquals("", MainActivity.formatSize(0));
		assertEquals("", MainActivity.formatSize(-1));
		assertEquals("1.5K", MainActivity.formatSize(1536));
		assertEquals("1024.0K", MainActivity.formatSize(1048576));
		assertEquals("3.00M", MainActivity.formatSize(3145728));
	}
}
