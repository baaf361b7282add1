package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the StartApp ad SDK's ad, which no registry here serves: it shows no ads; the call
 * that would show one writes a line to the log.
 */
public class StartAppAd {
	public StartAppAd(Context context) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/** Would show an interstitial ad. */
	public void onBackPressed() {
		Log.i("StartApp", "interstitial");
	}
}
