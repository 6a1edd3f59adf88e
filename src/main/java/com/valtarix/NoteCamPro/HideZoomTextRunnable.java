/*
 * Keeps the activity it was built with and, each time run is called, takes that activity's zoom
 * label out of the layout.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

/**
 * Hides zoomText with GONE, so it gives up its layout space.
 */
final class HideZoomTextRunnable implements Runnable {
	/**
	 * The activity whose zoomText is changed; set once and read on every run.
	 */
	final MainActivity activity;

	HideZoomTextRunnable(MainActivity paramMainActivity) {
		this.activity = paramMainActivity;
	}

	public final void run() {
		this.activity.zoomText.setVisibility(View.GONE);
	}
}
