// Part of the stand-in for the in-app billing helper: a purchase as the store answers it, its JSON
// and signature.
package com.example.android.trivialdrivesample.util;

public class Purchase {
	private final String mSku;
	private final String mOriginalJson;
	private final String mSignature;

	public Purchase(String sku, String originalJson, String signature) {
		mSku = sku;
		mOriginalJson = originalJson;
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return mOriginalJson;
	}
}
