/*
 * Reports whether the device's active network, as given by ConnectivityManager, is both available
 * and connected. When there is no active network, the result is false.
 */
package com.app.library;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkConnectionAccess {

	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}

	}

}
