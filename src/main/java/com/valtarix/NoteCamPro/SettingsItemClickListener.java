/*
 * Opens the settings sub-dialog for the row tapped in the settings list and fills it with the
 * values currently held in the application-wide settings. Each tap builds a new Dialog and
 * attaches a DialogCancelListener that carries the row position. It then creates the matching
 * dialog class from the owner SettingDialog's context, activity and shared views, copies the
 * stored values into that class's widgets, and shows it. Rows 0 to 9 map to photo, preview,
 * camera, storage, text, watermark, orientation, unit, GPS format and date/time settings. Each
 * dialog class reads and saves its own widgets through its buttons; this listener only preloads
 * them.
 */
package com.valtarix.NoteCamPro;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

/**
 * Row positions are fixed by the order of the settings list, so reordering that list means
 * renumbering the cases below.
 */
final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Source of the activity, context, camera preview and shared geotag and preview objects that
	 * the sub-dialogs are built with.
	 */
	final SettingDialog owner;

	SettingsItemClickListener(final SettingDialog settingDialog) {
		this.owner = settingDialog;
	}

	/**
	 * Does nothing beyond building a dialog for positions outside 0 to 9: the default branch
	 * neither fills nor shows the Dialog created first.
	 */
	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// A fresh Dialog is made on every tap, so no widget state carries over from an earlier
		// opening; the values shown come only from the copies made below.
		final Dialog dialog = new Dialog(this.owner.activity);
		// The cancel listener must be set before show, so that back or cancel on any of these
		// dialogs reaches DialogCancelListener with this row's position.
		dialog.setOnCancelListener(new DialogCancelListener(this, position));

		switch (position) {
		case 0:
			final PhotoSettingDialog settingPhotoDialog = new PhotoSettingDialog(dialog, this.owner.context, this.owner.activity, this.owner.cameraPreview);
			settingPhotoDialog.commentCheckBox.setChecked(settingPhotoDialog.globals.showComment);
			settingPhotoDialog.commentTitleCheckBox.setChecked(settingPhotoDialog.globals.showNoteLabel);
			settingPhotoDialog.latitudeCheckBox.setChecked(settingPhotoDialog.globals.showLatitude);
			settingPhotoDialog.longitudeCheckBox.setChecked(settingPhotoDialog.globals.showLongitude);
			settingPhotoDialog.altitudeCheckBox.setChecked(settingPhotoDialog.globals.showAltitude);
			settingPhotoDialog.accuracyCheckBox.setChecked(settingPhotoDialog.globals.showAccuracy);
			settingPhotoDialog.saveTimeCheckBox.setChecked(settingPhotoDialog.globals.showSaveTime);
			settingPhotoDialog.centralPointSpinner.setSelection(settingPhotoDialog.globals.centralPoint);
			// The picture size selection is kept per camera, so it is indexed by the camera id
			// that is currently active.
			settingPhotoDialog.supportedSizesSpinner.setSelection(settingPhotoDialog.globals.pictureSizeIndices[settingPhotoDialog.globals.cameraId]);
			settingPhotoDialog.dialog.show();
			break;
		case 1:
			// This dialog receives both the standard and full dialog and preview objects, because
			// choosing a preview mode may switch between them.
			final PreviewSettingDialog settingPreviewDialog = new PreviewSettingDialog(dialog, this.owner.context, this.owner.activity, this.owner.geotagSettings,
					this.owner.cameraPreview, this.owner.standardDialog, this.owner.fullDialog, this.owner.standardPreview, this.owner.fullPreview);
			// Only the first entry of comments is shown for editing.
			settingPreviewDialog.commentEditText.setText(settingPreviewDialog.globals.comments[0]);
			// previewMode 0 selects the standard button and 1 selects the full button. Any other
			// value, negative or above 1, selects the quick button.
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
			// The camera dialog gets the live camera preview, because changing the camera there
			// takes effect at once. That is why cancelling has to roll the change back.
			final CameraSettingDialog settingCameraDialog = new CameraSettingDialog(dialog, this.owner.context, this.owner.activity, this.owner.cameraPreview);
			// remember the current camera so that cancelling can restore it
			settingCameraDialog.globalVariable.previousCameraId = settingCameraDialog.globalVariable.cameraId;
			settingCameraDialog.cameraIdSpinner.setSelection(settingCameraDialog.globalVariable.cameraId);
			// Picture size and flash mode are kept per camera, indexed by the current cameraId.
			settingCameraDialog.sizeSpinner.setSelection(settingCameraDialog.globalVariable.pictureSizeIndices[settingCameraDialog.globalVariable.cameraId]);
			settingCameraDialog.flashModeSpinner.setSelection(settingCameraDialog.globalVariable.flashModeIndices[settingCameraDialog.globalVariable.cameraId]);
			settingCameraDialog.pictureSoundCheckBox.setChecked(settingCameraDialog.globalVariable.playShutterSound);
			// The timer is stored in milliseconds. Integer division drops any remainder: for
			// example, 2500 gives 2 and 10000 gives 10.
			final int timerSeconds = settingCameraDialog.globalVariable.countDownTimer / 1000;
			// Spinner positions 0 to 3 stand for the same number of seconds, so they are used
			// directly. For example, 3000 ms gives 3 seconds and selects position 3.
			if (timerSeconds <= 3) {
				settingCameraDialog.countDownSpinner.setSelection(timerSeconds);
			} else if (timerSeconds == 5) {
				settingCameraDialog.countDownSpinner.setSelection(4);
			} else if (timerSeconds == 10) {
				settingCameraDialog.countDownSpinner.setSelection(5);
			} else if (timerSeconds == 15) {
				settingCameraDialog.countDownSpinner.setSelection(6);
			} else if (timerSeconds == 20) {
				settingCameraDialog.countDownSpinner.setSelection(7);
			} else {
				// Values that are not listed, such as 4, 7 or 30 seconds, fall back to position 0.
				// For example, 4000 ms gives 4 seconds and selects position 0.
				settingCameraDialog.countDownSpinner.setSelection(0);
			}
			settingCameraDialog.keepCountDownCheckBox.setChecked(settingCameraDialog.globalVariable.keepCountDownStatus);
			settingCameraDialog.dialog.show();
			break;
		case 3:
			// Only the context and activity are passed here; every checkbox below reads a flag
			// from the dialog's own settings object.
			final StorageSettingsDialog storageDialog = new StorageSettingsDialog(dialog, this.owner.context, this.owner.activity);
			storageDialog.originalFileCheckBox.setChecked(storageDialog.settings.saveOriginal);
			storageDialog.txtPhotoCheckBox.setChecked(storageDialog.settings.txtLogPerPhoto);
			storageDialog.txtDayCheckBox.setChecked(storageDialog.settings.txtLogPerDay);
			storageDialog.txtMonthCheckBox.setChecked(storageDialog.settings.txtLogPerMonth);
			storageDialog.csvPhotoCheckBox.setChecked(storageDialog.settings.csvLogPerPhoto);
			storageDialog.csvDayCheckBox.setChecked(storageDialog.settings.csvLogPerDay);
			storageDialog.csvMonthCheckBox.setChecked(storageDialog.settings.csvLogPerMonth);
			storageDialog.csv2PhotoCheckBox.setChecked(storageDialog.settings.valueCsvLogPerPhoto);
			storageDialog.csv2DayCheckBox.setChecked(storageDialog.settings.valueCsvLogPerDay);
			storageDialog.csv2MonthCheckBox.setChecked(storageDialog.settings.valueCsvLogPerMonth);
			// selectedPath is filled only when still null. It comes from settings.storageDirectory,
			// otherwise from <external storage>/DCIM/NoteCam.
			if (storageDialog.selectedPath == null) {
				if (storageDialog.settings.storageDirectory != null) {
					storageDialog.selectedPath = storageDialog.settings.storageDirectory;
				} else {
					storageDialog.selectedPath = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam";
				}
			}
			// The trailing "/" goes on the label only. selectedPath itself keeps no slash.
			storageDialog.pathTextView.setText(storageDialog.selectedPath + "/");
			storageDialog.dialog.show();
			break;
		case 4:
			// Each text option is stored as the spinner position itself, so the stored integers
			// must stay within the item count of the matching spinner.
			final TextSettingDialog settingTextDialog = new TextSettingDialog(dialog, this.owner.context, this.owner.activity, this.owner.geotagSettings);
			settingTextDialog.colorSpinner.setSelection(settingTextDialog.globals.textColor);
			settingTextDialog.transparencySpinner.setSelection(settingTextDialog.globals.textTransparency);
			settingTextDialog.styleSpinner.setSelection(settingTextDialog.globals.textStyle);
			settingTextDialog.fontFamilySpinner.setSelection(settingTextDialog.globals.textFontFamily);
			settingTextDialog.sizeSpinner.setSelection(settingTextDialog.globals.textSize);
			settingTextDialog.backgroundColorSpinner.setSelection(settingTextDialog.globals.backgroundColor);
			settingTextDialog.backgroundTransparencySpinner.setSelection(settingTextDialog.globals.backgroundTransparency);
			settingTextDialog.backgroundWidthSpinner.setSelection(settingTextDialog.globals.backgroundWidth);
			settingTextDialog.backgroundHeightSpinner.setSelection(settingTextDialog.globals.backgroundHeight);
			settingTextDialog.cameraPreviewSpinner.setSelection(settingTextDialog.globals.textOnCameraPreview);
			settingTextDialog.dialog.show();
			break;
		case 5:
			// Watermark values are stored as spinner positions, in the order that WatermarkDialog
			// builds its label arrays.
			final WatermarkDialog settingWatermarkDialog = new WatermarkDialog(dialog, this.owner.context, this.owner.activity, this.owner.geotagSettings);
			settingWatermarkDialog.typeSpinner.setSelection(settingWatermarkDialog.globals.watermarkType);
			settingWatermarkDialog.transparencySpinner.setSelection(settingWatermarkDialog.globals.watermarkTransparency);
			settingWatermarkDialog.locationSpinner.setSelection(settingWatermarkDialog.globals.watermarkLocation);
			settingWatermarkDialog.contentEdit.setText(settingWatermarkDialog.globals.watermarkText);
			settingWatermarkDialog.colorSpinner.setSelection(settingWatermarkDialog.globals.watermarkTextColor);
			settingWatermarkDialog.styleSpinner.setSelection(settingWatermarkDialog.globals.watermarkTextStyle);
			settingWatermarkDialog.fontFamilySpinner.setSelection(settingWatermarkDialog.globals.watermarkTextFontFamily);
			settingWatermarkDialog.sizeSpinner.setSelection(settingWatermarkDialog.globals.watermarkTextSize);
			// These enable states and hints follow the same rules as WatermarkTypeListener but are
			// based on the stored type, so the dialog opens in a matching state.
			if (settingWatermarkDialog.globals.watermarkType == 0) { // no watermark
				settingWatermarkDialog.contentEdit.setEnabled(false);
				settingWatermarkDialog.colorSpinner.setEnabled(false);
				settingWatermarkDialog.styleSpinner.setEnabled(false);
				settingWatermarkDialog.fontFamilySpinner.setEnabled(false);
				settingWatermarkDialog.sizeSpinner.setEnabled(false);
				settingWatermarkDialog.commentView.setText("");
			} else if (settingWatermarkDialog.globals.watermarkType == 1) { // text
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
				// The graphics hint shows the file path built from globals.storageDirectory plus
				// "/watermark.png".
				settingWatermarkDialog.commentView.setText(
						settingWatermarkDialog.resources.getString(R.string.Setting_Watermark_Type_Comment_Graphics1) + " (" + settingWatermarkDialog.globals.storageDirectory + "/watermark.png)\n"
								+ settingWatermarkDialog.resources.getString(R.string.Setting_Watermark_Type_Comment_Graphics2));
			}
			settingWatermarkDialog.dialog.show();
			break;
		case 6:
			final OrientationSettingDialog settingOrientationDialog = new OrientationSettingDialog(dialog, this.owner.context, this.owner.activity, this.owner.cameraPreview);
			settingOrientationDialog.orientationSpinner.setSelection(settingOrientationDialog.globals.screenOrientationMode);
			// Records the orientation in effect when the dialog opens, before the user changes
			// anything in it.
			settingOrientationDialog.globals.previousOrientationMode = settingOrientationDialog.globals.screenOrientationMode;
			settingOrientationDialog.rotationBugCheckBox.setChecked(settingOrientationDialog.globals.rotationBugFix);
			settingOrientationDialog.uploadRotationBugCheckBox.setChecked(settingOrientationDialog.globals.uploadRotationBug);
			settingOrientationDialog.dialog.show();
			break;
		case 7:
			final UnitTypeSettingDialog settingUnitTypeDialog = new UnitTypeSettingDialog(dialog, this.owner.context, this.owner.activity);
			// unitFormat 0 is metric. Every other value checks imperial.
			if (settingUnitTypeDialog.globals.unitFormat == 0) {
				settingUnitTypeDialog.metricButton.setChecked(true);
			} else {
				settingUnitTypeDialog.imperialButton.setChecked(true);
			}
			settingUnitTypeDialog.dialog.show();
			break;
		case 8:
			final GpsFormatDialog gpsFormatDialog = new GpsFormatDialog(dialog, this.owner.context, this.owner.activity);
			// Format 0, and any value outside 1–6, checks the first button.
			if (gpsFormatDialog.globalVariable.gpsFormat != 0) {
				if (gpsFormatDialog.globalVariable.gpsFormat == 1) {
					gpsFormatDialog.minuteRadio.setChecked(true);
				} else if (gpsFormatDialog.globalVariable.gpsFormat == 2) {
					gpsFormatDialog.secondRadio.setChecked(true);
				} else if (gpsFormatDialog.globalVariable.gpsFormat == 3) {
					gpsFormatDialog.degree2Radio.setChecked(true);
				} else if (gpsFormatDialog.globalVariable.gpsFormat == 4) {
					gpsFormatDialog.minute2Radio.setChecked(true);
				} else if (gpsFormatDialog.globalVariable.gpsFormat == 5) {
					gpsFormatDialog.second2Radio.setChecked(true);
				} else if (gpsFormatDialog.globalVariable.gpsFormat == 6) {
					gpsFormatDialog.utm1Radio.setChecked(true);
				} else {
					gpsFormatDialog.degreeRadio.setChecked(true);
				}
			} else {
				gpsFormatDialog.degreeRadio.setChecked(true);
			}
			gpsFormatDialog.dialog.show();
			break;
		case 9:
			// saveTimeFormat 0 to 13 each check one radio button, in the order of the branches
			// below.
			final DateTimeFormatDialog dateTimeFormatDialog = new DateTimeFormatDialog(dialog, this.owner.context, this.owner.activity);
			if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 0) {
				dateTimeFormatDialog.ymdHmsRadio.setChecked(true);
			} else if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 1) {
				dateTimeFormatDialog.mdyHmsRadio.setChecked(true);
			} else if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 2) {
				dateTimeFormatDialog.dmyHmsRadio.setChecked(true);
			} else if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 3) {
				dateTimeFormatDialog.ymdHmRadio.setChecked(true);
			} else if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 4) {
				dateTimeFormatDialog.mdyHmRadio.setChecked(true);
			} else if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 5) {
				dateTimeFormatDialog.dmyHmRadio.setChecked(true);
			} else if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 6) {
				dateTimeFormatDialog.hmsRadio.setChecked(true);
			} else if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 7) {
				dateTimeFormatDialog.hmRadio.setChecked(true);
			} else if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 8) {
				dateTimeFormatDialog.ymdHms2Radio.setChecked(true);
			} else if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 9) {
				dateTimeFormatDialog.mdyHms2Radio.setChecked(true);
			} else if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 10) {
				dateTimeFormatDialog.dmyHms2Radio.setChecked(true);
			} else if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 11) {
				dateTimeFormatDialog.ymdHm2Radio.setChecked(true);
			} else if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 12) {
				dateTimeFormatDialog.mdyHm2Radio.setChecked(true);
			} else if (dateTimeFormatDialog.globalVariable.saveTimeFormat == 13) {
				dateTimeFormatDialog.dmyHm2Radio.setChecked(true);
			}
			// Any saveTimeFormat outside 0 to 13 matches no branch, so no format button is checked
			// when the dialog opens.
			dateTimeFormatDialog.useGpsTimeCheckBox.setChecked(dateTimeFormatDialog.globalVariable.useGpsTime);
			dateTimeFormatDialog.dialog.show();
			break;
		// Unknown positions create a Dialog with a cancel listener but never show it.
		default:
			break;
		}
	}
}
