/*
 * Handles the confirm button of the PreviewPanel dialog. It records the note text as a recent
 * comment and empties the default and user comment strings and every cached EXIF field. It then
 * saves the original when settings ask for it, calls prepareExif if exifLoaded is still false and
 * writes each enabled text, CSV and value-CSV report. It renders the photo, calls connectScanner
 * and showThumbnail, then clears captureRequested and dismisses the dialog. Unlike the PhotoSaver
 * confirm handler, it writes no display checkbox choices back into settings.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

import java.io.IOException;

final class ApplyTextSettingsClickListener implements View.OnClickListener {
    final PreviewPanel dialog;

    ApplyTextSettingsClickListener(PreviewPanel paramNotePhotoSaver) {
        this.dialog = paramNotePhotoSaver;
    }

    public final void onClick(View paramView) {
        // The note is read before anything is reset, so addRecentComment gets exactly what the
        // user typed.
        String str = this.dialog.noteEdit.getText().toString();
        this.dialog.addRecentComment(str);
        // Starting from false means prepareExif runs below unless saveOriginal has already set the
        // flag.
        this.dialog.exifLoaded = false;
        // Both comment strings are emptied before any of the save steps run.
        this.dialog.defaultComment = "";
        this.dialog.userComment = "";
        // Drop the cached EXIF values before saving.
        this.dialog.exifDateTime = null;
        this.dialog.flash = null;
        this.dialog.focalLength = null;
        this.dialog.gpsDateStamp = null;
        this.dialog.gpsLatitude = null;
        this.dialog.gpsLatitudeRef = null;
        this.dialog.gpsLongitude = null;
        this.dialog.gpsLongitudeRef = null;
        this.dialog.gpsProcessingMethod = null;
        this.dialog.gpsTimeStamp = null;
        this.dialog.imageLength = null;
        this.dialog.exifImageWidth = null;
        this.dialog.make = null;
        this.dialog.model = null;
        this.dialog.orientation = null;
        this.dialog.whiteBalance = null;
        this.dialog.gpsAltitude = null;
        this.dialog.gpsAltitudeRef = null;
        this.dialog.fNumber = null;
        this.dialog.exposureTime = null;
        this.dialog.isoSpeed = null;
        this.dialog.dateTimeDigitized = null;
        this.dialog.subSecTime = null;
        this.dialog.subSecTimeDigitized = null;
        this.dialog.subSecTimeOriginal = null;
        if (this.dialog.settings.saveOriginal)
            this.dialog.saveOriginal();
        if (!this.dialog.exifLoaded)
            this.dialog.exifLoaded = this.dialog.prepareExif();
        // The codes 0, 1 and 2 go with the per-photo, per-day and per-month flags. Each
        // IOException is dropped, so one failed report does not stop the later ones.
        if (this.dialog.settings.txtLogPerPhoto)
            try {
                this.dialog.writeTextReport(0);
            } catch (IOException localIOException7) {
            }
        if (this.dialog.settings.txtLogPerDay)
            try {
                this.dialog.writeTextReport(1);
            } catch (IOException localIOException6) {
            }
        if (this.dialog.settings.txtLogPerMonth)
            try {
                this.dialog.writeTextReport(2);
            } catch (IOException localIOException5) {
            }
        if (this.dialog.settings.csvLogPerPhoto)
            try {
                this.dialog.writeCsvReport(0);
            } catch (IOException localIOException4) {
            }
        if (this.dialog.settings.csvLogPerDay)
            try {
                this.dialog.writeCsvReport(1);
            } catch (IOException localIOException3) {
            }
        if (this.dialog.settings.csvLogPerMonth)
            try {
                this.dialog.writeCsvReport(2);
            } catch (IOException localIOException2) {
            }
        if (this.dialog.settings.valueCsvLogPerPhoto)
            try {
                this.dialog.writeValueCsv(0);
            } catch (IOException localIOException1) {
            }
        if (this.dialog.settings.valueCsvLogPerDay)
            try {
                this.dialog.writeValueCsv(1);
            } catch (IOException localIOException1) {
            }
        if (this.dialog.settings.valueCsvLogPerMonth)
            try {
                this.dialog.writeValueCsv(2);
            } catch (IOException localIOException1) {
            }
        // These steps run after all the reports, whether or not any report write failed.
        this.dialog.renderPhoto();
        this.dialog.connectScanner();
        this.dialog.showThumbnail();
        // captureRequested is cleared before the dialog closes. dismiss does not fire the cancel
        // listener.
        this.dialog.cameraPreview.captureRequested = false;
        this.dialog.dialog.dismiss();
    }
}
