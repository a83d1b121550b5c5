/*
 * Receives connectivity-change broadcasts, registered by GameActivity, and reports the new network
 * state to Unity through Connection.SendConnectResult, with the same mapping as
 * Connection.CheckConnection. Messages are dropped unless Connection.Init has stored an activity.
 */
package com.SoldaLor.GirlFriend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionReceiver extends BroadcastReceiver {
	// 디버깅을 위한 TAG
	static final String TAG = "ConnectionReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored, and null active network info is reported as no connection.
		if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
					Log.d(TAG, "Network connect success");
					Connection.SendConnectResult("mobile");
				} else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
					Log.d(TAG, "Network connect success");
					Connection.SendConnectResult("wifi");
				}

			} else {
				Log.d(TAG, "Network connect fail");
				Connection.SendConnectResult("disconnected");
			}
		}
	}
}
