// Google Play 결제 클라이언트의 대역(stand-in): 스토어에 닿지 않음. 사용자가 산 구매 한 건.
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String mOriginalJson;
	String mSignature;
	String mSku;
	String mDeveloperPayload;

	/**
	 * Reads only productId and developerPayload; the real class parses more fields.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
