/*
 * Robolectric tests that launch the game from its launcher intent and drive the Connection and
 * GoogleIAB plugins as Unity would, checking what they send to Unity. The UnityPlayer stub logs
 * each message under the tag Unity, and sent() reads those messages back in order. setUp resets
 * static plugin state and the shared IabHelper.store and makes a fresh RSA key pair, so purchases
 * signed by own() and sign() verify against publicKey().
 */
package com.SoldaLor.GirlFriend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * One SKU per category, in the JSON shape GoogleIAB.Init takes as its product list.
	 */
	static final String PRODUCTS = "{\"managedProducts\":[\"gem\"],\"unmanagedProducts\":[\"coin\"],\"subscription\":[\"vip\"]}";

	Application app = RuntimeEnvironment.getApplication();
	ActivityController<? extends Activity> game;
	/**
	 * Made fresh for each test, so only data signed in this test verifies against publicKey().
	 */
	KeyPair keys;

	@Before
	public void setUp() throws Exception {
		// Plugin state lives in static fields that outlive a test in the same JVM, so it is reset
		// before the game starts again.
		Connection.Reset();
		GoogleIAB.mHelper = null;
		GoogleIAB.isInit = false;
		GoogleIAB.managedProducts = GoogleIAB.unmanagedProducts = GoogleIAB.subscriptionProducts = null;
		// The store is one static Inventory shared by all tests. Only gem has SkuDetails, so Init
		// reports the single price gem:KRW:1200.
		for (String sku : Arrays.asList("gem", "coin", "vip")) IabHelper.store.erasePurchase(sku);
		IabHelper.store.addSkuDetails(new SkuDetails("{\"productId\":\"gem\",\"price\":\"1200\",\"price_currency_code\":\"KRW\"}"));
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		game = startGame();
		// Startup messages are cleared so that sent() holds only the test's own messages.
		ShadowLog.clear();
	}

	// 안드로이드처럼 런처 인텐트로 게임을 시작함
	static ActivityController<? extends Activity> startGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class comes from the manifest's launcher entry, not from a name written
		// here.
		Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, launch).setup();
	}

	// Unity가 받은 메시지
	static List<String> sent() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) messages.add(item.msg);
		return messages;
	}

	void setNetwork(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		// null leaves no active network, which is the disconnected case.
		shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	void broadcastConnectivity() {
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// Receivers run only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gameRelaysConnectivityBroadcastsFromInitUntilDestroyed() {
		assertTrue(game.get() instanceof GameActivity);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		broadcastConnectivity();
		assertEquals(0, sent().size());

		Connection.Init("Net");
		broadcastConnectivity();
		assertEquals(Arrays.asList("Net.ConnectionResult(wifi)"), sent());

		// After destroy, neither a broadcast nor a direct check may reach Unity.
		game.pause().stop().destroy();
		ShadowLog.clear();
		broadcastConnectivity();
		Connection.CheckConnection();
		assertEquals(0, sent().size());
	}

	@Test
	public void checkConnectionAnswersTheActiveNetwork() {
		Connection.Init("Net");
		setNetwork(ConnectivityManager.TYPE_WIFI);
		Connection.CheckConnection();
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		Connection.CheckConnection();
		setNetwork(null);
		Connection.CheckConnection();
		assertEquals(Arrays.asList("Net.ConnectionResult(wifi)", "Net.ConnectionResult(mobile)",
				"Net.ConnectionResult(disconnected)"), sent());
	}

	float windowBrightness() {
		return game.get().getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void setBrightnessDimsOnlyWhereTheSystemIsBrighter() {
		Connection.Init("Net");
		Connection.SetBrightness(0.5f);
		// With no SCREEN_BRIGHTNESS setting yet, a failure is logged under ConnectionCheck and the
		// window keeps no override.
		assertTrue(ShadowLog.getLogsForTag("ConnectionCheck").get(0).msg.equals("SetBrightness Failed"));
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, windowBrightness(), 0f);

		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// 51 of 255 is 0.2, which is darker than 0.5, so nothing changes. At 255, which is 1.0,
		// the window is dimmed to 0.5.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
		Connection.SetBrightness(0.5f);
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, windowBrightness(), 0f);

		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		Connection.SetBrightness(0.5f);
		assertEquals(0.5f, windowBrightness(), 0f);

		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		Connection.SetBrightness(0.3f);
		assertEquals(0.3f, windowBrightness(), 0f);
	}

	String publicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	String sign(String data) throws Exception {
		// Signing the data plus a trailing space gives a signature that fails for the data alone.
		// The tests use that as a bad signature.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes());
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	static String purchaseJson(String sku, String payload) {
		// Values are inserted without escaping, so they must not contain quotes.
		return "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}";
	}

	void own(String sku, String payload) throws Exception {
		String json = purchaseJson(sku, payload);
		IabHelper.store.addPurchase(new Purchase(json, sign(json)));
	}

	@Test
	public void initListsPricesAndSettlesOwnedPurchases() throws Exception {
		own("gem", "SampleDev");
		own("vip", "SampleDev");
		own("coin", "any");
		// The gem price comes first. Gem and vip are each forwarded as JSON and signature before
		// completing, coin with payload any only completes, and gem and coin are then removed from
		// the store.
		GoogleIAB.Init(publicKey(), "IAB", "1", PRODUCTS);

		String gem = purchaseJson("gem", "SampleDev"), vip = purchaseJson("vip", "SampleDev");
		assertEquals(Arrays.asList("IAB.SendPrice(gem:KRW:1200)", "IAB.SendResult(" + gem + ")", "IAB.SendSign(" + sign(gem) + ")",
				"IAB.PurchaseCompletedManaged(gem)", "IAB.SendResult(" + vip + ")", "IAB.SendSign(" + sign(vip) + ")",
				"IAB.PurchaseCompletedSubscription(vip)", "IAB.PurchaseCompletedManaged(coin)"), sent());
		assertFalse(IabHelper.store.hasPurchase("gem"));
		assertFalse(IabHelper.store.hasPurchase("coin"));
	}

	@Test
	public void initRejectsForeignPayloadsAndBadSignatures() throws Exception {
		own("gem", "Other");
		String coin = purchaseJson("coin", "SampleDev");
		// Gem's payload Other gives Invalid Purchasing!, coin's bad signature gives ERROR, and
		// neither purchase is consumed.
		IabHelper.store.addPurchase(new Purchase(coin, sign(coin + " ")));
		GoogleIAB.Init(publicKey(), "IAB", "1", PRODUCTS);
		assertEquals(Arrays.asList("IAB.SendPrice(gem:KRW:1200)", "IAB.Error(Invalid Purchasing!)", "IAB.Error(ERROR)"), sent());
		assertTrue(IabHelper.store.hasPurchase("gem") && IabHelper.store.hasPurchase("coin"));
	}

	@Test
	public void initWithBadProductJsonListsNothing() throws Exception {
		own("gem", "SampleDev");
		// Unparsable product JSON is expected to send nothing, not even a price, and to consume
		// nothing.
		GoogleIAB.Init(publicKey(), "IAB", "1", "not json");
		assertEquals(0, sent().size());
		assertTrue(IabHelper.store.hasPurchase("gem"));
	}

	void answerStore(int resultCode, String json, String signature) {
		// getNext removes the intent it returns, so each call answers one launch.
		Intent buy = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		assertEquals("gem", buy.getStringExtra(IabHelper.ITEM_ID));
		assertEquals("SampleDev", buy.getStringExtra(IabHelper.DEVELOPER_PAYLOAD));
		Intent data = new Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json).putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, signature);
		shadowOf(game.get()).receiveResult(buy, resultCode, data);
	}

	@Test
	public void purchaseInappItemDeliversOnlyPaidAndSignedPurchases() throws Exception {
		GoogleIAB.Init(publicKey(), "IAB", "1", PRODUCTS);
		ShadowLog.clear();
		GoogleIAB.PurchaseInappItem("gem");
		assertEquals(GoogleIAB.REQUEST_CODE, shadowOf(game.get()).peekNextStartedActivityForResult().requestCode);
		answerStore(Activity.RESULT_CANCELED, null, null);
		// The stub reports a cancel as IABHELPER_USER_CANCELLED, which Unity is expected to
		// receive as Error(-1005).
		assertEquals(Arrays.asList("IAB.Error(-1005)"), sent());

		String gem = purchaseJson("gem", "SampleDev");
		ShadowLog.clear();
		GoogleIAB.PurchaseInappItem("gem");
		answerStore(Activity.RESULT_OK, gem, sign(gem + " "));
		assertEquals(Arrays.asList("IAB.Error(ERROR)"), sent());

		// The stub's handleActivityResult had already stored the rejected gem, so it is erased
		// before buying again.
		IabHelper.store.erasePurchase("gem");
		ShadowLog.clear();
		GoogleIAB.PurchaseInappItem("gem");
		answerStore(Activity.RESULT_OK, gem, sign(gem));
		// Only the last message, the completion, is checked. The gem must then be consumed.
		assertEquals("IAB.PurchaseCompletedManaged(gem)", sent().get(sent().size() - 1));
		assertFalse(IabHelper.store.hasPurchase("gem"));
	}

	@Test
	public void verifyPurchaseChecksTheSignatureAgainstTheKey() throws Exception {
		String data = purchaseJson("gem", "SampleDev");
		assertTrue(IabVerify.verifyPurchase(publicKey(), data, sign(data)));
		// Tampered data, an empty signature and an unreadable key must each give false, not throw.
		assertFalse(IabVerify.verifyPurchase(publicKey(), data + " ", sign(data)));
		assertFalse(IabVerify.verifyPurchase(publicKey(), data, ""));
		assertFalse(IabVerify.verifyPurchase("not a key", data, sign(data)));
	}
}
