/*
 * Launches the app's launcher activity, resolved from the manifest. It then runs each
 * semicolon-separated entry of the calls property in order, by reflection on the current activity,
 * and prints each call with its result. If a link property is given, it opens the link last and
 * prints the stored ExecParameter and the next activity started. The log goes to standard output,
 * so Unity messages appear between the calls.
 */
package com.norlanex.valiantlegion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test; surefire runs it only by name, see README): Robolectric is Android and
 * launches the app from its manifest; this plays Unity's part, calling MyActivity's public
 * methods by name as the game's scripts do. -Dcalls="Method arg ...;..." ("restart" starts the
 * app anew), -Dlink=a link to open.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<? extends Activity> app = launch(launcher);
		// An empty property yields one empty call, which is skipped. For example,
		// -Dcalls="SetClipboard hi;GetClipboard" runs SetClipboard("hi") and then GetClipboard().
		for (String call : System.getProperty("calls", "").split(";")) {
			// Splitting on single spaces means an argument cannot contain a space, and a double
			// space yields an empty argument.
			String[] words = call.trim().split(" ");
			if (words[0].equals("restart")) {
				// The old activity goes through pause, stop and destroy before a fresh one is
				// launched from the same launcher intent.
				app.pause().stop().destroy();
				app = launch(launcher);
			} else if (!words[0].isEmpty()) {
				Method method = find(app.get(), words);
				Object[] args = new Object[words.length - 1];
				for (int i = 0; i < args.length; i++) {
					// Only int and String parameters are handled. For example, "requestBilling gem
					// 1001" passes "gem" and 1001. A word that is not a number throws when the
					// parameter is int, and any other parameter type fails in invoke.
					args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(words[i + 1]) : words[i + 1];
				}
				Object result = method.invoke(app.get(), args);
				// Drains the main looper so work the call posted, such as a Unity message, is
				// logged before the call line is printed.
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println(call.trim() + (method.getReturnType() == void.class ? "" : " -> \"" + result + "\""));
			}
		}
		String link = System.getProperty("link");
		if (link != null) {
			ActivityController<? extends Activity> receiver = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			// Advances the clock 10 ms, enough for the receiver's delayed start of the next
			// activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			System.out.println("ExecParameter: " + context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("ExecParameter", null));
			System.out.println("started next: " + shadowOf(receiver.get()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
		String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// The intent is passed to the controller, so the built activity sees it as its own intent.
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
	}

	/**
	 * Searches public methods, inherited ones included, and matches on name and argument count
	 * only. If two overloads share a name and count, whichever getMethods lists first wins, and
	 * that order is unspecified.
	 */
	private static Method find(Object target, String[] words) throws NoSuchMethodException {
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
				return method;
			}
		}
		throw new NoSuchMethodException(words[0]);
	}
}
