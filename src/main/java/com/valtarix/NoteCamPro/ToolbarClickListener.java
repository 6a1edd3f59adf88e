/*
 * Click handler that starts the activity's countdown capture on every click, whatever view was
 * clicked.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class ToolbarClickListener implements View.OnClickListener {
	final MainActivity activity;

	ToolbarClickListener(MainActivity paramMainActivity) {
		this.activity = paramMainActivity;
	}

	public final void onClick(View paramView) {
		this.activity.startCountdownCapture();
	}
}
