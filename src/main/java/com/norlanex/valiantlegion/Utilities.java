/*
 * Reports whether this app's process is in the foreground. It scans the running app processes for
 * one named exactly like the package with importance IMPORTANCE_FOREGROUND. A null process list
 * counts as not in the foreground.
 */
package com.norlanex.valiantlegion;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class Utilities {
	public static boolean IsAppOnForeground(Context context) {
		boolean isOnForeground = false;
		
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if(appProcesses == null){
			return false;
		}
		
		final String packageName = context.getPackageName();
		// The loop stops at the first match. A process with a suffixed name, such as a ":remote"
		// process, does not match.
		for(ActivityManager.RunningAppProcessInfo appProcess : appProcesses){
			if(appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(packageName)){
				isOnForeground = true;
				break;
			}
		}
		return isOnForeground;
	}
}
