package com.ixrovo.purchase;

import android.app.Activity;
import android.content.Intent;

import com.mobile.app.adlist.GEList;

/**
 * The game's way to gems: the app's offer wall.
 */
public class GamePurchaseManager {

	public void showOfferWall(Activity activity) {
		// An explicit intent, so GEList must be declared in the manifest or the start throws.
		activity.startActivity(new Intent(activity, GEList.class));
	}
}
