package com.valtarix.NoteCamPro;

import android.view.View;

final class PhotoOkListener implements View.OnClickListener {
	 final PhotoSettingDialog owner;
     PhotoOkListener(PhotoSettingDialog owner) { this.owner = owner; }
     public final void onClick(View v) {
        // User selected OK
        
        owner.globals.showShutterFeedback = owner.commentCheckBox.isChecked();        
        // Check box fields feed globals with different names. The preference keys follow the check
        // box names, so renaming keys would orphan saved values.
        owner.globals.showNoteLabel = owner.commentTitleCheckBox.isChecked();
        owner.globals.showGrid = owner.latitudeCheckBox.isChecked();
        owner.globals.showLevel = owner.longitudeCheckBox.isChecked();
        owner.globals.showLocation = owner.altitudeCheckBox.isChecked();
        owner.globals.showUnit = owner.accuracyCheckBox.isChecked();
        owner.globals.showCommentLine = owner.saveTimeCheckBox.isChecked();
        owner.globals.fontStyle = owner.centralPointSpinner.getSelectedItemPosition();
        // The camera is reconfigured only when the position differs from the one stored for the
        // current camera id. An unchanged selection skips setPictureSize and setSaveFontSize.
        if(owner.globals.pictureSizeIndices[owner.globals.cameraId]!=owner.supportedSizesSpinner.getSelectedItemPosition()){
        	owner.globals.pictureSizeIndices[owner.globals.cameraId] = owner.supportedSizesSpinner.getSelectedItemPosition();
        	owner.callback.setPictureSize();
        	// This reads the index just stored, so the font size matches the new picture size.
        	owner.callback.setSaveFontSize(owner.globals.pictureSizes[owner.globals.pictureSizeIndices[owner.globals.cameraId]]);
        }
        
        owner.activity.getSharedPreferences("UserDefault", 0).
        edit().
        putBoolean("Comment_CheckBox1", owner.globals.showShutterFeedback).
        putBoolean("Comment_Title_CheckBox1", owner.globals.showNoteLabel).
        putBoolean("Latitude_CheckBox1", owner.globals.showGrid).
        putBoolean("Longitude_CheckBox1", owner.globals.showLevel).
        putBoolean("Altitude_CheckBox1", owner.globals.showLocation).
        putBoolean("Accuracy_CheckBox1", owner.globals.showUnit).
        putBoolean("SaveTime_CheckBox1", owner.globals.showCommentLine).
        putInt("Camera_SupportedSizes_Spinner1_cid"+String.valueOf(0), owner.globals.pictureSizeIndices[0]).
        putInt("Camera_SupportedSizes_Spinner1_cid"+String.valueOf(1), owner.globals.pictureSizeIndices[1]).
        putInt("Camera_SupportedSizes_Spinner1_cid"+String.valueOf(2), owner.globals.pictureSizeIndices[2]).
        putInt("Camera_SupportedSizes_Spinner1_cid"+String.valueOf(3), owner.globals.pictureSizeIndices[3]).
        putInt("CentralPoint_Spinner1", owner.globals.fontStyle).
        commit();
        
        owner.dialog.dismiss();
    }
}
