package com.valtarix.NoteCamPro;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the editor for one row of the settings list, picked by row position, and fills it from the
 * current globals before showing it.
 */
final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
	final SettingDialog owner;

	SettingsItemClickListener(final SettingDialog settingDialog) {
		this.owner = settingDialog;
	}

	/**
	 * Each click builds a new Dialog. Positions outside 0–9 build one but never show it.
	 */
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final Dialog dialog = new Dialog(this.owner.activity);
		// The cancel listener receives the row position so that onCancel can tell the camera
		// dialog from the others.
		dialog.setOnCancelListener(new DialogCancelListener(this, position));

		switch (position) {
		case 0:
			// The helper object only wires views. Each case below then copies the stored values
			// into them, so the dialog always opens with the saved state.
			final PhotoSettingDialog settingPhotoDialog = new PhotoSettingDialog(dialog, this.owner.context, this.owner.activity, this.owner.cameraPreview);
			settingPhotoDialog.dateCheckBox.setChecked(settingPhotoDialog.globals.stampDate);
			settingPhotoDialog.timeCheckBox.setChecked(settingPhotoDialog.globals.stampTime);
			settingPhotoDialog.locationCheckBox.setChecked(settingPhotoDialog.globals.stampLocation);
			settingPhotoDialog.addressCheckBox.setChecked(settingPhotoDialog.globals.stampAddress);
			settingPhotoDialog.altitudeCheckBox.setChecked(settingPhotoDialog.globals.stampAltitude);
			settingPhotoDialog.noteCheckBox.setChecked(settingPhotoDialog.globals.stampNote);
			settingPhotoDialog.compassCheckBox.setChecked(settingPhotoDialog.globals.stampCompass);
			settingPhotoDialog.layoutSpinner.setSelection(settingPhotoDialog.globals.photoLayoutIndex);
			// Picture size is stored per camera, so the array is indexed by the active cameraId.
			settingPhotoDialog.pictureSizeSpinner.setSelection(settingPhotoDialog.globals.pictureSizeIndex[settingPhotoDialog.globals.cameraId]);
			settingPhotoDialog.dialog.show();
			break;
		case 1:
			// This dialog gets both the standard and full dialog and preview objects so it can
			// switch between them.
			final PreviewSettingDialog settingPreviewDialog = new PreviewSettingDialog(dialog, this.owner.context, this.owner.activity, this.owner.geotagSettings,
					this.owner.cameraPreview, this.owner.standardDialog, this.owner.fullDialog, this.owner.standardPreview, this.owner.fullPreview);
			// Only the first entry of noteTexts is shown for editing.
			settingPreviewDialog.noteText.setText(settingPreviewDialog.globals.noteTexts[0]);
			// previewMode 0 is standard and 1 is full. Any other value checks the quick button.
			if (settingPreviewDialog.globals.previewMode == 0) {
				settingPreviewDialog.previewModeGroup.check(R.id.Dlg_PreviewMode_Standard_RadioButton);
			} else if (settingPreviewDialog.globals.previewMode == 1) {
				settingPreviewDialog.previewModeGroup.check(R.id.Dlg_PreviewMode_Full_RadioButton);
			} else {
				settingPreviewDialog.previewModeGroup.check(R.id.Dlg_PreviewMode_Quick_RadioButton);
			}
			settingPreviewDialog.dialog.show();
			break;
		case 2:
			final CameraSettingDialog settingCameraDialog = new CameraSettingDialog(dialog, this.owner.context, this.owner.activity, this.owner.cameraPreview);
			// remember the current camera so that cancelling can restore it
			settingCameraDialog.globals.previewQuality = settingCameraDialog.globals.cameraId;
			// Camera spinner positions are used as camera ids, so the spinner order must match the
			// id order.
			settingCameraDialog.cameraSpinner.setSelection(settingCameraDialog.globals.cameraId);
			// Picture and preview sizes are kept per camera, indexed by the current cameraId.
			settingCameraDialog.pictureSizeSpinner.setSelection(settingCameraDialog.globals.pictureSizeIndex[settingCameraDialog.globals.cameraId]);
			settingCameraDialog.previewSizeSpinner.setSelection(settingCameraDialog.globals.previewSizeIndex[settingCameraDialog.globals.cameraId]);
			settingCameraDialog.shutterSoundCheckBox.setChecked(settingCameraDialog.globals.shutterSound);
			// The timer spinner has 8 positions: 0, 1, 2 and 3 seconds at positions 0–3, then 5,
			// 10, 15 and 20 seconds at positions 4–7. For example, 10000 ms gives 10 s and
			// position 5. Any other whole-second value, such as 4 or 30 s, falls back to position
			// 0.
			final int timerSeconds = settingCameraDialog.globals.selfTimerMillis / 1000;
			if (timerSeconds <= 3) {
				settingCameraDialog.timerSpinner.setSelection(timerSeconds);
			} else if (timerSeconds == 5) {
				settingCameraDialog.timerSpinner.setSelection(4);
			} else if (timerSeconds == 10) {
				settingCameraDialog.timerSpinner.setSelection(5);
			} else if (timerSeconds == 15) {
				settingCameraDialog.timerSpinner.setSelection(6);
			} else if (timerSeconds == 20) {
				settingCameraDialog.timerSpinner.setSelection(7);
			} else {
				settingCameraDialog.timerSpinner.setSelection(0);
			}
			settingCameraDialog.burstModeCheckBox.setChecked(settingCameraDialog.globals.burstMode);
			settingCameraDialog.dialog.show();
			break;
		case 3:
			final StorageSettingsDialog storageDialog = new StorageSettingsDialog(dialog, this.owner.context, this.owner.activity);
			storageDialog.saveOriginalCheckBox.setChecked(storageDialog.globals.saveOriginalPhoto);
			storageDialog.saveStampedCheckBox.setChecked(storageDialog.globals.saveStampedPhoto);
			storageDialog.exifGpsCheckBox.setChecked(storageDialog.globals.writeExifGps);
			storageDialog.exifDateCheckBox.setChecked(storageDialog.globals.writeExifDate);
			storageDialog.galleryCheckBox.setChecked(storageDialog.globals.addToGallery);
			storageDialog.dateSubfolderCheckBox.setChecked(storageDialog.globals.useDateSubfolder);
			storageDialog.noteFileNameCheckBox.setChecked(storageDialog.globals.noteInFileName);
			storageDialog.dateFileNameCheckBox.setChecked(storageDialog.globals.dateInFileName);
			storageDialog.timeFileNameCheckBox.setChecked(storageDialog.globals.timeInFileName);
			storageDialog.counterFileNameCheckBox.setChecked(storageDialog.globals.counterInFileName);
			// folderPath is filled only when still null. It comes from globals.fontName first,
			// otherwise from <external storage>/DCIM/NoteCam.
			if (storageDialog.folderPath == null) {
				if (storageDialog.globals.fontName != null) {
					storageDialog.folderPath = storageDialog.globals.fontName;
				} else {
					storageDialog.folderPath = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam";
				}
			}
			// String.valueOf adds the trailing "/" to the label only. folderPath itself keeps no
			// slash.
			storageDialog.folderText.setText(String.valueOf(storageDialog.folderPath) + "/");
			storageDialog.dialog.show();
			break;
		case 4:
			final TextSettingDialog settingTextDialog = new TextSettingDialog(dialog, this.owner.context, this.owner.activity, this.owner.geotagSettings);
			settingTextDialog.textColorSpinner.setSelection(settingTextDialog.globals.textColorIndex);
			settingTextDialog.textBackgroundSpinner.setSelection(settingTextDialog.globals.textBackgroundIndex);
			settingTextDialog.textStyleSpinner.setSelection(settingTextDialog.globals.textStyleIndex);
			settingTextDialog.textFontFamilySpinner.setSelection(settingTextDialog.globals.textFontFamilyIndex);
			settingTextDialog.textSizeSpinner.setSelection(settingTextDialog.globals.textSizeIndex);
			settingTextDialog.textLocationSpinner.setSelection(settingTextDialog.globals.textLocationIndex);
			settingTextDialog.textAlignmentSpinner.setSelection(settingTextDialog.globals.textAlignmentIndex);
			settingTextDialog.textTransparencySpinner.setSelection(settingTextDialog.globals.textTransparencyIndex);
			settingTextDialog.textMarginSpinner.setSelection(settingTextDialog.globals.textMarginIndex);
			settingTextDialog.textOrderSpinner.setSelection(settingTextDialog.globals.textOrderIndex);
			settingTextDialog.dialog.show();
			break;
		case 5:
			final WatermarkDialog settingWatermarkDialog = new WatermarkDialog(dialog, this.owner.context, this.owner.activity, this.owner.geotagSettings);
			// The watermark settings are kept in globals fields whose names differ from their use.
			// The type is in shadowColorIndex, transparency in imageQuality, location in
			// jpegQuality, colour in dateFormat, style in timeFormat, font family in gpsFormat and
			// size in unitType. WatermarkOkListener writes the same mapping back.
			settingWatermarkDialog.typeSpinner.setSelection(settingWatermarkDialog.globals.shadowColorIndex);
			settingWatermarkDialog.transparencySpinner.setSelection(settingWatermarkDialog.globals.imageQuality);
			settingWatermarkDialog.locationSpinner.setSelection(settingWatermarkDialog.globals.jpegQuality);
			settingWatermarkDialog.contentEdit.setText(settingWatermarkDialog.globals.watermarkText);
			settingWatermarkDialog.colorSpinner.setSelection(settingWatermarkDialog.globals.dateFormat);
			settingWatermarkDialog.styleSpinner.setSelection(settingWatermarkDialog.globals.timeFormat);
			settingWatermarkDialog.fontFamilySpinner.setSelection(settingWatermarkDialog.globals.gpsFormat);
			settingWatermarkDialog.sizeSpinner.setSelection(settingWatermarkDialog.globals.unitType);
			// These three branches match WatermarkTypeListener, so the enabled state is right when
			// the dialog first appears. Keep the two in step.
			if (settingWatermarkDialog.globals.shadowColorIndex == 0) { // no watermark
				settingWatermarkDialog.contentEdit.setEnabled(false);
				settingWatermarkDialog.colorSpinner.setEnabled(false);
				settingWatermarkDialog.styleSpinner.setEnabled(false);
				settingWatermarkDialog.fontFamilySpinner.setEnabled(false);
				settingWatermarkDialog.sizeSpinner.setEnabled(false);
				settingWatermarkDialog.commentView.setText("");
			} else if (settingWatermarkDialog.globals.shadowColorIndex == 1) { // text
				settingWatermarkDialog.contentEdit.setEnabled(true);
				settingWatermarkDialog.colorSpinner.setEnabled(true);
				settingWatermarkDialog.styleSpinner.setEnabled(true);
				settingWatermarkDialog.fontFamilySpinner.setEnabled(true);
				settingWatermarkDialog.sizeSpinner.setEnabled(true);
				settingWatermarkDialog.commentView.setText(settingWatermarkDialog.resources.getString(R.string.Setting_Watermark_Type_Comment_Text));
			} else { // graphics
				settingWatermarkDialog.contentEdit.setEnabled(false);
				settingWatermarkDialog.colorSpinner.setEnabled(false);
				settingWatermarkDialog.styleSpinner.setEnabled(false);
				settingWatermarkDialog.fontFamilySpinner.setEnabled(false);
				settingWatermarkDialog.sizeSpinner.setEnabled(false);
				// The graphics hint shows the file path built from globals.fontName plus
				// "/watermark.png".
				settingWatermarkDialog.commentView.setText(
						settingWatermarkDialog.resources.getString(R.string.Setting_Watermark_Type_Comment_Graphics1) + " (" + settingWatermarkDialog.globals.fontName + "/watermark.png)\n"
								+ settingWatermarkDialog.resources.getString(R.string.Setting_Watermark_Type_Comment_Graphics2));
			}
			settingWatermarkDialog.dialog.show();
			break;
		case 6:
			final OrientationSettingDialog settingOrientationDialog = new OrientationSettingDialog(dialog, this.owner.context, this.owner.activity, this.owner.cameraPreview);
			settingOrientationDialog.orientationSpinner.setSelection(settingOrientationDialog.globals.orientationMode);
			// The mode shown at open time is kept in previousOrientationMode, separately from any
			// change made in the dialog.
			settingOrientationDialog.globals.previousOrientationMode = settingOrientationDialog.globals.orientationMode;
			settingOrientationDialog.orientationLockCheckBox.setChecked(settingOrientationDialog.globals.orientationLocked);
			settingOrientationDialog.mirrorCheckBox.setChecked(settingOrientationDialog.globals.mirrorFrontCamera);
			settingOrientationDialog.dialog.show();
			break;
		case 7:
			final UnitTypeSettingDialog settingUnitTypeDialog = new UnitTypeSettingDialog(dialog, this.owner.context, this.owner.activity);
			// unitSystem 0 is metric. Every other value checks imperial.
			if (settingUnitTypeDialog.globals.unitSystem == 0) {
				settingUnitTypeDialog.metricRadioButton.setChecked(true);
			} else {
				settingUnitTypeDialog.imperialRadioButton.setChecked(true);
			}
			settingUnitTypeDialog.dialog.show();
			break;
		case 8:
			final GpsFormatDialog gpsFormatDialog = new GpsFormatDialog(dialog, this.owner.context, this.owner.activity);
			// Format 0, and any value outside 1–6, checks button 0.
			if (gpsFormatDialog.globals.gpsCoordinateFormat != 0) {
				if (gpsFormatDialog.globals.gpsCoordinateFormat == 1) {
					gpsFormatDialog.gpsFormatRadioButton1.setChecked(true);
				} else if (gpsFormatDialog.globals.gpsCoordinateFormat == 2) {
					gpsFormatDialog.gpsFormatRadioButton2.setChecked(true);
				} else if (gpsFormatDialog.globals.gpsCoordinateFormat == 3) {
					gpsFormatDialog.gpsFormatRadioButton3.setChecked(true);
				} else if (gpsFormatDialog.globals.gpsCoordinateFormat == 4) {
					gpsFormatDialog.gpsFormatRadioButton4.setChecked(true);
				} else if (gpsFormatDialog.globals.gpsCoordinateFormat == 5) {
					gpsFormatDialog.gpsFormatRadioButton5.setChecked(true);
				} else if (gpsFormatDialog.globals.gpsCoordinateFormat == 6) {
					gpsFormatDialog.gpsFormatRadioButton6.setChecked(true);
				} else {
					gpsFormatDialog.gpsFormatRadioButton0.setChecked(true);
				}
			} else {
				gpsFormatDialog.gpsFormatRadioButton0.setChecked(true);
			}
			gpsFormatDialog.dialog.show();
			break;
		case 9:
			final DateTimeFormatDialog dateTimeFormatDialog = new DateTimeFormatDialog(dialog, this.owner.context, this.owner.activity);
			// Only indexes 0–13 have a button. Any other value leaves the group with nothing
			// checked.
			if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 0) {
				dateTimeFormatDialog.dateTimeFormatRadioButton0.setChecked(true);
			} else if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 1) {
				dateTimeFormatDialog.dateTimeFormatRadioButton1.setChecked(true);
			} else if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 2) {
				dateTimeFormatDialog.dateTimeFormatRadioButton2.setChecked(true);
			} else if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 3) {
				dateTimeFormatDialog.dateTimeFormatRadioButton3.setChecked(true);
			} else if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 4) {
				dateTimeFormatDialog.dateTimeFormatRadioButton4.setChecked(true);
			} else if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 5) {
				dateTimeFormatDialog.dateTimeFormatRadioButton5.setChecked(true);
			} else if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 6) {
				dateTimeFormatDialog.dateTimeFormatRadioButton6.setChecked(true);
			} else if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 7) {
				dateTimeFormatDialog.dateTimeFormatRadioButton7.setChecked(true);
			} else if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 8) {
				dateTimeFormatDialog.dateTimeFormatRadioButton8.setChecked(true);
			} else if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 9) {
				dateTimeFormatDialog.dateTimeFormatRadioButton9.setChecked(true);
			} else if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 10) {
				dateTimeFormatDialog.dateTimeFormatRadioButton10.setChecked(true);
			} else if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 11) {
				dateTimeFormatDialog.dateTimeFormatRadioButton11.setChecked(true);
			} else if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 12) {
				dateTimeFormatDialog.dateTimeFormatRadioButton12.setChecked(true);
			} else if (dateTimeFormatDialog.globals.dateTimeFormatIndex == 13) {
				dateTimeFormatDialog.dateTimeFormatRadioButton13.setChecked(true);
			}
			dateTimeFormatDialog.use24HourCheckBox.setChecked(dateTimeFormatDialog.globals.use24HourClock);
			dateTimeFormatDialog.dialog.show();
			break;
		default:
			break;
		}
	}
}
