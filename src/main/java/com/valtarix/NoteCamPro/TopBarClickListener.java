/*
 * Click handler that calls the activity's exitApp on each click, regardless of the clicked view.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class TopBarClickListener implements View.OnClickListener {
	final MainActivity activity;

	TopBarClickListener(MainActivity paramMainActivity) {
		this.activity = paramMainActivity;
	}

	public final void onClick(View paramView) {
		this.activity.exitApp();
	}
}
