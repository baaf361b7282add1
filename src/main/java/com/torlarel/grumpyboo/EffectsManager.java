package com.torlarel.grumpyboo;

import android.os.Handler;
import android.os.Looper;

/**
 * Owns the main-thread handler that runs the wallpaper's effect frames (fireflies, leaves, ghost,
 * lights, snow).
 */
public class EffectsManager {
	private static EffectsManager instance;
	final Handler handler = new Handler(Looper.getMainLooper());

	public static EffectsManager getInstance() {
		if (instance == null) {
			instance = new EffectsManager();
		}
		return instance;
	}

	/** Drops every pending effect frame. */
	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
