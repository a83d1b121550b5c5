/*
 * Runs Google Play in-app billing for a Unity object and reports prices, purchases and errors
 * through UnitySendMessage. Init, called once, stores the license key used for signature checks,
 * sorts product IDs from JSON into managed, unmanaged and subscription lists, and starts the
 * helper; when setup succeeds it queries the inventory. PurchaseInappItem launches the purchase
 * flow, GameActivity passes the result back through onActivityResult, and a verified purchase
 * triggers another inventory query. The inventory listener checks each owned item and then reports
 * or consumes it.
 */
package com.SoldaLor.GirlFriend;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIAB {
	// 디버깅을 위한 TAG
	static final String TAG = "AndroidBilling";
	//유니티 오브젝트 이름
	static String GoogleIAB_OBJECT = "GoogleIAB";
	//GooglePlay 라이센스키
	static String saveLicenseKey;
	//멤버쉽 연결용 userKey번호
	static String saveUserKeyNo;
	
	static boolean selfDebugMode = true;
	
	private static Activity saveActivity = null;
	
	static IabHelper mHelper;
	/**
	 * Request code for launchPurchaseFlow; the activity result that carries it is routed back to
	 * the helper through onActivityResult.
	 */
	public static final int REQUEST_CODE = 1001;
	/**
	 * Set as soon as the helper exists, before its asynchronous setup finishes; GameActivity and
	 * PurchaseInappItem check it.
	 */
	public static boolean isInit = false;
	
	//Product 아이템 구분용
	static LinkedList<String> unmanagedProducts;		//소모
	static LinkedList<String> managedProducts;			//비소모
	static LinkedList<String> subscriptionProducts;		//정액제 or 월정액으로 판매할 상품
	
	static Activity getUnityActivity() {
		return UnityPlayer.currentActivity;
	}
	
	public static void Init(String licenseKey, String targetGameObjectName, String userKeyNo, String productIDjsonStr) {
		// Later calls are ignored entirely, so the key, object name and product lists from the
		// first call stay in place.
		if (mHelper == null) {
			saveLicenseKey = licenseKey;
			GoogleIAB_OBJECT = targetGameObjectName;
			saveUserKeyNo = userKeyNo;
			saveActivity = getUnityActivity();
			
			mHelper = new IabHelper(saveActivity, saveLicenseKey);
			mHelper.enableDebugLogging(selfDebugMode);
			isInit = true;
			
			try {
				// If the JSON does not parse, SetupSkus never runs, so the lists stay null and the
				// listeners skip them.
				SetupSkus(new JSONObject(productIDjsonStr));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// A setup failure sends the response code to the object's Error method. On success
			// only the managed IDs are requested with SKU details, which the inventory listener
			// turns into prices.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			   public void onIabSetupFinished(IabResult result) {
				  Log.d(TAG,"IabHelper 초기화 완료");
		          if (!result.isSuccess()) {
		        	  //Oh noes, there was a problem.
		              UnityPlayer.UnitySendMessage(GoogleIAB_OBJECT, "Error", "" + result.getResponse());
		          } else {
			           ArrayList<String> moreSkus = new ArrayList<String>();
			           // 상품 목록 JSON 파싱에 실패하면 목록이 없을 수 있음
			           if (managedProducts != null) {
				           for (String nowProductID : managedProducts) {
			        		  moreSkus.add(nowProductID);
				           }
			           }
			           try {
			        	   mHelper.queryInventoryAsync(true, moreSkus, null, mGotInventoryListener);
			           } catch (IabHelper.IabAsyncInProgressException e) {
			        	   e.printStackTrace();
			           }
		          }
		      }
		   });
		}
	}
	
	static void SetupSkus(JSONObject jObject) {
		// Each call starts with fresh lists. The three keys are read in order, and a missing key
		// ends parsing there: without "unmanagedProducts", the managed IDs are kept but the
		// unmanaged and subscription lists stay empty. An unreadable entry is skipped and its loop
		// goes on.
		managedProducts = new LinkedList<String>();
		unmanagedProducts = new LinkedList<String>();
		subscriptionProducts = new LinkedList<String>();
		
		try {
			JSONArray tempJArray = jObject.getJSONArray("managedProducts");
			for (int i=0; i<tempJArray.length(); i++) {
				try {
					managedProducts.addLast(tempJArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			tempJArray = jObject.getJSONArray("unmanagedProducts");
			for (int i=0; i<tempJArray.length(); i++) {
				try {
					unmanagedProducts.addLast(tempJArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			tempJArray = jObject.getJSONArray("subscription");
			for (int i=0; i<tempJArray.length(); i++) {
				try {
					subscriptionProducts.addLast(tempJArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Searches the managed, then unmanaged, then subscription list, so an ID listed twice gets the
	 * first matching type; unknown IDs and null lists give none.
	 */
	static ProductType CheckPurchaseItem(String purchsedSku) {
		if (managedProducts != null) {
			for (String nowProduct : managedProducts) {
				if (nowProduct.equals(purchsedSku)) {
					return ProductType.managed;
				}
			}
		}
		
		if (unmanagedProducts != null) {
			for (String nowProduct : unmanagedProducts) {
				if (nowProduct.equals(purchsedSku)) {
					return ProductType.unmanaged;
				}
			}
		}
		
		if (subscriptionProducts != null) {
			for (String nowProduct : subscriptionProducts) {
				if (nowProduct.equals(purchsedSku)) {
					return ProductType.subscription;
				}
			}
		}
		
		return ProductType.none;
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	   public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	      if (result.isFailure()) {
	         // handle error here
	         UnityPlayer.UnitySendMessage(GoogleIAB_OBJECT, "Error", "" + result.getResponse());
	      } else {
	    	  //비소모성
	    	  if (managedProducts != null) {
		    	  for (String nowProductID : managedProducts) {
		    		  //SKU가져오기 ( PriceText, PriceCurrencyCode 가져오기 용)
		    		  SkuDetails sku = inventory.getSkuDetails(nowProductID);
		    		  if(sku != null) {
		    	    		 String itemPrice = sku.getPrice();							//가격
		    			   	 String itemCurrency = sku.getPriceCurrencyCode();			//가격 통화
		    			   	 // The price message has the form id:currencyCode:price and is sent
		    			   	 // only when the inventory holds details for that ID.
		    			   	 UnityPlayer.UnitySendMessage(GoogleIAB_OBJECT, "SendPrice", nowProductID + ":" + itemCurrency + ":" + itemPrice);
		    		  }
		    		  
		    		    //미처리된 구매건이 있는지 판단
		    			if(inventory.hasPurchase(nowProductID))
		    			{
		    				Purchase managedProduct = inventory.getPurchase(nowProductID);
		    				// An owned managed item goes through the payload and signature checks
		    				// before anything else happens to it.
		    				CheckVerifyDeveloperPayload(managedProduct);
		    			}
		    		}
	    	  }
	    	  
	    	  if (subscriptionProducts != null) {
	    		  for (String nowProductID : subscriptionProducts) {
	    			  //미처리된 구매건이 있는지 판단
			    	  if(inventory.hasPurchase(nowProductID))
			    			{
			    				Purchase subscriptionProduct = inventory.getPurchase(nowProductID);
			    				CheckVerifyDeveloperPayload(subscriptionProduct);
			    			}
	    		  }
	    	  }

	    	  //소모성
	    	  if (unmanagedProducts !=null) {
	    		  for (String nowProductID : unmanagedProducts) {      	
		    		  if(inventory.hasPurchase(nowProductID))
		    		  {
		    			  Purchase unmanagedProduct = inventory.getPurchase(nowProductID);    
		    			  // Unmanaged items are checked by signature only, not by developer
		    			  // payload; a bad signature sends "ERROR" and that item is not consumed.
		    			  if (unmanagedProduct != null && !IabVerify.verifyPurchase(saveLicenseKey, unmanagedProduct.getOriginalJson(), unmanagedProduct.getSignature())) {
		    				  UnityPlayer.UnitySendMessage(GoogleIAB_OBJECT, "Error", "ERROR");
		    				  continue;
		    			  }
				    	  if(unmanagedProduct!=null) try{
				    		  mHelper.consumeAsync(unmanagedProduct, mConsumeFinishedListener);
				    	  } catch (IabHelper.IabAsyncInProgressException e) {
				    		  e.printStackTrace();
				    	  }
		    		  }
		    	  }
	    	  }
	      }
	   }
	};
	
	//사용자(개발자)가 응답장애에 대해 처리
	static void CheckVerifyDeveloperPayload(Purchase p){
		// The payload must equal the one PurchaseInappItem sends, and the signature must verify
		// against the license key; if either check fails, "Invalid Purchasing!" is sent.
		if(!p.getDeveloperPayload().equals("SampleDev")
				|| !IabVerify.verifyPurchase(saveLicenseKey, p.getOriginalJson(), p.getSignature())){
			UnityPlayer.UnitySendMessage(GoogleIAB_OBJECT, "Error", "Invalid Purchasing!");
		} else {
	         UnityPlayer.UnitySendMessage(GoogleIAB_OBJECT, "SendResult", p.getOriginalJson());
			 UnityPlayer.UnitySendMessage(GoogleIAB_OBJECT, "SendSign", p.getSignature());
			 String productID = p.getSku();
			 
			 // The raw purchase JSON and signature are sent before the type lookup, so an ID that
			 // is in no list gets those two messages and nothing more.
			 ProductType nowPurchaseItemType = CheckPurchaseItem(productID);
	         switch (nowPurchaseItemType) {
	         // Managed and unmanaged purchases are both consumed, and their completion arrives
	         // later through mConsumeFinishedListener; subscriptions are reported at once.
	         case managed:
	        	//소모성 상품 처리
	 	         try{
	 	        	 mHelper.consumeAsync(p, mConsumeFinishedListener);
	 	         } catch (IabHelper.IabAsyncInProgressException e) {
	 	        	 // consumeAsync throws while another asynchronous operation is running; the
	 	        	 // exception is only printed, so the item stays owned and goes through this
	 	        	 // path again on a later inventory query.
	 	        	 e.printStackTrace();
	 	         }
	        	 break;
	         case subscription:
	        	 //월정액 처리
	        	 UnityPlayer.UnitySendMessage(GoogleIAB_OBJECT, "PurchaseCompletedSubscription", productID);
	        	 break;
	         case unmanaged:
	        	 try{
	 	        	 mHelper.consumeAsync(p, mConsumeFinishedListener);
	 	         } catch (IabHelper.IabAsyncInProgressException e) {
	 	        	 e.printStackTrace();
	 	         }
	        	 break;
	         default:
	        	 break;
	         }
	     }
	}
	
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	         public void onConsumeFinished(Purchase purchase, IabResult result) {
	             // Every successful consume, whatever its product type, is reported through
	             // PurchaseCompletedManaged with the SKU.
	             if (result.isSuccess()) {
	                // provision the in-app purchase to the user
	            	 UnityPlayer.UnitySendMessage(GoogleIAB_OBJECT, "PurchaseCompletedManaged", purchase.getSku());
	             }
	             else {
	                // handle error
	            	 UnityPlayer.UnitySendMessage(GoogleIAB_OBJECT, "Error", "" + result.getResponse());
	             }
	         }
	    };
	    
	public static void PurchaseInappItem(final String sku) {
		// Before Init nothing happens and no message is sent.
		if (isInit) {
			saveActivity.runOnUiThread(new Runnable() {
	    		@Override
				public void run() {
					String developerPayload = "SampleDev";
					try{
		   		   		// Launched on the UI thread with REQUEST_CODE; any exception thrown here
		   		   		// is only printed, so the Unity side gets no Error for it.
		   		   		mHelper.launchPurchaseFlow(saveActivity, sku, REQUEST_CODE, mPurchaseFinishedListener, developerPayload);
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					} 					
	    		}
	    	});
		}
	}
	
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		   @Override
		   public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		   {
			   // The license key is the Base64 public key used for verification. A verified
			   // purchase is not delivered here but through a new inventory query, so it takes the
			   // same path as purchases found at startup.
			   if (result.isFailure()) {
			      //handle error here
				   UnityPlayer.UnitySendMessage(GoogleIAB_OBJECT, "Error", "" + result.getResponse());
			   } else if (!IabVerify.verifyPurchase(saveLicenseKey, purchase.getOriginalJson(), purchase.getSignature())) {
			     //Purchase verification failed handle accordingly
				   UnityPlayer.UnitySendMessage(GoogleIAB_OBJECT, "Error", "ERROR");
			   } else {
			      //handle purchase
				   try{
					   mHelper.queryInventoryAsync(mGotInventoryListener);
				   } catch (IabHelper.IabAsyncInProgressException e) {
					   e.printStackTrace();
				   }
			   }
		   }
	};
	
	/**
	 * Must run only after Init, because it calls the helper directly; results the helper does not
	 * claim are ignored.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
		//GoogleService 관련처리
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
		}
	}

}
