/*
 * Handles the confirm button of the PhotoSaver dialog after a capture. It copies the checkbox
 * choices into globals, records the typed comment and resets hasExif and every cached EXIF field.
 * It then saves the original photo when enabled, calls fillExifFromDevice if hasExif is still
 * false and writes each enabled text, CSV and value-CSV log. After that it draws the overlay,
 * scans the media file and shows the thumbnail, and it finally clears captureRequested and
 * dismisses the dialog.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

import java.io.IOException;

final class ApplySettingsClickListener implements View.OnClickListener {
	final PhotoSaver dialog;

	ApplySettingsClickListener(PhotoSaver paramPhotoSaver) {
		this.dialog = paramPhotoSaver;
	}

	public final void onClick(View paramView) {
		this.dialog.globals.showComment = this.dialog.commentCheckBox1.isChecked();
		this.dialog.globals.keepLastComment = this.dialog.commentCheckBox2.isChecked();
		String str = this.dialog.commentEditText.getText().toString();
		this.dialog.addRecentComment(str);
		this.dialog.globals.showLatitude = this.dialog.latitudeCheckBox.isChecked();
		this.dialog.globals.showLongitude = this.dialog.longitudeCheckBox.isChecked();
		this.dialog.globals.showAltitude = this.dialog.altitudeCheckBox.isChecked();
		this.dialog.globals.showAccuracy = this.dialog.accuracyCheckBox.isChecked();
		this.dialog.globals.showSaveTime = this.dialog.saveTimeCheckBox.isChecked();
		// hasExif is reset here, so the check below calls fillExifFromDevice unless
		// saveOriginalPhoto has set it back to true.
		this.dialog.hasExif = false;
		// Drop the cached EXIF values before saving.
		this.dialog.exifDateTime = null;
		this.dialog.exifFlash = null;
		this.dialog.exifFocalLength = null;
		this.dialog.gpsDateStamp = null;
		this.dialog.gpsLatitude = null;
		this.dialog.gpsLatitudeRef = null;
		this.dialog.gpsLongitude = null;
		this.dialog.gpsLongitudeRef = null;
		this.dialog.gpsProcessingMethod = null;
		this.dialog.gpsTimeStamp = null;
		this.dialog.exifImageLength = null;
		this.dialog.exifImageWidth = null;
		this.dialog.exifMake = null;
		this.dialog.exifModel = null;
		this.dialog.exifOrientation = null;
		this.dialog.exifWhiteBalance = null;
		this.dialog.gpsAltitude = null;
		this.dialog.gpsAltitudeRef = null;
		this.dialog.exifFNumber = null;
		this.dialog.exifExposureTime = null;
		this.dialog.exifIsoSpeed = null;
		this.dialog.exifDateTimeDigitized = null;
		this.dialog.exifSubSecTime = null;
		this.dialog.exifSubSecTimeDigitized = null;
		this.dialog.exifSubSecTimeOriginal = null;
		if (this.dialog.globals.saveOriginal)
			this.dialog.saveOriginalPhoto();
		if (!this.dialog.hasExif)
			this.dialog.hasExif = this.dialog.fillExifFromDevice();
		// The codes 0, 1 and 2 go with the per-photo, per-day and per-month flags that guard each
		// call. An IOException from one write is ignored, and the remaining logs are still
		// attempted.
		if (this.dialog.globals.txtLogPerPhoto)
			try {
				this.dialog.writeTextLog(0);
			} catch (IOException localIOException7) {
			}
		if (this.dialog.globals.txtLogPerDay)
			try {
				this.dialog.writeTextLog(1);
			} catch (IOException localIOException6) {
			}
		if (this.dialog.globals.txtLogPerMonth)
			try {
				this.dialog.writeTextLog(2);
			} catch (IOException localIOException5) {
			}
		if (this.dialog.globals.csvLogPerPhoto)
			try {
				this.dialog.writeCsvLog(0);
			} catch (IOException localIOException4) {
			}
		if (this.dialog.globals.csvLogPerDay)
			try {
				this.dialog.writeCsvLog(1);
			} catch (IOException localIOException3) {
			}
		if (this.dialog.globals.csvLogPerMonth)
			try {
				this.dialog.writeCsvLog(2);
			} catch (IOException localIOException2) {
			}
		if (this.dialog.globals.valueCsvLogPerPhoto)
			try {
				this.dialog.writeValCsvLog(0);
			} catch (IOException localIOException1) {
			}
		if (this.dialog.globals.valueCsvLogPerDay)
			try {
				this.dialog.writeValCsvLog(1);
			} catch (IOException localIOException1) {
			}
		if (this.dialog.globals.valueCsvLogPerMonth)
			try {
				this.dialog.writeValCsvLog(2);
			} catch (IOException localIOException1) {
			}
		// These three steps come after every log write, so they run even when all the writes
		// failed.
		this.dialog.drawOverlay();
		this.dialog.scanMediaFile();
		this.dialog.showThumbnail();
		// captureRequested is cleared before the dialog closes. dismiss, unlike cancel, does not fire
		// the dialog's cancel listener.
		this.dialog.cameraPreview.captureRequested = false;
		this.dialog.dialog.dismiss();
	}
}
