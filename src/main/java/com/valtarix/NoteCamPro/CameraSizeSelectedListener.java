/*
 * Reacts to a camera choice in the camera settings dialog by switching cameras at once, before OK
 * or cancel is pressed. When the selected position differs from globalVariable.cameraId, it
 * updates cameraId and asks CameraPreview to reopen the camera. It then rebuilds the size and
 * flash spinners from the values GlobalVariable holds afterwards, restores that camera's saved
 * indices and sets up zoom. Selecting the current camera does nothing.
 */
package com.valtarix.NoteCamPro;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

final class CameraSizeSelectedListener implements AdapterView.OnItemSelectedListener {
	final CameraSettingDialog owner;
	CameraSizeSelectedListener(CameraSettingDialog owner) {
		this.owner = owner;
	}

	/**
	 * The pos argument is not used; the camera ID spinner's own position is read instead.
	 */
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (owner.globalVariable.cameraId != owner.cameraIdSpinner.getSelectedItemPosition()) {
			// cameraId is written before reopenCamera so that the per-camera index lookups below
			// use the new camera's slot.
			owner.globalVariable.cameraId = owner.cameraIdSpinner.getSelectedItemPosition();
			owner.controller.reopenCamera();
			// Same labelling rules as the dialog constructor, so a change to one copy needs the
			// other. For example, 640x480 = 307200 pixels passes the lower bound and gets [4:3] if
			// it is under maxPixelCount.
			String strings[] = new String[owner.globalVariable.pictureSizes.length];
			for(int i=0;i<owner.globalVariable.pictureSizes.length;i++) {
				strings[i] = owner.globalVariable.pictureSizes[i].width + "x" + owner.globalVariable.pictureSizes[i].height;
				if (owner.globalVariable.pictureSizes[i].width * owner.globalVariable.pictureSizes[i].height > owner.globalVariable.maxPixelCount)
				{
					// 推奨されない設定(指定解像度が大きすぎる)
					strings[i] += " ("+owner.resources.getString(R.string.Setting_non_recommended)+")";
				}
				else if(owner.globalVariable.pictureSizes[i].width * owner.globalVariable.pictureSizes[i].height < 289920) {
					// 推奨されない設定(指定解像度が小さすぎる)
					strings[i] += " ("+owner.resources.getString(R.string.Setting_non_recommended)+")";
				}
				else if (owner.globalVariable.pictureSizes[i].width * 3 == owner.globalVariable.pictureSizes[i].height * 4 || owner.globalVariable.pictureSizes[i].width * 4 == owner.globalVariable.pictureSizes[i].height * 3) {
					strings[i] += " [4:3]";
				}
				else if (owner.globalVariable.pictureSizes[i].width * 9 == owner.globalVariable.pictureSizes[i].height * 16 || owner.globalVariable.pictureSizes[i].width * 16 == owner.globalVariable.pictureSizes[i].height * 9) {
					strings[i] += " [16:9]";
				}
			}
			// A fresh adapter replaces the old one because the new camera's size list can differ
			// in length and content.
			ArrayAdapter<String> sizeAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_item, strings);
			sizeAdapter.setDropDownViewResource(R.layout.spinner_item);
			owner.sizeSpinner.setAdapter(sizeAdapter);
			// Restores the index saved for this camera; it must be a valid position in the new
			// list.
			owner.sizeSpinner.setSelection(owner.globalVariable.pictureSizeIndices[owner.globalVariable.cameraId]);
			String flashstrings[];
			// Same null handling as the constructor: no modes means one disabled placeholder
			// entry.
			if (owner.globalVariable.flashModes != null) {
				flashstrings = new String[owner.globalVariable.flashModes.length];
				for(int i=0;i<owner.globalVariable.flashModes.length;i++) {
					if (owner.globalVariable.flashModes[i].equals("off")) {
						flashstrings[i] = owner.resources.getString(R.string.Setting_SupportedFlashModes_OFF);
					}
					else if (owner.globalVariable.flashModes[i].equals("auto")) {
						flashstrings[i] = owner.resources.getString(R.string.Setting_SupportedFlashModes_AUTO);
					}
					else if (owner.globalVariable.flashModes[i].equals("on")) {
						flashstrings[i] = owner.resources.getString(R.string.Setting_SupportedFlashModes_ON);
					}
					else if (owner.globalVariable.flashModes[i].equals("torch")) {
						flashstrings[i] = owner.resources.getString(R.string.Setting_SupportedFlashModes_TORCH);
					}
					else if (owner.globalVariable.flashModes[i].equals("red-eye")) {
						flashstrings[i] = owner.resources.getString(R.string.Setting_SupportedFlashModes_REDEYE);
					}
				}
				owner.flashModeSpinner.setEnabled(true);
			}
			else {
				flashstrings = new String[]{owner.resources.getString(R.string.Setting_SupportedFlashModes_NoFlash)};
				owner.flashModeSpinner.setEnabled(false);
			}
			ArrayAdapter<String> flashAdapter = new ArrayAdapter<String>(view.getContext(), R.layout.spinner_item, flashstrings);
			flashAdapter.setDropDownViewResource(R.layout.spinner_item);
			owner.flashModeSpinner.setAdapter(flashAdapter);
			// Restores the saved flash index for the new camera, matching the positions of
			// flashstrings.
			owner.flashModeSpinner.setSelection(owner.globalVariable.flashModeIndices[owner.globalVariable.cameraId]);
			// Runs only on a camera change, after the reopen and the spinner rebuild.
			owner.controller.setupZoom();
		}
	}

	/**
	 * A cleared selection leaves the current camera as it is.
	 */
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
