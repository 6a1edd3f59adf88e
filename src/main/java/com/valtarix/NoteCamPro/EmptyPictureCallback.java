/*
 * Camera picture callback whose handler does nothing, so any image data delivered to it is
 * discarded.
 */
package com.valtarix.NoteCamPro;

import android.hardware.Camera;

final class EmptyPictureCallback implements Camera.PictureCallback {
	final CameraPreview preview;

	EmptyPictureCallback(CameraPreview paramCameraPreview) {
		this.preview = paramCameraPreview;
	}

	public final void onPictureTaken(byte[] paramArrayOfByte, Camera paramCamera) {
	}
}
