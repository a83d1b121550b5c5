/*
 * Unity's host activity, extended to own the connectivity receiver's lifetime and to forward
 * billing results. The receiver is registered in onCreate and unregistered in onDestroy, where
 * Connection's stored activity is also cleared.
 */
package com.SoldaLor.GirlFriend;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class GameActivity extends UnityPlayerActivity {
	// 네트워크 연결 체크용
	private final String BROADCAST_MESSAGE = "android.net.conn.CONNECTIVITY_CHANGE";
	private BroadcastReceiver mReceiver = null;
	
	// Constructor
	public GameActivity() {
		super();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 네트워크 연결 체크용
		registerConnectReceiver();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy () {
		// 네트워크 연결 체크용
		unregisterConnectReceiver();
		Connection.Reset();
		super.onDestroy();
	}	
	
	// 인앱 결제
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GoogleIAB.onActivityResult uses its helper directly, so results are forwarded only after
		// GoogleIAB.Init has created that helper.
		if (GoogleIAB.isInit) {
			GoogleIAB.onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	private void registerConnectReceiver() {
		// The null check stops a second call from registering a duplicate receiver;
		// unregisterConnectReceiver sets the field back to null so the two calls stay paired.
		if (mReceiver == null) {
			IntentFilter theFilter = new IntentFilter();
			theFilter.addAction(BROADCAST_MESSAGE);

			mReceiver = new ConnectionReceiver();
			registerReceiver(mReceiver, theFilter);
		}
	}

	private void unregisterConnectReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
