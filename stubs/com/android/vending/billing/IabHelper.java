// Google Play 결제 클라이언트의 대역(stand-in): 스토어에 닿지 않음.
// store는 스토어가 보여주는 상품과 사용자가 가진 구매이고 비어서 시작함(아무것도 결제되지 않음). 테스트만 거기에 더함.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import org.json.JSONException;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String ACTION_BUY = "com.android.vending.billing.BUY";
	public static final String ITEM_ID = "ITEM_ID";
	public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	public static final Inventory store = new Inventory();

	boolean mDebugLog = false;
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	// 스토어에 닿지 않으므로 ctx와 키는 쓰지 않음: 서명은 GoogleIAB가 IabVerify로 확인함
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

	/**
	 * Reports success at once, whereas the real helper first binds to the Play billing service and
	 * answers later.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(result(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		queryInventoryAsync(false, null, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
			QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		checkNotAsync("queryInventory");
		// Answers synchronously with the shared store and ignores the SKU detail flag and lists,
		// whereas the real helper queries Play on a background thread.
		listener.onQueryInventoryFinished(result(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), store);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		checkNotAsync("consume");
		if (!store.hasPurchase(purchase.getSku())) {
			listener.onConsumeFinished(purchase, result(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
			return;
		}
		store.erasePurchase(purchase.getSku());
		listener.onConsumeFinished(purchase, result(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String developerPayload) throws IabAsyncInProgressException {
		checkNotAsync("launchPurchaseFlow");
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		Intent buyIntent = new Intent(ACTION_BUY);
		buyIntent.putExtra(ITEM_ID, sku);
		buyIntent.putExtra(DEVELOPER_PAYLOAD, developerPayload);
		act.startActivityForResult(buyIntent, requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		Purchase purchase = null;
		// Any non-OK result, missing data or bad JSON is reported as user cancelled, and the
		// signature is never checked. The real helper verifies it with the key and reports
		// distinct errors.
		if (resultCode == Activity.RESULT_OK && purchaseData != null) {
			try {
				purchase = new Purchase(purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
			} catch (JSONException e) {
				logDebug("Bad purchase data: " + purchaseData);
			}
		}
		if (purchase == null) {
			listener.onIabPurchaseFinished(result(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			store.addPurchase(purchase);
			listener.onIabPurchaseFinished(result(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		return true;
	}

	void checkNotAsync(String operation) throws IabAsyncInProgressException {
		if (mPurchaseListener != null) {
			throw new IabAsyncInProgressException("Can't start " + operation + " because a purchase flow is in progress.");
		}
	}

	IabResult result(int response, String message) {
		IabResult result = new IabResult(response, message);
		logDebug(result.toString());
		return result;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d("IabHelper", msg);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) { super(message); }
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
}
