// Part of the stand-in for the in-app billing helper: a product's details, read from the store's
// JSON of it.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject product = new JSONObject(json);
		mSku = product.getString("productId");
		mTitle = product.getString("title");
		mDescription = product.getString("description");
		mPrice = product.getString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getPrice() {
		return mPrice;
	}
}
