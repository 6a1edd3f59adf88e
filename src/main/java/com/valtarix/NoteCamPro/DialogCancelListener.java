package com.valtarix.NoteCamPro;

import android.content.DialogInterface;

/**
 * Runs when a settings dialog is cancelled, whether by back or outside touch or by a Cancel button
 * calling cancel(). It acts only for the camera dialog.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final SettingsItemClickListener parent;

	private final int position;

	DialogCancelListener(final SettingsItemClickListener parent, final int argPosition) {
		this.parent = parent;
		this.position = argPosition;
	}

	@Override
	public final void onCancel(final DialogInterface dialogInterface) {
		// The camera dialog may already have switched cameras live. Cancelling puts back the id
		// saved in previousCameraId when that dialog opened, reopens that camera and restarts the
		// preview, only if the id actually changed.
		if (this.position == 2) {
			if (this.parent.owner.app.cameraId != this.parent.owner.app.previousCameraId) {
				this.parent.owner.app.cameraId = this.parent.owner.app.previousCameraId;
				this.parent.owner.cameraPreview.reopenCamera();
				this.parent.owner.cameraPreview.restartPreview();
			}
		}
	}
}
