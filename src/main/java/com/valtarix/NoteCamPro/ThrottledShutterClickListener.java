/*
 * Shutter click handler that opens the settings dialog at most once per second, and only while the
 * shutter button is clickable.
 */
package com.valtarix.NoteCamPro;

import android.os.SystemClock;
import android.view.View;

final class ThrottledShutterClickListener implements View.OnClickListener {
	final MainActivity activity;

	ThrottledShutterClickListener(MainActivity paramMainActivity) {
		this.activity = paramMainActivity;
	}

	public final void onClick(View paramView) {
		// Ignored clicks leave lastClickTime unchanged.
		if ((SystemClock.elapsedRealtime() - this.activity.lastClickTime > 1000L) && (this.activity.shutterButton.isClickable())) {
			this.activity.lastClickTime = SystemClock.elapsedRealtime();
			this.activity.dialogController.showSettingsDialog();
		}
	}
}
