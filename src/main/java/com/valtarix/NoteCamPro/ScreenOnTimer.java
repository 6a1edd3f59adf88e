/*
 * Ten-minute timer that clears the window's keep-screen-on flag when it finishes, so the screen
 * can turn off again. Its ten-second ticks do nothing.
 */
package com.valtarix.NoteCamPro;

import android.os.CountDownTimer;
import android.view.WindowManager;

final class ScreenOnTimer extends CountDownTimer {
	final MainActivity activity;

	ScreenOnTimer(MainActivity paramMainActivity) {
		super(600000L, 10000L);
		this.activity = paramMainActivity;
	}

	public final void onFinish() {
		this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public final void onTick(long paramLong) {
	}
}
