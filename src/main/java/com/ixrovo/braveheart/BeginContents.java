package com.ixrovo.braveheart;

import android.app.Activity;

import com.ixrovo.purchase.GamePurchaseManager;

/**
 * Start-up work of the game screen: sets up the purchase manager that the offer wall runs through.
 */
public class BeginContents {

	public static void initBegin(Activity activity) {
		// Replaces any earlier manager; the activity argument is never read.
		BraveHeart.gpm = new GamePurchaseManager();
	}
}
