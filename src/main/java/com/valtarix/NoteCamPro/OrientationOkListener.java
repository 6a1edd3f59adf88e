/*
 * Applies the orientation dialog on OK. It copies the spinner position and both checkbox states
 * into the shared application globals, then saves them to the private UserDefault preferences. If
 * the upload box is ticked, it also sends device info. Finally it dismisses the dialog.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.view.View;

final class OrientationOkListener implements View.OnClickListener {
	 final OrientationSettingDialog owner;
     OrientationOkListener(OrientationSettingDialog owner) { this.owner = owner; }
     public final void onClick(View v) {
        // User selected OK
        
    	// Save preview orientation setting if changed
        if(owner.globals.screenOrientationMode!=owner.orientationSpinner.getSelectedItemPosition()) {
            owner.globals.screenOrientationMode = owner.orientationSpinner.getSelectedItemPosition();
        } 
        owner.globals.rotationBugFix = owner.rotationBugCheckBox.isChecked();
        owner.globals.uploadRotationBug = owner.uploadRotationBugCheckBox.isChecked();
        
        // The globals are updated first so the preferences receive the values just chosen; commit
        // writes synchronously before returning.
        owner.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).
        edit().
        putInt("Orientation_No_Spinner", owner.globals.screenOrientationMode).
        putBoolean("Orientation_RotationBug_CheckBox", owner.globals.rotationBugFix).
        putBoolean("UploadOrientationRotationBug_bool", owner.globals.uploadRotationBug).
        commit();
        
        // This reads the flag stored a few lines above, so ticking the box triggers a send on this
        // same click.
        if(owner.globals.uploadRotationBug){
	        DeviceInfoReporter deviceInfo = new DeviceInfoReporter(owner.context);
	        deviceInfo.sendDeviceInfo(owner.globals.rotationBugFix);
	    }
        owner.dialog.dismiss();
    }
}
