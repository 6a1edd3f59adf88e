/*
 * Keeps the activity it was built with and, each time run is called, makes that activity's focus
 * target invisible, with no other state.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

/**
 * Hides focusTarget with INVISIBLE, so it keeps its layout space.
 */
final class HideFocusTargetRunnable implements Runnable {
	/**
	 * The activity whose view is changed, fixed at construction; run reads its focusTarget field
	 * anew on each call.
	 */
	final MainActivity activity;

	HideFocusTargetRunnable(MainActivity paramMainActivity) {
		this.activity = paramMainActivity;
	}

	public final void run() {
		this.activity.focusTarget.setVisibility(View.INVISIBLE);
	}
}
