// Google Play 결제 클라이언트의 대역(stand-in): 스토어에 닿지 않음. 상품 정보와 사용자가 가진 구매.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
	public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }

	public void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
	public void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
	public void erasePurchase(String sku) { mPurchaseMap.remove(sku); }
}
