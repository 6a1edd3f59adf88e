/*
 * Click handler for the camera settings dialog's cancel button; it cancels the owner's dialog and
 * saves nothing.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class CameraSettingCancelListener implements View.OnClickListener {
	final CameraSettingDialog owner;
	CameraSettingCancelListener(CameraSettingDialog owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		owner.dialog.cancel();
		return;
	}
}
