package com.SoldaLor.GirlFriend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Unity의 역할을 하는 예제: 게임을 시작하고 플러그인을 불러, Unity가 받는 메시지(태그 Unity)를 모두 출력함.
// 실행: mvn -q test -Dtest=UnityExample [-DlicenseKey=...]
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void playUnity() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<? extends Activity> game = GameTest.startGame();

		Connection.Init("Connection");
		Connection.CheckConnection();
		Connection.SetBrightness(0.5f);

		GoogleIAB.Init(System.getProperty("licenseKey", ""), "GoogleIAB", "1", GameTest.PRODUCTS);
		GoogleIAB.PurchaseInappItem("gem");
		// 아무것도 결제하지 않은 사용자처럼 스토어 화면을 닫음
		Intent buy = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		shadowOf(game.get()).receiveResult(buy, Activity.RESULT_CANCELED, null);

		game.pause().stop().destroy();
	}
}
