/*
 * Runs the self-timer before a capture. Each one-second tick shows the whole seconds left, and at
 * the end the countdown text is hidden and, unless the activity is paused, a photo is taken.
 * Preview modes 0 and 2 send the picture to a PreviewPanel and all other modes to a PhotoSaver.
 * Each path builds its dialog and controller only when they are missing, and it nulls the other
 * pair when it does. The shutter becomes clickable again in every case, paused or not.
 */
package com.valtarix.NoteCamPro;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;

final class CaptureCountdownTimer extends CountDownTimer {
	final MainActivity activity;

	CaptureCountdownTimer(MainActivity paramMainActivity, long paramLong) {
		super(paramLong, 1000L);
		this.activity = paramMainActivity;
	}

	public final void onFinish() {
		this.activity.countdownText.setVisibility(View.GONE);
		if (!this.activity.paused)
			if ((this.activity.app.previewMode == 0) || (this.activity.app.previewMode == 2)) {
				if ((this.activity.previewDialog == null) || (this.activity.shotModeController == null)) {
					this.activity.previewDialog = new Dialog(this.activity);
					this.activity.shotModeController = new PreviewPanel(this.activity.previewDialog, this.activity.getApplicationContext(), this.activity.surfaceView, this.activity.cameraPreview, this.activity);
					this.activity.secondaryDialog = null;
					this.activity.otherModeController = null;
				}
				this.activity.cameraPreview.takePhoto(this.activity.surfaceView, this.activity.shotModeController, this.activity.thumbnailButton);
			} else {
				if ((this.activity.secondaryDialog == null) || (this.activity.otherModeController == null)) {
					this.activity.previewDialog = null;
					this.activity.shotModeController = null;
					this.activity.secondaryDialog = new Dialog(this.activity);
					this.activity.otherModeController = new PhotoSaver(this.activity.secondaryDialog, this.activity.getApplicationContext(), this.activity.surfaceView, this.activity.cameraPreview, this.activity);
				}
				this.activity.cameraPreview.takePhoto(this.activity.surfaceView, this.activity.otherModeController, this.activity.thumbnailButton);
			}
		this.activity.shutterButton.setClickable(true);
	}

	public final void onTick(long paramLong) {
		// The value is the milliseconds left, and integer division rounds down, so 2999 shows 2.
		this.activity.countdownText.setText(String.valueOf(paramLong / 1000L));
	}
}
