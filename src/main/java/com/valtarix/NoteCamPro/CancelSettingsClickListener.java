/*
 * Cancel button of the PhotoSaver dialog. It clears the preview's captureRequested flag, then
 * cancels the dialog so that its cancel listener fires.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class CancelSettingsClickListener implements View.OnClickListener {
	final PhotoSaver dialog;

	CancelSettingsClickListener(PhotoSaver paramPhotoSaver) {
		this.dialog = paramPhotoSaver;
	}

	public final void onClick(View paramView) {
		this.dialog.cameraPreview.captureRequested = false;
		this.dialog.dialog.cancel();
	}
}
