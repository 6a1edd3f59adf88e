package com.valtarix.NoteCamPro;

import android.content.DialogInterface;

final class PreviewCancelListener implements DialogInterface.OnCancelListener {
	final MainActivity activity;

	PreviewCancelListener(MainActivity paramMainActivity) {
		this.activity = paramMainActivity;
	}

	/**
	 * Re-reads the orientation only if it changed while the dialog was up. The listener runs only
	 * while screenOrientationMode is 0.
	 */
	public final void onCancel(DialogInterface paramDialogInterface) {
		if (this.activity.app.previousOrientationMode != this.activity.app.screenOrientationMode) {
			this.activity.cameraPreview.getWindowOrientation();
			if (this.activity.orientationListener.canDetectOrientation())
				if (this.activity.app.screenOrientationMode == 0)
					this.activity.orientationListener.enable();
				else
					this.activity.orientationListener.disable();
		}
		// Restarts the preview and marks the dialog closed so orientation handling resumes.
		this.activity.cameraPreview.camera.startPreview();
		this.activity.refreshFlashButton();
		this.activity.dialogController.closed = false;
	}
}
