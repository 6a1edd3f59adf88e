/*
 * Builds the unit type dialog. It sets the title, layout and window colours, finds the radio group
 * with its metric and imperial buttons, and wires OK and Cancel handlers that read unitTypeGroup
 * back through this object. Neither radio button is checked in code from the current
 * globals.unitFormat.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

public final class UnitTypeSettingDialog {
	
    Dialog dialog;
    Resources resources;
    Activity activity;
    GlobalVariable globals;
    Button okButton;
    Button cancelButton;
    RadioButton metricButton;
    RadioButton imperialButton;
    RadioGroup unitTypeGroup;
    
    /**
     * These field initialisers run before the constructor body; the listeners read unitTypeGroup
     * and globals only when clicked.
     */
    View.OnClickListener okListener =  new UnitTypeOkListener(this);
    View.OnClickListener cancelListener =  new UnitTypeCancelListener(this);
    
    public UnitTypeSettingDialog(Dialog dialog,Context context, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
        resources = context.getResources();
        // The application object must be a GlobalVariable or this cast throws ClassCastException.
        globals = ((GlobalVariable)context.getApplicationContext());
        
        this.dialog.setTitle(resources.getString(R.string.Setting_Format_UnitType));
        this.dialog.setCancelable(true);
        // This must precede the findViewById calls, which search this layout.
        this.dialog.setContentView(R.layout.dialog_format_unittype);
        
        this.dialog.getWindow().setTitleColor(Color.rgb(54,182,229));
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        
        // Handlers for OK and CANCEL buttons
        okButton = (Button)this.dialog.findViewById(R.id.Dlg_ButtonOK);
        cancelButton = (Button)this.dialog.findViewById(R.id.Dlg_ButtonCancel);
        
        unitTypeGroup = (RadioGroup)this.dialog.findViewById(R.id.UnitType_RadioGroup);
        metricButton = (RadioButton)this.dialog.findViewById(R.id.UnitType_Metric_RadioButton);
        imperialButton = (RadioButton)this.dialog.findViewById(R.id.UnitType_Imperial_RadioButton);
        
        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);
    }
}
