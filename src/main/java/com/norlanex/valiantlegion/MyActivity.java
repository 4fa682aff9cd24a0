/*
 * Unity player activity that the game calls for the GCM registration id, clipboard text, a URL
 * scheme and in-app billing, and that reports billing outcomes back to the MainSystem object
 * through UnitySendMessage. onCreate first settles the GCM registration and then starts billing
 * setup. Once setup succeeds, the inventory is queried and kept in inventoryCache, which the
 * product, signature, purchase and consume calls read or update. Purchase results come back
 * through onActivityResult, which must pass them to billingHelper. onDestroy passes control to
 * GCMRegistrar and then disposes of the helper.
 */
package com.norlanex.valiantlegion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MyActivity extends UnityPlayerActivity {
	private static final String GCM_TAG = "GCM";
	/**
	 * Cached GCM registration id, shared by all instances. It is empty until onCreate reads a
	 * stored id from GCMRegistrar.
	 */
	static String RegistrationID = "";
	
	/**
	 * Unity GameObject that receives every UnitySendMessage callback sent from this class.
	 */
	private static String NOTIFY_GAMEOBJECT_NAME = "MainSystem";
	
	private IabHelper billingHelper;
	/**
	 * Stays null until an inventory query succeeds, and is set back to null when a query fails.
	 * getAvailableProducts and getPurchaseSignature dereference it without a check, so they need a
	 * successful query first.
	 */
	private Inventory inventoryCache;
	
	/** Asyntask */
    AsyncTask<Void, Void, Void> mRegisterTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GCMRegistrar.checkDevice(this);

		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);

        RegistrationID = GCMRegistrar.getRegistrationId(this);
        Log.d(GCM_TAG, "RegistrationID: " + RegistrationID);
		// An empty id means no registration is stored. register only starts the request, and
		// RegistrationID is not updated in this method.
		if(RegistrationID.equals("")){
			GCMRegistrar.register(this, Consts.SENDER_ID);

		}else{
			// Device is already registered on GCM, check server.
			if(GCMRegistrar.isRegisteredOnServer(this)){
				//Don't send the regId to server if it already does.
			}else{
				//Mark the registration as registered on the server.
				final Context activity = this;
				// The task only marks the existing registration as sent to the server in
				// GCMRegistrar's stored state. It clears mRegisterTask when it finishes.
				mRegisterTask = new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... params){
						Log.d(GCM_TAG, "RegisteredOnServer regId=" + RegistrationID);
						GCMRegistrar.setRegisteredOnServer(activity, true);
						return null;
					}

					@Override
					protected void onPostExecute(Void result){
						mRegisterTask = null;
					}
				};

				mRegisterTask.execute(null, null, null);
			}
		}
		
		// Billing setup runs whichever GCM branch was taken.
		setupBilling();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		GCMRegistrar.onDestroy(this);
		tearDownBilling();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
	}
	
	public String GetRegistrationID(){
		return RegistrationID;
	}
	
	public String GetClipboard(){
		// Returns the text of the first clip item. It returns an empty string when there is no
		// clip or when that item has no text.
		ClipboardManager cm = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData cd = cm.getPrimaryClip();
		String result = "";
		if(cd != null){
			ClipData.Item item = cd.getItemAt(0);
			CharSequence text = item.getText();
			if(text != null){
				result = text.toString();
			}
		}
		return result;
	}
	
	public void SetClipboard(final String text){
		// The text is used as both the clip label and the content. Setting the clipboard is posted
		// to the UI thread of Unity's current activity, so this can be called from another thread.
		final ClipData clip = ClipData.newPlainText(text, text);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	ClipboardManager cm = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		    	cm.setPrimaryClip(clip);
		    }
		});
	}
	
	public String GetScheme(){
		// Last package segment, e.g. com.norlanex.valiantlegion gives valiantlegion.
		String[] packageNames = getPackageName().split("\\.");
		// A package name with no dots splits into one element, so the whole name is returned.
		return packageNames[packageNames.length - 1];
	}
	
	private void setupBilling(){
		billingHelper = new IabHelper(this, Consts.BILLING_PUBLIC_KEY);		
		// Helper logging follows BuildConfig.DEBUG (false), not Consts.DEBUG.
		billingHelper.enableDebugLogging(BuildConfig.DEBUG);
		
		IabHelper.OnIabSetupFinishedListener setupListener = new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d("billing", "Setup finished.");
				
				// If setup fails, no inventory query is made, so inventoryCache stays null.
				if(result.isFailure()) {
					return;
				}
				
				Log.d("billing", "Setup successful. Querying inventory.");
				updateInventory();

			}
		};

		
		billingHelper.startSetup(setupListener);
	}
	
	private void tearDownBilling(){
		// After teardown the field is null, so a second call skips dispose.
		if(billingHelper != null){
			billingHelper.dispose();
		}
		
		billingHelper = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// The helper sees every result first. Only request codes it does not claim reach the
		// superclass.
		if(!billingHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void queryInventory(final IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener) {
    	billingHelper.queryInventoryAsync(queryInventoryFinishedListener);
	}
	
	private void updateInventory() {
		IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				Log.d("billing", "Query inventory finished.");

				// A failed query drops the cache instead of keeping older data.
				if (result.isFailure()) {
					inventoryCache = null;
					return;
				}
				
				Log.d("billing", "Query inventory was successful.");
				inventoryCache = inventory;
			}
		};
		
		queryInventory(gotInventoryListener);
	}
	
    // The app passes in a comma separated String of all product ids it wants information for.
    // The result is sent to Unity as JSON via OnAvailableProducts.
	public void getAvailableProducts(String productIds)
	{
		// Works in three passes: split the ids, fetch details only for ids the cache lacks, then
		// build JSON in the caller's order. If one of the caught exceptions is thrown, json stays
		// empty, so Unity receives "" instead of a products object.
		String json = "";
		
		try
		{
			//Remove any products that already have details retrieved
			String itemsJSON = "";
		    
		    // The class "[,]" matches a single comma, so "a,b" splits into "a" and "b".
		    String delims = "[,]";
		    String[] products = productIds.split(delims);
		    
		    ArrayList<String> queryProducts = new ArrayList<String>();
		    for(String productID : products)
		    {
		    	if(!this.inventoryCache.hasDetails(productID)){
		    		queryProducts.add(productID);
		    	}
			}
		    
		    if(queryProducts.size() > 0){
		    	// The fetch runs on the calling thread and asks only for missing ids. The details
		    	// it returns are added to the cache, so later calls skip them.
		    	Map<String, SkuDetails> googleItems = this.billingHelper.getProductDetails(queryProducts);
			    for(SkuDetails sku : googleItems.values()){
			    	if(!this.inventoryCache.hasDetails(sku.getSku())){
			    		this.inventoryCache.addSkuDetails(sku);
			    	}
			    }
		    }
		    
		    // The second pass keeps the input order and any duplicates. An id without details adds
		    // an entry only if it is one of the four android.test ids below.
		    for(String productID : products)
		    {
		    	SkuDetails skuDetails = this.inventoryCache.getSkuDetails(productID);
		    	
		    	if(skuDetails != null){
		            if(itemsJSON != ""){
		                itemsJSON = itemsJSON + ",";
		            }
		            itemsJSON = itemsJSON + "{\"ProductId\": \"" + skuDetails.getSku() + "\",";
		            itemsJSON = itemsJSON + "\"Title\": \"" + skuDetails.getTitle() + "\",";
		            itemsJSON = itemsJSON + "\"Description\": \"" + skuDetails.getDescription() + "\",";
		            itemsJSON = itemsJSON + "\"Price\": \"" + skuDetails.getPrice() + "\"}";
		    	}
		    	else{
		    		String sku = "";
		    		String title = "Test";
		    		String desc = "Desc";
		    		String price = "";
		    		
		    		// Matching ignores case. The four test ids get placeholder title and
		    		// description values and prices $1.00 to $4.00. Any other unknown id leaves
		    		// sku empty and adds no entry.
		    		if(productID.equalsIgnoreCase("android.test.purchased")){
		    			sku = productID;
		    			price = "$1.00";
		    		}else if(productID.equalsIgnoreCase("android.test.canceled")){
		    			sku = productID;
		    			price = "$2.00";
		    		}else if(productID.equalsIgnoreCase("android.test.refunded")){
		    			sku = productID;
		    			price = "$3.00";
		    		}else if(productID.equalsIgnoreCase("android.test.item_unavailable")){
		    			sku = productID;
		    			price = "$4.00";
		    		}
		    		if(sku != ""){
		    			if(itemsJSON != "")
		    				itemsJSON = itemsJSON + ",";
		    			itemsJSON = itemsJSON + "{\"ProductId\": \"" + sku + "\",";
		    			itemsJSON = itemsJSON + "\"Title\": \"" + title + "\",";
		    			itemsJSON = itemsJSON + "\"Description\": \"" + desc + "\",";
		    			itemsJSON = itemsJSON + "\"Price\": \"" + price + "\"}";
		    		}
		    	}
			}
		    
		    // For example, one id with details gives {"products": [{"ProductId": "x","Title":
		    // ...,"Price": ...}]}, and no matches give {"products": []}.
		    json = "{\"products\": [" + itemsJSON + "]}";
		}
		catch (JSONException jsonEx) { }
		catch (RemoteException remoteEx) { }
		catch (RuntimeException runtimeEx) { }
		
		// Sent on both success and caught failure.
		UnityPlayer.UnitySendMessage(NOTIFY_GAMEOBJECT_NAME, "OnAvailableProducts", json);
	}
	
	/**
	 * Get the signature of an owned purchase.
	 * 
	 * @param sku item sku to look for.
	 * @return original signature of the purchase, or null.
	 */
	public String getPurchaseSignature(String sku){
		// Returns null when the sku has no purchase in the cache. It needs a loaded cache.
		Purchase purchase = this.inventoryCache.getPurchase(sku);
		String signature;
		
		if(purchase == null){
			Log.d("Billing", "Purchase not found in cache!");
			signature = null;
		}
		else{
			signature = purchase.getSignature();
		}
		
		return signature;
	}
	
	/**
	 * Obtain all purchases of the user.
	 * 
	 * @return a JSON-like representation of the purchases from the cache.
	 */
	public String getPurchases(){
		// Returns "" when there is no cache or no purchase. Otherwise it returns
		// {"INAPP_PURCHASE_DATA_LIST":[a,b]}, where each element is a purchase's toString text.
		String purchases = "";
		if(this.inventoryCache == null){
		}
		else{
			List<Purchase> purchasesList = this.inventoryCache.getAllPurchases();
			if(purchasesList.size() > 0){
				for(Purchase p : purchasesList){
					if(purchases == "")
						purchases += "{\"INAPP_PURCHASE_DATA_LIST\":[";
					else
						purchases += ",";
					purchases += p.toString();
				}
				purchases += "]}";
			}
		}
		return purchases;
	}
	
	/**
	 * The purchase result reaches this listener after onActivityResult hands the returned data to
	 * billingHelper.
	 */
	public void requestBilling(final String productId, final int requestCode){
		IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, final Purchase purchase)
			{
				Log.d("billing", "Purchase finished: " + result + ", purchase: " + purchase);
				
				if(result.isFailure()){
					// Cancellation is reported apart from other failures. Both callbacks carry the
					// product id, not purchase data.
					if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED){
						UnityPlayer.UnitySendMessage(NOTIFY_GAMEOBJECT_NAME, "OnPurchaseCancelled", productId);
					}else{
						UnityPlayer.UnitySendMessage(NOTIFY_GAMEOBJECT_NAME, "OnPurchaseError", productId);
					}
					return;
				}

				// Recording the purchase lets getPurchases and getPurchaseSignature see it without
				// a new query.
				MyActivity.this.inventoryCache.addPurchase(purchase);
				Log.d("billing", "Purchase successful.");
				UnityPlayer.UnitySendMessage(NOTIFY_GAMEOBJECT_NAME, "OnPurchaseFinished", purchase.toString());
			}
		};
		
		billingHelper.launchPurchaseFlow(this, productId, requestCode, purchaseFinishedListener);
	}
	
	public void consumePurchase(final String productId)
	{
		// Queries the store inventory again instead of trusting the cache, and consumes only if
		// that fresh inventory still holds the purchase. Each failure reports OnConsumeError with
		// the product id. The fresh inventory is not stored in inventoryCache.
		final Runnable consumePurchaseRunnable = new Runnable() {
			@Override
			public void run()
			{
				IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						Log.d("billing", "Query inventory finished.");
						
						if (result.isFailure()) {
							UnityPlayer.UnitySendMessage(NOTIFY_GAMEOBJECT_NAME, "OnConsumeError", productId);
							return;
						}
						
						Log.d("billing", "Query inventory was successful.");
						
						// Is the purchase there?
						if(!inventory.hasPurchase(productId)){
							UnityPlayer.UnitySendMessage(NOTIFY_GAMEOBJECT_NAME, "OnConsumeError", productId);
							return;
						}
	
						// Consume!
						Purchase purchase = inventory.getPurchase(productId);
						
						IabHelper.OnConsumeFinishedListener onConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {   
							@Override
							public void onConsumeFinished(Purchase purchase, IabResult result) {
								if(result.isFailure()) {
									UnityPlayer.UnitySendMessage(NOTIFY_GAMEOBJECT_NAME, "OnConsumeError", productId);
								}
								else {
									// Only the consumed sku is removed from the cache, so
									// getPurchases stops listing it.
									MyActivity.this.inventoryCache.erasePurchase(purchase.getSku());
									UnityPlayer.UnitySendMessage(NOTIFY_GAMEOBJECT_NAME, "OnConsumeFinished", purchase.toString());
								}
							}
						};
						
						billingHelper.consumeAsync(purchase, onConsumeFinishedListener);
					}
				};
				
				queryInventory(gotInventoryListener);
			}					
		};
		
		// The whole query-and-consume chain is started from the UI thread.
		runOnUiThread(consumePurchaseRunnable);
	}
}
