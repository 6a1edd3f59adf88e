package com.valtarix.NoteCamPro;

import android.view.View;

/**
 * Click handler that steps the flash button to the camera's next flash mode.
 */
final class SecondaryMenuClickListener implements View.OnClickListener {
	final MainActivity activity;

	SecondaryMenuClickListener(MainActivity paramMainActivity) {
		this.activity = paramMainActivity;
	}

	public final void onClick(View paramView) {
		MainActivity.cycleFlashMode(this.activity);
	}
}
