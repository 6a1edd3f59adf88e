/*
 * Builds the photo settings dialog. It sets the title, layout and white window, finds the seven
 * overlay checkboxes, the two buttons and two spinners, then fills both spinners. The size spinner
 * lists every entry of globals.pictureSizes in array order, marked as not recommended outside a
 * pixel-count window, or tagged with its aspect ratio inside it. PhotoOkListener saves raw spinner
 * positions, so each list's order ties the displayed entry to the stored value.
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

public final class PhotoSettingDialog {
	
    Dialog dialog;
    Resources resources;
    Activity activity;
    GlobalVariable globals;
    Button okButton;
    Button cancelButton;
    CheckBox commentCheckBox;
    CheckBox commentTitleCheckBox;
    CheckBox latitudeCheckBox;
    CheckBox longitudeCheckBox;
    CheckBox altitudeCheckBox;
    CheckBox accuracyCheckBox;
    CheckBox saveTimeCheckBox;
    Spinner supportedSizesSpinner;
    Spinner centralPointSpinner;
    CameraPreview callback;
    
    /**
     * These field initialisers run before the constructor body; the listeners read this object's
     * fields only when clicked.
     */
    View.OnClickListener okListener =  new PhotoOkListener(this);
    View.OnClickListener cancelListener =  new PhotoCancelListener(this);

    public PhotoSettingDialog(Dialog dialog, Context context, Activity activity, CameraPreview callback) {
        this.dialog = dialog;
        this.activity = activity;
        this.callback = callback;
        resources = context.getResources();
        // The application object must be a GlobalVariable or this cast throws ClassCastException.
        globals = ((GlobalVariable)context.getApplicationContext());
        dialog.setTitle(resources.getString(R.string.Setting_Photo));
        dialog.setCancelable(true);
        // This must run before the findViewById calls, which search this layout.
        dialog.setContentView(R.layout.dialog_photosetting);
        
        dialog.getWindow().setTitleColor(Color.rgb(54,182,229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        
        // Handlers for OK and CANCEL buttons
        okButton = (Button)dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button)dialog.findViewById(R.id.Dlg_ButtonCancel);
        
        commentCheckBox = (CheckBox)dialog.findViewById(R.id.Dlg_Comment_CheckBox1);
        commentTitleCheckBox = (CheckBox)dialog.findViewById(R.id.Dlg_Comment_Title_CheckBox1);
        latitudeCheckBox = (CheckBox)dialog.findViewById(R.id.Dlg_Latitude_CheckBox1);
        longitudeCheckBox = (CheckBox)dialog.findViewById(R.id.Dlg_Longitude_CheckBox1);
        altitudeCheckBox = (CheckBox)dialog.findViewById(R.id.Dlg_Altitude_CheckBox1);
        accuracyCheckBox = (CheckBox)dialog.findViewById(R.id.Dlg_Accuracy_CheckBox1);
        saveTimeCheckBox = (CheckBox)dialog.findViewById(R.id.Dlg_SaveTime_CheckBox1);
        centralPointSpinner = (Spinner)dialog.findViewById(R.id.Dlg_CentralPoint_Spinner1);
         
        supportedSizesSpinner = (Spinner)dialog.findViewById(R.id.Dlg_Camera_SupportedSizes_Spinner1);
        // Labels share indices with pictureSizes, so the chosen spinner position indexes
        // pictureSizes directly.
        String[] sizeAspectStrings = new String[globals.pictureSizes.length];
        for(int i = 0; i < globals.pictureSizes.length; i++){
            sizeAspectStrings[i] = globals.pictureSizes[i].width + "x" + globals.pictureSizes[i].height;
            // Sizes above the maximum or below the minimum pixel count are marked as not recommended
            if(globals.pictureSizes[i].width*globals.pictureSizes[i].height>globals.maxPixelCount){
                // This test comes first, so an oversized size is flagged even if it is 4:3 or
                // 16:9; a flagged size never gets an aspect tag.
                sizeAspectStrings[i] = sizeAspectStrings[i]+" ("+resources.getString(R.string.Setting_non_recommended)+")";
            }else if(globals.pictureSizes[i].width*globals.pictureSizes[i].height<289920){
                // The lower bound is exclusive; for example, 640x480 = 307200 pixels is above it
                // and goes on to the aspect check.
                sizeAspectStrings[i] = sizeAspectStrings[i]+" ("+resources.getString(R.string.Setting_non_recommended)+")";
            }else{
            	// Cross-multiplying tests the ratio exactly in integers, in either orientation:
            	// for 640x480, 640*3 = 1920 = 480*4, so it is tagged [4:3]. A size matching
            	// neither ratio gets no tag.
            	if(globals.pictureSizes[i].width*3==globals.pictureSizes[i].height*4 || globals.pictureSizes[i].width*4==globals.pictureSizes[i].height*3){
            		sizeAspectStrings[i] = sizeAspectStrings[i] + " [4:3]";
            	}else if(globals.pictureSizes[i].width*9==globals.pictureSizes[i].height*16 || globals.pictureSizes[i].width*16==globals.pictureSizes[i].height*9){
            		sizeAspectStrings[i] = sizeAspectStrings[i] + " [16:9]";
            	}
            }
        }
        ArrayAdapter supportedSizesAdapter = new ArrayAdapter(context, R.layout.spinner_item,sizeAspectStrings);
        supportedSizesAdapter.setDropDownViewResource(R.layout.spinner_item);
        supportedSizesSpinner.setAdapter(supportedSizesAdapter);
        
        // There are eleven entries, and position 0 is the "no" choice. OK stores the position as
        // centralPoint, so this order defines the saved values.
        String[] centralPointStrings = new String[]{resources.getString(R.string.Setting_CentralPoint_No),
                                            "0.25x (" + resources.getString(R.string.Text_Size_Small) + ")",
                                            "0.5x",
                                            "0.75x",
                                            "1.0x (" + resources.getString(R.string.Text_Size_Normal) + ")",
                                            "1.25x",
                                            "1.5x",
                                            "2.0x",
                                            "3.0x",
                                            "4.0x",
                                            "5.0x (" + resources.getString(R.string.Text_Size_Large) + ")"};
        // The adapter keeps array order, so position 4, the 1.0x entry, is saved as centralPoint
        // 4.
        ArrayAdapter centralPointAdapter = new ArrayAdapter(context, R.layout.spinner_item,centralPointStrings);
        centralPointAdapter.setDropDownViewResource(R.layout.spinner_item);
        centralPointSpinner.setAdapter(centralPointAdapter);
        
        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
        
    }
}
