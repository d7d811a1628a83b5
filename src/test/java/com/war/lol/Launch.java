package com.war.lol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrerio.download.service.DownService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, not a test: starts the screen named by -Dactivity (BraveHeart when none) as
 * the device would, lets background loads land, and prints the screen's visible texts.
 * mvn -q test -Dtest=Launch -Dactivity=com.mobile.app.adlist.GEList
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric creates no bound service by itself: create DownService and hand its binder on.
		DownService service = Robolectric.buildService(DownService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownService.class),
				new ComponentName(app, DownService.class), service.onBind(null));

		String name = System.getProperty("activity", "com.ixrovo.braveheart.BraveHeart");
		// asSubclass throws when the named class is not an Activity.
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		// Runs a fixed 4 s of idling rather than waiting on a condition, so loads slower than that
		// are not printed.
		for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("started " + activity.getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Hidden views and everything under them are skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead, so blank inputs still show up.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
