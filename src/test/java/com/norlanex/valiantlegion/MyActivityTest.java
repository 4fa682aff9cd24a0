/*
 * Launches MyActivity under Robolectric and checks the calls the game makes on it: GCM
 * registration, clipboard, link scheme, back press and teardown. BillingTest reuses launch.
 * runAsyncTasks waits for the AsyncTask work queued so far, then drains the main looper so results
 * posted back are visible.
 */
package com.norlanex.valiantlegion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
	static MyActivity launch() {
		return Robolectric.buildActivity(MyActivity.class).setup().get();
	}

	static void runAsyncTasks() throws InterruptedException {
		// SERIAL_EXECUTOR runs tasks one at a time in order. Once this latch task runs, every task
		// queued before it has finished. Idling the main looper afterwards runs their
		// onPostExecute.
		CountDownLatch latch = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
		latch.await();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstLaunchRegistersAndALaterOneMarksTheIdOnTheServerOnce() throws Exception {
		// The first launch sees no ID yet. The second launch reads the one the GCMRegistrar stub
		// issued, shaped "<sender>:<uuid>".
		assertEquals("", launch().GetRegistrationID());
		ActivityController<MyActivity> second = Robolectric.buildActivity(MyActivity.class).setup();
		String id = second.get().GetRegistrationID();
		assertTrue(id, id.startsWith(Consts.SENDER_ID + ":"));
		runAsyncTasks();
		// Once the background work is done, the stub's registered-on-server flag is set.
		assertTrue(GCMRegistrar.isRegisteredOnServer(second.get()));
		// A third launch, with the flag already set, must not mark the ID again, so the log count
		// below stays at 1.
		launch();
		runAsyncTasks();
		List<ShadowLog.LogItem> marked = ShadowLog.getLogsForTag("GCM");
		assertEquals(1, marked.stream().filter(item -> item.msg.equals("RegisteredOnServer regId=" + id)).count());
	}

	@Test
	public void clipboardTextIsSetAndReadBack() {
		MyActivity activity = launch();
		// An empty clipboard reads as an empty string.
		assertEquals("", activity.GetClipboard());
		activity.SetClipboard("hello");
		// Runs any work posted to the main thread before reading the text back.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hello", activity.GetClipboard());
	}

	@Test
	public void schemeIsTheLastSegmentOfThePackage() {
		// For example, the package com.norlanex.valiantlegion gives valiantlegion.
		assertEquals("valiantlegion", launch().GetScheme());
	}

	@Test
	public void backIsIgnoredAndTeardownDisposesBilling() throws Exception {
		ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
		controller.get().onBackPressed();
		// Back is ignored, so the activity does not start finishing.
		assertFalse(controller.get().isFinishing());
		// destroy runs the teardown. The private billingHelper field is then read by reflection
		// and must be null.
		controller.pause().stop().destroy();
		java.lang.reflect.Field billingHelper = MyActivity.class.getDeclaredField("billingHelper");
		billingHelper.setAccessible(true);
		assertNull(billingHelper.get(controller.get()));
	}
}
