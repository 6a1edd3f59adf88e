/*
 * Applies and saves the camera settings dialog's choices when OK is pressed. Picture size and
 * flash mode are pushed to the CameraPreview only when their spinner position differs from the
 * stored per-camera index. Sound, countdown and keep-countdown are always copied into
 * GlobalVariable. Everything is then written to the UserDefault preferences before the dialog is
 * dismissed.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class CameraSettingOkListener implements View.OnClickListener {
	final CameraSettingDialog owner;
	CameraSettingOkListener(CameraSettingDialog owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		// cameraId itself was already switched live by CameraSizeSelectedListener; here it is only
		// recorded as previousCameraId.
		if (owner.globalVariable.previousCameraId != owner.globalVariable.cameraId) {
			owner.globalVariable.previousCameraId = owner.globalVariable.cameraId;
		}
		// Indices are kept per camera, so cameraId picks the slot; setSaveFontSize is passed the
		// Size looked up through the index just stored.
		if (owner.globalVariable.pictureSizeIndices[owner.globalVariable.cameraId] != owner.sizeSpinner.getSelectedItemPosition()) {
			owner.globalVariable.pictureSizeIndices[owner.globalVariable.cameraId] = owner.sizeSpinner.getSelectedItemPosition();
			owner.controller.setPictureSize();
			owner.controller.setSaveFontSize(owner.globalVariable.pictureSizes[owner.globalVariable.pictureSizeIndices[owner.globalVariable.cameraId]]);
		}
		// Skipped when flashModes is null, because the spinner then holds only the placeholder
		// entry.
		if (owner.globalVariable.flashModes!=null && owner.globalVariable.flashModeIndices[owner.globalVariable.cameraId] != owner.flashModeSpinner.getSelectedItemPosition()) {
			owner.globalVariable.flashModeIndices[owner.globalVariable.cameraId] = owner.flashModeSpinner.getSelectedItemPosition();
			owner.controller.applyFlashMode();
		}
		owner.globalVariable.playShutterSound = owner.pictureSoundCheckBox.isChecked();
		// Position to milliseconds: 0 to 3 scale by 1000 (0 is off, 2 gives 2000), and 4 to 7 give
		// 5000 to 20000 to match the dialog's labels; any other position leaves countDownTimer
		// unchanged.
		int sort = owner.countDownSpinner.getSelectedItemPosition();
		if (sort <= 3) {
			owner.globalVariable.countDownTimer = sort * 1000;
		}
		else if (sort == 4) {
			owner.globalVariable.countDownTimer = 5000;
		}
		else if (sort == 5) {
			owner.globalVariable.countDownTimer = 10000;
		}
		else if (sort == 6) {
			owner.globalVariable.countDownTimer = 15000;
		}
		else if (sort == 7) {
			owner.globalVariable.countDownTimer = 20000;
		}
		owner.globalVariable.keepCountDownStatus = owner.keepCountDownCheckBox.isChecked();
		// All four per-camera slots are written each time, so both index arrays need at least four
		// elements; commit writes synchronously.
		final SharedPreferences settings = owner.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
		settings.edit()
					.putInt("Camera_ID_Spinner1", owner.globalVariable.cameraId)
					.putInt("Camera_SupportedSizes_Spinner1_cid0", owner.globalVariable.pictureSizeIndices[0])
					.putInt("Camera_SupportedSizes_Spinner1_cid1", owner.globalVariable.pictureSizeIndices[1])
					.putInt("Camera_SupportedSizes_Spinner1_cid2", owner.globalVariable.pictureSizeIndices[2])
					.putInt("Camera_SupportedSizes_Spinner1_cid3", owner.globalVariable.pictureSizeIndices[3])
					.putInt("Camera_SupportedFlashModes_Spinner1_cid0", owner.globalVariable.flashModeIndices[0])
					.putInt("Camera_SupportedFlashModes_Spinner1_cid1", owner.globalVariable.flashModeIndices[1])
					.putInt("Camera_SupportedFlashModes_Spinner1_cid2", owner.globalVariable.flashModeIndices[2])
					.putInt("Camera_SupportedFlashModes_Spinner1_cid3", owner.globalVariable.flashModeIndices[3])
				
					.putBoolean("KeepCountDownStatus", owner.globalVariable.keepCountDownStatus)
					.putBoolean("PictureSound_CheckBox1", owner.globalVariable.playShutterSound)
					.commit();
		// The countdown is persisted only while keep is checked; otherwise only the in-memory
		// value changes and any CountDownTimer stored earlier remains.
		if(owner.globalVariable.keepCountDownStatus) {
			settings.edit()
				.putInt("CountDownTimer", owner.globalVariable.countDownTimer)
				.commit();
		}
		// dismiss, unlike the cancel button's cancel, does not fire an OnCancelListener set on the
		// dialog.
		owner.dialog.dismiss();
		return;
	}
  }
