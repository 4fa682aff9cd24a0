/*
 * Checks MyActivity's billing bridge against the IabHelper stub. Each test launches the activity
 * and calls its billing methods as the game would. It then reads the reply from the log line that
 * the UnityPlayer stub writes under the tag "Unity". Before each test, stockTheStore sets the
 * stub's static catalog and its payment switch.
 */
package com.norlanex.valiantlegion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@Before
	public void stockTheStore() throws Exception {
		IabHelper.addProductForTest("gem", "Gem", "A gem", "$0.99");
		// With payment off, a purchase of a known product ends as cancelled until a test turns
		// payment on.
		IabHelper.setTakesPaymentForTest(false);
	}

	static String lastSent() {
		// Runs the tasks posted to the main looper first, so a message sent through a Handler is
		// in the log. It then takes the newest line, and throws if nothing was logged under the
		// tag.
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
		return sent.get(sent.size() - 1).msg;
	}

	@Test
	public void productsAreListedInTheAskedOrder() {
		MyActivity activity = MyActivityTest.launch();
		// The unknown id "nope" is dropped and the rest keep the asked order, as the expected JSON
		// below shows.
		activity.getAvailableProducts("android.test.purchased,nope,gem");
		assertEquals("MainSystem.OnAvailableProducts({\"products\": ["
				+ "{\"ProductId\": \"android.test.purchased\",\"Title\": \"Test\",\"Description\": \"Desc\",\"Price\": \"$1.00\"},"
				+ "{\"ProductId\": \"gem\",\"Title\": \"Gem\",\"Description\": \"A gem\",\"Price\": \"$0.99\"}]})", lastSent());
		// A null list gives an empty argument, not an empty products array.
		activity.getAvailableProducts(null);
		assertEquals("MainSystem.OnAvailableProducts()", lastSent());
	}

	@Test
	public void aPaidPurchaseIsOwnedSignedAndConsumedOnce() throws Exception {
		MyActivity activity = MyActivityTest.launch();
		// Before any purchase nothing is owned: the call gives an empty string and no signature.
		assertEquals("", activity.getPurchases());
		assertNull(activity.getPurchaseSignature("gem"));
		// "nope" is not in the catalog, so the stub answers ITEM_UNAVAILABLE, which comes back as
		// an error carrying the id.
		activity.requestBilling("nope", 1001);
		assertEquals("MainSystem.OnPurchaseError(nope)", lastSent());
		activity.requestBilling("gem", 1001);
		// "gem" is in the catalog but payment is off, so the stub answers USER_CANCELLED.
		assertEquals("MainSystem.OnPurchaseCancelled(gem)", lastSent());
		// Nothing is asserted here; the test only needs this call to return without throwing.
		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent());

		IabHelper.setTakesPaymentForTest(true);
		activity.requestBilling("gem", 1001);
		String finished = lastSent();
		// Strips the call wrapper, so "MainSystem.OnPurchaseFinished({...})" leaves "{...}", the
		// purchase's JSON.
		String purchase = finished.substring("MainSystem.OnPurchaseFinished(".length(), finished.length() - 1);
		assertEquals("gem", new JSONObject(purchase).getString("productId"));
		// Owned purchases come back wrapped in an INAPP_PURCHASE_DATA_LIST array.
		assertEquals("{\"INAPP_PURCHASE_DATA_LIST\":[" + purchase + "]}", activity.getPurchases());
		assertNotNull(activity.getPurchaseSignature("gem"));

		activity.consumePurchase("gem");
		assertEquals("MainSystem.OnConsumeFinished(" + purchase + ")", lastSent());
		assertEquals("", activity.getPurchases());
		// The first consume removed the purchase from the stub's owned set, so this second consume
		// of the same id reports an error.
		activity.consumePurchase("gem");
		assertEquals("MainSystem.OnConsumeError(gem)", lastSent());
	}
}
