/*
 * Checks Utilities.IsAppOnForeground against process lists set on Robolectric's shadow
 * ActivityManager. A foreground process whose name only starts with the package does not count.
 * Neither does a process with the exact package name at service importance. The exact name at
 * foreground importance does count.
 */
package com.norlanex.valiantlegion;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	private static RunningAppProcessInfo process(String name, int importance) {
		// The constructor takes no importance, so it is set afterwards. Each process gets pid 1
		// and its own name as its only package.
		RunningAppProcessInfo info = new RunningAppProcessInfo(name, 1, new String[] {name});
		info.importance = importance;
		return info;
	}

	@Test
	public void onlyAForegroundProcessNamedLikeThePackageCounts() {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setProcesses(Arrays.asList(
				process("com.norlanex.valiantlegion:remote", IMPORTANCE_FOREGROUND),
				process("com.norlanex.valiantlegion", IMPORTANCE_SERVICE)));
		// ":remote" is foreground but its name differs, and the exact-name process is only at
		// service importance, so the result is false.
		assertFalse(Utilities.IsAppOnForeground(context));
		shadowOf(activityManager).setProcesses(Arrays.asList(process("com.norlanex.valiantlegion", IMPORTANCE_FOREGROUND)));
		assertTrue(Utilities.IsAppOnForeground(context));
	}
}
