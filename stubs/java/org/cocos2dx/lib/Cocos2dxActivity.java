// Stand-in for the Cocos2d-x engine's activity: the engine (renderer, GL view, sound) is not
// rebuilt here; this plain Activity only gives BraveHeart the members it uses.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	/**
	 * Does nothing here; in Cocos2d-x it shows an alert dialog.
	 */
	public void showDialog(String title, String message) {
	}
}
