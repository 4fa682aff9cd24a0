/*
 * Checks that the manifest routes a VIEW link to MirrorzIntentReceiveActivity. The activity stores
 * the link under ExecParameter in SharedPreferences named after the package. After 10 ms it starts
 * AndroidPlugin and finishes. Any other action stores an empty string. Robolectric's main looper
 * clock is advanced by hand to get past that delay.
 */
package com.norlanex.valiantlegion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.onevcat.uniwebview.AndroidPlugin;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiveActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

	private Activity receive(Intent intent) {
		// Resolving through the package manager shows that the manifest sends this intent to the
		// receiver, not merely that the class can be built.
		String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		assertEquals(MirrorzIntentReceiveActivity.class.getName(), name);
		// create() alone: the later steps of setup() let the clock run past the 10 ms delay
		return Robolectric.buildActivity(MirrorzIntentReceiveActivity.class, intent).create().get();
	}

	@Test
	public void linkIsStoredThenAndroidPluginOpens() {
		Activity receiver = receive(new Intent(Intent.ACTION_VIEW, Uri.parse("valiantlegion://open?room=7")));
		receiver.onBackPressed();
		// Back is ignored: the activity is not finishing before the delay runs.
		assertFalse(receiver.isFinishing());
		// Moves the main looper's clock exactly 10 ms, which is enough for the delayed step to
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals("valiantlegion://open?room=7", prefs.getString("ExecParameter", null));
		assertEquals(AndroidPlugin.class.getName(), shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
		assertTrue(receiver.isFinishing());
	}

	@Test
	public void anotherActionStoresEmpty() {
		// A stale link is stored first, so the test shows it gets overwritten with an empty string
		// rather than left in place.
		prefs.edit().putString("ExecParameter", "valiantlegion://old").commit();
		Robolectric.buildActivity(MirrorzIntentReceiveActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		assertEquals("", prefs.getString("ExecParameter", null));
	}
}
