/*
 * Builds the preview settings dialog. It keeps references that its OK and Cancel handlers,
 * PreviewModeListener and CancelListener, read through this object: the preview mode radio group,
 * the comment field, two further dialogs, the preview panel, the photo saver, the geotag settings
 * and the camera preview. The constructor only sets the title, layout and window colours, finds
 * the views and wires the buttons; it does not fill the views or show the dialog.
 */
package com.valtarix.NoteCamPro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

public final class PreviewSettingDialog {
	
    Dialog dialog;
    Resources resources;
    Activity activity;
    Context context;
    GlobalVariable globals;
    Button okButton;
    Button cancelButton;
    RadioGroup previewModeGroup;
    EditText commentEditText;
    CameraPreview callback;
    Dialog firstDialog;
    Dialog secondDialog;
    PreviewPanel previewPanelHandler;
    PhotoSaver photoSaver;
    GeotagSettings geotagSettings;
    
    /**
     * These field initialisers run before the constructor assigns any field, so the handlers must
     * read the fields at click time, not when they are constructed.
     */
    View.OnClickListener okListener =  new PreviewModeListener(this);
    View.OnClickListener cancelListener =  new CancelListener(this);
    
    public PreviewSettingDialog(Dialog dialog,Context context, Activity activity, GeotagSettings geotagSettings, CameraPreview callback, 
    		Dialog firstDialog, Dialog secondDialog, PreviewPanel previewPanelHandler, PhotoSaver photoSaver){
        this.dialog = dialog;
        this.context = context;
        this.activity = activity;
        this.geotagSettings = geotagSettings;
        this.callback = callback;
        this.firstDialog = firstDialog;
        this.secondDialog = secondDialog;
        this.previewPanelHandler = previewPanelHandler;
        this.photoSaver = photoSaver;
        resources = context.getResources();
        // The application object must be a GlobalVariable or this cast throws ClassCastException.
        globals = ((GlobalVariable)context.getApplicationContext());
        
        dialog.setTitle(resources.getString(R.string.Setting_Preview));
        dialog.setCancelable(true);
        // The layout must be set before the view lookups below, which would otherwise return null.
        dialog.setContentView(R.layout.dialog_previewsetting);
        
        dialog.getWindow().setTitleColor(Color.rgb(54,182,229));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        
        // Handlers for OK and CANCEL buttons
        okButton = (Button)dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button)dialog.findViewById(R.id.Dlg_ButtonCancel);
        
        previewModeGroup = (RadioGroup)dialog.findViewById(R.id.Dlg_PreviewMode_RadioGroup);
        commentEditText = (EditText)dialog.findViewById(R.id.Dlg_Comment_EditText);
        
        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
    }
}
