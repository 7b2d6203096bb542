/*
 * Keeps a process-wide registry of activities in insertion order and offers queries and bulk
 * shutdown over it. Callers register with putActivity and unregister with removeActivity.
 * getTopValidActivityContext and killAllActivity walk the registry newest first, and
 * killAllActivity also empties it. The foreground, background and keyguard checks read this
 * process's importance from the running-process list. All state is held in static fields shared by
 * every caller.
 */
package com.samsung.android.authfw.common.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.UserHandle;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.UiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuthFwActivityManager {
	/**
	 * Insertion order is what the reversed views turn into newest first. Putting an existing key
	 * again replaces the value but keeps its first position.
	 */
	private static final LinkedHashMap<String, Activity> ACTIVITY_HASH_MAP = new LinkedHashMap<>();
	private static final String TAG = "AuthFwActivityManager";
	private static boolean sIsAppAuthenticated = false;
	private static boolean sIsLockedScreenForced = false;

	/**
	 * Construction always throws, so the class is used only through its static members.
	 */
	private AuthFwActivityManager() throws IllegalAccessException {
		throw new IllegalAccessException("Do not instantiate this");
	}

	/**
	 * Also true for the IMPORTANCE_EMPTY default that getAppImportance returns when this process
	 * is not found.
	 */
	private static boolean checkIfAppIsOnBackground() {
		boolean isOnBackground;

		int appImportance = getAppImportance();

		/* anything other than importance 100, 125 or 150 counts as background */
		isOnBackground =
				(appImportance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND ||
				!(appImportance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
				appImportance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE ||
				appImportance == 150));

		CommonLog.d(TAG, " checkIfAppIsOnBackground : " + isOnBackground);

		return isOnBackground;
	}

	public static List<Activity> getActivityList() {
		return new ArrayList<Activity>(ACTIVITY_HASH_MAP.values());
	}

	/**
	 * Returns the importance of the entry whose pid matches this process. It stays
	 * IMPORTANCE_EMPTY when the list is null or has no such entry.
	 */
	private static int getAppImportance() {
		int importance = RunningAppProcessInfo.IMPORTANCE_EMPTY;

		ActivityManager activityManager = (ActivityManager) AuthFwApp.getAppContext().
				getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> processInfoList =
				activityManager.getRunningAppProcesses();

		if (processInfoList != null) {
			int pid = android.os.Process.myPid();

			for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
				if (info.pid == pid) {
					importance = info.importance;

					break;
				}
			}
		}

		CommonLog.i(TAG, "user id = " + Binder.getCallingUserHandle() +
				", getAppImportance : " + importance);

		return importance;
	}

	public static boolean getIsAppAuthenticated() {
		return sIsAppAuthenticated;
	}

	/**
	 * Copies the entries into an array and reverses it in place through the Arrays.asList view, so
	 * the map itself is unchanged. For puts A, B, C the result is C, B, A.
	 */
	@SuppressWarnings("unchecked")
	private static Map.Entry<String, Activity>[] getReversedActivityEntryArray() {
		/* create a new array to reverse the activity content */
		Map.Entry<String, Activity>[] activityArray = ACTIVITY_HASH_MAP.entrySet().
				toArray(new Map.Entry[ACTIVITY_HASH_MAP.entrySet().size()]);

		Collections.reverse(Arrays.asList(activityArray));

		return activityArray;
	}

	private static List<Activity> getReversedActivityList() {
		List<Activity> activityList = getActivityList();

		Collections.reverse(activityList);

		return activityList;
	}

	/**
	 * Returns the most recently put activity that UiUtil does not report as invalid. Returns null
	 * when the map is empty or none qualifies. Invalid entries are logged and skipped but stay in
	 * the map.
	 */
	public static Activity getTopValidActivityContext() {
		/* create a new array to reverse the activity content */
		Map.Entry<String, Activity>[] activityArray = getReversedActivityEntryArray();
		CommonLog.i(TAG, "Activity map len => " + activityArray.length);

		for (Map.Entry<String, Activity> entry : activityArray) {
			/* return the topmost activity that is still valid */
			Activity activity = entry.getValue();

			if (!UiUtil.isActivityNotValid(activity)) {
				return activity;
			} else {
				CommonLog.i(TAG, "Activity map: " + entry.getKey() + " is not valid.");
			}
		}

		return null;
	}

	public static boolean isAppOnBackground() {
		boolean result = checkIfAppIsOnBackground();

		CommonLog.i(TAG, "isAppOnBackground : " + result);

		return result;
	}

	/**
	 * @return <code>true</code> if the app process has foreground importance,
	 * <code>false</code> otherwise.
	 */
	public static boolean isAppOnForeground() {
		int appImportance = getAppImportance();

		return appImportance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/**
	 * @return <code>true</code> if the keyguard restricts input while the app has foreground
	 * importance, or if the app importance is 150; <code>false</code> otherwise.
	 */
	public static boolean isAppUnderKeyguard() {
		KeyguardManager keyguardManager = (KeyguardManager) AuthFwApp.getAppContext().
					getSystemService(Context.KEYGUARD_SERVICE);

		@SuppressWarnings("deprecation")
		boolean isKeyguardScreenShown = keyguardManager.inKeyguardRestrictedInputMode();

		CommonLog.i(TAG, "isAppUnderKeyguard - isKeyguardScreenShown = " +
				isKeyguardScreenShown);

		int appImportanceState = getAppImportance();

		return (isKeyguardScreenShown &&
					appImportanceState == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) ||
				appImportanceState == 150;
	}

	public static void killAllActivity() {
		killAllActivity(false);
	}

	/**
	 * Finishes each valid registered activity newest first, either removing its task or finishing
	 * its affinity.
	 */
	private static void killAllActivity(boolean withTaskRemoval) {
		CommonLog.d(TAG, "killAllActivity : size = " + ACTIVITY_HASH_MAP.size());

		Activity finalStandingActivity = null;
		Map.Entry<String, Activity>[] activityEntryArray = getReversedActivityEntryArray();

		for (Map.Entry<String, Activity> activity : activityEntryArray) {
			finalStandingActivity = activity.getValue();
			CommonLog.d(TAG, "killAllActivity : name = " +
					finalStandingActivity.getClass().getSimpleName());

			if (UiUtil.isActivityNotValid(finalStandingActivity)) {
				CommonLog.d(TAG, "killAllActivity : The activity is not valid");
			} else {
				if (withTaskRemoval) {
					finalStandingActivity.finishAndRemoveTask();
				} else {
					// If finishAffinity throws IllegalStateException, only this one activity is
					// finished instead.
					try {
						finalStandingActivity.finishAffinity();
					} catch (java.lang.IllegalStateException e) {
						CommonLog.i(TAG, "killAllActivity : IllegalStateException - " +
								e.getMessage());
						finalStandingActivity.finish();
					}
				}
			}
		}

		// After the loop this holds the oldest entry, valid or not. For puts A, B, C it is A, and
		// A's task is sent to the back.
		if (finalStandingActivity != null) {
			CommonLog.i(TAG, "killAllActivity : isTaskRoot = " +
					finalStandingActivity.isTaskRoot());

			/* move the task of the last activity to the back */
			finalStandingActivity.moveTaskToBack(false);
		}

		// The map is emptied whatever happened to each activity, so a later removeActivity finds
		// it empty and returns false.
		ACTIVITY_HASH_MAP.clear();
	}

	public static void killAllActivityAndRemoveTask() {
		killAllActivity(true);
	}

	public static void putActivity(Activity activity) {
		// The key is the hashCode as a decimal string, so an activity with an equal hash code
		// replaces the earlier one.
		String hashCode = String.valueOf(activity.hashCode());
		ACTIVITY_HASH_MAP.put(String.valueOf(activity.hashCode()), activity);

		CommonLog.d(TAG, "putActivity : " + activity.getClass().getSimpleName() + " : " +
				hashCode + " / " + ACTIVITY_HASH_MAP.size());
	}

	public static boolean removeActivity(Activity activity) {
		// Returns false only for an empty map; otherwise it returns true even if this activity was
		// never registered.
		if (ACTIVITY_HASH_MAP.isEmpty()) {
			CommonLog.d(TAG, "removeActivity : null or empty");

			return false;
		}

		String hashCode = String.valueOf(activity.hashCode());
		ACTIVITY_HASH_MAP.remove(String.valueOf(activity.hashCode()));

		CommonLog.d(TAG, "removeActivity : " + activity.getClass().getSimpleName() + " : " +
				hashCode + " / " + ACTIVITY_HASH_MAP.size());

		return true;
	}

	public static void restartApplication() {
		CommonLog.i(TAG, "restartApplication");

		// Registered activities are finished and the registry cleared before a restart task is
		// built from the launch intent's component and started.
		killAllActivity();

		Context context = AuthFwApp.getAppContext();
		Intent intent = context.getPackageManager().
				getLaunchIntentForPackage(context.getPackageName());

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		context.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
	}

	/**
	 * Only stores the flag; within this class only getIsAppAuthenticated reads it.
	 */
	public static void setIsAppAuthenticated(boolean value) {
		sIsAppAuthenticated = value;
	}
}
