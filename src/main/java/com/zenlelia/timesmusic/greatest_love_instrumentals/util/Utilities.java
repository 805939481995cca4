/*
 * Reports whether the device currently has a connected active network.
 */
package com.zenlelia.timesmusic.greatest_love_instrumentals.util;

import android.content.Context;
import android.net.*;

public class Utilities {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network.
		return info != null && info.isConnected();
	}
}
