/*
 * Builds the date-time format dialog. It inflates the layout and looks up the OK and cancel
 * buttons, the radio group with its fourteen format buttons, and the GPS-time checkbox. It wires
 * the two button listeners, which hold this object and read its package-private fields.
 * DateTimeFormatOkListener turns the checked radio button into a format number and saves it with
 * the checkbox state. DateTimeFormatCancelListener only closes the dialog.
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
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public final class DateTimeFormatDialog {
	Activity activity;
	Dialog dialog;

	Resources resources;
	/**
	 * Shared application state that the OK listener writes saveTimeFormat and useGpsTime into.
	 */
	GlobalVariable globalVariable;

    /**
     * Created in field initializers with this; the listeners read the views only at click time,
     * after the constructor has assigned them.
     */
    View.OnClickListener okListener = new DateTimeFormatOkListener(this);
	Button okButton;
    View.OnClickListener cancelListener = new DateTimeFormatCancelListener(this);
	Button cancelButton;
	/**
	 * The OK listener reads the choice from this group's checked ID and maps each button to a
	 * format number from 0 to 13, in the order listed here.
	 */
	RadioGroup radioGroup;
	RadioButton ymdHmsRadio;
	RadioButton mdyHmsRadio;
	RadioButton dmyHmsRadio;
	RadioButton ymdHmRadio;
	RadioButton mdyHmRadio;
	RadioButton dmyHmRadio;
	RadioButton hmsRadio;
	RadioButton hmRadio;
	RadioButton ymdHms2Radio;
	RadioButton mdyHms2Radio;
	RadioButton dmyHms2Radio;
	RadioButton ymdHm2Radio;
	RadioButton mdyHm2Radio;
	RadioButton dmyHm2Radio;
	/**
	 * Its state is saved as useGpsTime by the OK listener.
	 */
	CheckBox useGpsTimeCheckBox;
	
	public DateTimeFormatDialog(Dialog new_dialog, Context context, Activity new_activity){
		dialog = new_dialog;
		activity = new_activity;
		
		resources = context.getResources();
		// The application object must be a GlobalVariable, or this cast throws ClassCastException.
		globalVariable = (GlobalVariable)context.getApplicationContext(); 
		
		// タイトル
		dialog.setTitle(resources.getString(R.string.Setting_Format_DateTime));
		// キャンセル可能
		dialog.setCancelable(true);
		// Must come before the findViewById calls, which search the inflated layout.
		dialog.setContentView(R.layout.dialog_format_datetime);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		okButton =(Button)dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton =(Button)dialog.findViewById(R.id.Dlg_ButtonCancel);
		radioGroup =(RadioGroup)dialog.findViewById(R.id.DateTime_RadioGroup);
		ymdHmsRadio =(RadioButton)dialog.findViewById(R.id.DateTime_YMDhms_RadioButton);
		mdyHmsRadio =(RadioButton)dialog.findViewById(R.id.DateTime_MDYhms_RadioButton);
		dmyHmsRadio =(RadioButton)dialog.findViewById(R.id.DateTime_DMYhms_RadioButton);
		ymdHmRadio =(RadioButton)dialog.findViewById(R.id.DateTime_YMDhm_RadioButton);
		mdyHmRadio =(RadioButton)dialog.findViewById(R.id.DateTime_MDYhm_RadioButton);
		dmyHmRadio =(RadioButton)dialog.findViewById(R.id.DateTime_DMYhm_RadioButton);
		hmsRadio =(RadioButton)dialog.findViewById(R.id.DateTime_hms_RadioButton);
		hmRadio =(RadioButton)dialog.findViewById(R.id.DateTime_hm_RadioButton);
		ymdHms2Radio =(RadioButton)dialog.findViewById(R.id.DateTime_YMDhms2_RadioButton);
		mdyHms2Radio =(RadioButton)dialog.findViewById(R.id.DateTime_MDYhms2_RadioButton);
		dmyHms2Radio =(RadioButton)dialog.findViewById(R.id.DateTime_DMYhms2_RadioButton);
		ymdHm2Radio =(RadioButton)dialog.findViewById(R.id.DateTime_YMDhm2_RadioButton);
		mdyHm2Radio =(RadioButton)dialog.findViewById(R.id.DateTime_MDYhm2_RadioButton);
		dmyHm2Radio =(RadioButton)dialog.findViewById(R.id.DateTime_DMYhm2_RadioButton);
		useGpsTimeCheckBox =(CheckBox)dialog.findViewById(R.id.DateTime_UseGPSTime_CheckBox);
		
		// ok ボタン
		okButton.setOnClickListener(okListener);
		// cancel ボタン
		cancelButton.setOnClickListener(cancelListener);
	}
}
