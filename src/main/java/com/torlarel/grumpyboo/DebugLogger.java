package com.torlarel.grumpyboo;

import android.util.Log;

/**
 * Writes debug messages to Android's log under one tag.
 */
public class DebugLogger {
	private static final String TAG = "GrumpyBoo";
	private static DebugLogger instance;

	public static DebugLogger getInstance() {
		if (instance == null) {
			instance = new DebugLogger();
		}
		return instance;
	}

	public void log(String message) {
		Log.d(TAG, message);
	}
}
