// Unity 엔진의 대역(stand-in): Unity는 다시 만들지 않음. 현재 액티비티를 담고, Unity로 가는 메시지를 안드로이드 로그에 남김.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	static final String TAG = "Unity";

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
	}
}
