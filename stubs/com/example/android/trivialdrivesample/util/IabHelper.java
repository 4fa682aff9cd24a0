// Stand-in for the in-app billing helper and the store behind it; no billing service is reached.
// The store answers unpaid: its catalog and the owned purchases start empty and it takes no
// payment, until a test's own call of addProductForTest or setTakesPaymentForTest. It opens no
// store screen, so every answer comes straight back to the listener.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final Map<String, String> sCatalog = new HashMap<String, String>();
	private static final Map<String, Purchase> sOwnedPurchases = new LinkedHashMap<String, Purchase>();
	private static boolean sTakesPayment;

	private boolean mDebugLog;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Ignores the context and key, whereas the sample library's helper keeps the key to verify
	 * purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: puts a product into the store's catalog. */
	public static void addProductForTest(String sku, String title, String description, String price) throws JSONException {
		sCatalog.put(sku, new JSONObject().put("productId", sku).put("title", title)
				.put("description", description).put("price", price).toString());
	}

	/** For tests only: lets the store take payment, or stop taking it. */
	public static void setTakesPaymentForTest(boolean takesPayment) {
		sTakesPayment = takesPayment;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(answer(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/**
	 * Answers at once on the calling thread, whereas the sample library queries on a background
	 * thread and posts the result to the UI thread.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		for (Purchase purchase : sOwnedPurchases.values()) {
			inventory.addPurchase(purchase);
		}
		listener.onQueryInventoryFinished(answer(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	public Map<String, SkuDetails> getProductDetails(List<String> skus) throws RemoteException, JSONException {
		Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
		for (String sku : skus) {
			if (sCatalog.containsKey(sku)) {
				details.put(sku, new SkuDetails(sCatalog.get(sku)));
			}
		}
		return details;
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (!sCatalog.containsKey(sku)) {
			listener.onIabPurchaseFinished(answer(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
		} else if (!sTakesPayment) {
			listener.onIabPurchaseFinished(answer(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			String json = "{\"productId\":" + JSONObject.quote(sku) + ",\"purchaseToken\":\"" + UUID.randomUUID()
					+ "\",\"purchaseTime\":" + System.currentTimeMillis() + "}";
			String signature = UUID.nameUUIDFromBytes(json.getBytes(StandardCharsets.UTF_8)).toString();
			Purchase purchase = new Purchase(sku, json, signature);
			sOwnedPurchases.put(sku, purchase);
			listener.onIabPurchaseFinished(answer(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
	}

	/**
	 * Always false here, whereas the sample library returns true and finishes the purchase when
	 * the request code matches its pending flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (sOwnedPurchases.remove(purchase.getSku(), purchase)) {
			listener.onConsumeFinished(purchase, answer(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku()));
		} else {
			listener.onConsumeFinished(purchase, answer(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Not owned: " + purchase.getSku()));
		}
	}

	public void dispose() {
		// no connection to a billing service to release
	}

	private IabResult answer(int response, String message) {
		IabResult result = new IabResult(response, message);
		if (mDebugLog) {
			Log.d("IabHelper", result.toString());
		}
		return result;
	}
}
