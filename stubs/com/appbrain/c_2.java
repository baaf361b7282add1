package com.appbrain;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AppBrain ad SDK, which no registry here serves: only the calls the settings
 * screen makes. It shows no ads; each call that would show one writes a line to the log.
 */
public class c_2 {
	private static final Ads ADS = new Ads();

	/** Starts the SDK: nothing to start here. */
	public static void b(Context context) {
	}

	public static Ads a() {
		return ADS;
	}

	public static class Ads {
		/** Would show the offer wall. */
		public void c(Context context) {
			Log.i("AppBrain", "offer wall");
		}

		/** Would show an interstitial ad. */
		public void b(Context context) {
			Log.i("AppBrain", "interstitial");
		}
	}
}
