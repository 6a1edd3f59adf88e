/*
 * Click handler that calls the activity's switchCamera on every click, whatever view was clicked.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
	final MainActivity activity;

	MenuClickListener(MainActivity paramMainActivity) {
		this.activity = paramMainActivity;
	}

	public final void onClick(View paramView) {
		this.activity.switchCamera();
	}
}
