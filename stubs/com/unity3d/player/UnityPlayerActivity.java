// Unity 엔진의 대역(stand-in): 만들어지면 스스로 UnityPlayer.currentActivity가 되는 액티비티.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
