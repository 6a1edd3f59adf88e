/*
 * Receives the image bytes of a captured picture. In preview modes 0 and 2 it hands them to the
 * preview panel, and in other modes to the full preview. It then points the camera back at the
 * surface holder and restarts the preview.
 */
package com.valtarix.NoteCamPro;

import android.hardware.Camera;
import android.widget.Toast;

import java.io.IOException;

final class SavePictureCallback implements Camera.PictureCallback {
	final CameraPreview preview;

	SavePictureCallback(CameraPreview paramCameraPreview) {
		this.preview = paramCameraPreview;
	}

	public final void onPictureTaken(byte[] paramArrayOfByte, Camera paramCamera) {
		try {
			if ((this.preview.app.previewMode == 0) || (this.preview.app.previewMode == 2))
				this.preview.previewPanel.setPhoto(paramArrayOfByte, this.preview.shutterButton);
			else
				this.preview.fullPreview.savePhoto(paramArrayOfByte, this.preview.shutterButton);
		} catch (IOException localIOException) {
			// A failed save shows a storage error toast and still falls through to the preview
			// restart below.
			Toast.makeText(this.preview.getContext(), this.preview.resources.getString(R.string.ErrorMsg_StorageFile), Toast.LENGTH_LONG).show();
		}
		try {
			this.preview.camera.setPreviewDisplay(this.preview.surfaceHolder);
			this.preview.camera.startPreview();
		} catch (IOException localIOException1) {
		}
	}
}
