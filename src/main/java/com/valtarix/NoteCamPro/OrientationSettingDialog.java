/*
 * Builds the orientation settings dialog. It sets the title, layout and window colours, then finds
 * the OK and Cancel buttons, the orientation spinner and two checkboxes. The spinner is filled
 * from a string-array resource, and the buttons are wired to handlers that read these
 * package-visible fields back through this object. The constructor neither preselects the spinner
 * nor ticks the boxes from the current globals.
 */
package com.valtarix.NoteCamPro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

public final class OrientationSettingDialog {
	
    Dialog dialog;
    Resources resources;
    Activity activity;
    Context context;
    GlobalVariable globals;
    Button okButton;
    Button cancelButton;
    Spinner orientationSpinner;
    CheckBox rotationBugCheckBox;
    CheckBox uploadRotationBugCheckBox;
    private CameraPreview callback;
    
    /**
     * These field initialisers run before the constructor body. The listeners only keep this
     * reference and read the fields at click time, after the constructor has filled them.
     */
    View.OnClickListener okListener =  new OrientationOkListener(this);
    View.OnClickListener cancelListener =  new OrientationCancelListener(this);
    
    public OrientationSettingDialog(Dialog dialog,Context context, Activity activity,CameraPreview callback) {
        this.dialog = dialog;
        this.context = context;
        this.activity = activity;
        this.callback = callback;
        resources = context.getResources();
        // The application object must be the GlobalVariable subclass or this cast throws
        // ClassCastException; it is the shared settings store the OK handler writes.
        globals = ((GlobalVariable)context.getApplicationContext());
        
        dialog.setTitle(resources.getString(R.string.Setting_Orientation));
        dialog.setCancelable(true);
        // The content view must be set before the findViewById calls below. Otherwise they return
        // null and setting the click listeners fails.
        dialog.setContentView(R.layout.dialog_orientationsetting);
        
        dialog.getWindow().setTitleColor(Color.rgb(54,182,229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        
        // Handlers for OK and CANCEL buttons
        okButton = (Button)dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button)dialog.findViewById(R.id.Dlg_ButtonCancel);
        
        orientationSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Orientation_No_Spinner1);
        rotationBugCheckBox = (CheckBox)dialog.findViewById(R.id.Dlg_Orientation_RotationBug_CheckBox1);
        uploadRotationBugCheckBox = (CheckBox)dialog.findViewById(R.id.Dlg_UploadRotationBug_CheckBox);
        
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
        		context, R.array.Array_Orientation_Spinner,R.layout.spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        orientationSpinner.setAdapter(spinnerAdapter);
        
        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
    }
}
