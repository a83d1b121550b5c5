/*
 * Bridges Android connectivity and screen brightness to a Unity scene object. Init must run first:
 * it stores the target object name and the Unity activity. Every other method does nothing while
 * that activity is null, and Reset sets it back to null. CheckConnection and ConnectionReceiver
 * both map the active network to "mobile", "wifi" or "disconnected" and pass it to
 * SendConnectResult, which calls the object's ConnectionResult method. SetBrightness reads the
 * system brightness on the UI thread and may dim the window.
 */
package com.SoldaLor.GirlFriend;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class Connection {
	// 디버깅을 위한 Tag
	static final String TAG = "ConnectionCheck";
	static String Connection_OBJECT = "Connection";
	private static Activity saveActivity = null;
	/**
	 * Last brightness read from system settings, as a fraction from 0 to 1; it stays at -1 until
	 * SetBrightness first reads a setting.
	 */
	static float			m_Brightness = -1f;
	
	static Activity getUnityActivity() {
		return UnityPlayer.currentActivity;
	}
	
	public static void Init(String targetGameObjectName) {
        Connection_OBJECT = targetGameObjectName;
        saveActivity = getUnityActivity();
    }

	public static void Reset() {
		saveActivity = null;
	}

    public static void CheckConnection() {
        if (saveActivity != null) {
            ConnectivityManager cm = (ConnectivityManager) 
                    saveActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
            	// A network type other than mobile or Wi-Fi sends no message at all.
            	if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {    
                    Log.d(TAG, "Network connect success");
                    SendConnectResult("mobile");
            	} else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.d(TAG, "Network connect success");
                    SendConnectResult("wifi");
            	}
            } else {
                Log.d(TAG, "Network connect fail");
                SendConnectResult("disconnected");
            }
        }
    }

    public static void SendConnectResult(String result) {
        // Delivery is skipped once the activity is finishing, so reports that arrive during
        // shutdown are dropped.
        if (saveActivity != null && !saveActivity.isFinishing()) {
        	UnityPlayer.UnitySendMessage(Connection_OBJECT, "ConnectionResult", result);
        }
    }
    
    public static void SetBrightness(final float fBrightness) {
		if (saveActivity != null) {
			saveActivity.runOnUiThread(new Runnable() {
	    		@Override
				public void run() {
					WindowManager.LayoutParams myLayoutParameters = saveActivity.getWindow().getAttributes();
					
					try {
						// Automatic mode counts as full brightness 1, so any request below 1 dims
						// the screen; in manual mode a setting of 204 gives 204/255 = 0.8.
						if (Settings.System.getInt(saveActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
							m_Brightness = 1f;
						} else {
							m_Brightness = Settings.System.getInt(saveActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
						}
					} catch (Settings.SettingNotFoundException e) {
						e.printStackTrace();
						Log.d(TAG, "SetBrightness Failed");
						return;
					}
					
					// Brightness is only ever lowered: with a current value of 0.8, a request of
					// 0.3 is applied, while a request of 0.9 leaves the window unchanged.
					if (m_Brightness > fBrightness) {
						myLayoutParameters.screenBrightness = fBrightness;
						saveActivity.getWindow().setAttributes(myLayoutParameters);
					}
					
					Log.d(TAG, "SetBrightness");
	    		}
	    	});
		}
	}
}
