/*
 * Applies the photo settings dialog on OK. It copies the seven overlay checkboxes and the central
 * point position into the shared globals. If the size spinner changed, it applies the new picture
 * size for the current camera only. It then saves everything to the private UserDefault
 * preferences and dismisses the dialog.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.view.View;

final class PhotoOkListener implements View.OnClickListener {
	 final PhotoSettingDialog owner;
     PhotoOkListener(PhotoSettingDialog owner) { this.owner = owner; }
     public final void onClick(View v) {
        // User selected OK
        
        owner.globals.showComment = owner.commentCheckBox.isChecked();        
        owner.globals.showNoteLabel = owner.commentTitleCheckBox.isChecked();
        owner.globals.showLatitude = owner.latitudeCheckBox.isChecked();
        owner.globals.showLongitude = owner.longitudeCheckBox.isChecked();
        owner.globals.showAltitude = owner.altitudeCheckBox.isChecked();
        owner.globals.showAccuracy = owner.accuracyCheckBox.isChecked();
        owner.globals.showSaveTime = owner.saveTimeCheckBox.isChecked();
        owner.globals.centralPoint = owner.centralPointSpinner.getSelectedItemPosition();
        // pictureSizeIndices holds one chosen size index per camera id. Only the current camera's
        // slot is compared and replaced, so the preview's size and font updates run only when the
        // choice really changed.
        if(owner.globals.pictureSizeIndices[owner.globals.cameraId]!=owner.supportedSizesSpinner.getSelectedItemPosition()){
        	owner.globals.pictureSizeIndices[owner.globals.cameraId] = owner.supportedSizesSpinner.getSelectedItemPosition();
        	// The index was stored just above, so setSaveFontSize receives the size at the new
        	// position; choosing spinner position 2 passes pictureSizes[2].
        	owner.callback.setPictureSize();
        	owner.callback.setSaveFontSize(owner.globals.pictureSizes[owner.globals.pictureSizeIndices[owner.globals.cameraId]]);
        }
        
        owner.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).
        edit().
        putBoolean("Comment_CheckBox1", owner.globals.showComment).
        putBoolean("Comment_Title_CheckBox1", owner.globals.showNoteLabel).
        putBoolean("Latitude_CheckBox1", owner.globals.showLatitude).
        putBoolean("Longitude_CheckBox1", owner.globals.showLongitude).
        putBoolean("Altitude_CheckBox1", owner.globals.showAltitude).
        putBoolean("Accuracy_CheckBox1", owner.globals.showAccuracy).
        putBoolean("SaveTime_CheckBox1", owner.globals.showSaveTime).
        putInt("Camera_SupportedSizes_Spinner1_cid0", owner.globals.pictureSizeIndices[0]).
        putInt("Camera_SupportedSizes_Spinner1_cid1", owner.globals.pictureSizeIndices[1]).
        putInt("Camera_SupportedSizes_Spinner1_cid2", owner.globals.pictureSizeIndices[2]).
        putInt("Camera_SupportedSizes_Spinner1_cid3", owner.globals.pictureSizeIndices[3]).
        putInt("CentralPoint_Spinner1", owner.globals.centralPoint).
        commit();
        
        owner.dialog.dismiss();
    }
}
