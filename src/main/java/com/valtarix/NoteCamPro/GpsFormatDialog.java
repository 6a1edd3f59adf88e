/*
 * Builds the GPS coordinate format dialog. It inflates the layout and looks up the OK and cancel
 * buttons, the radio group and its seven format buttons. It wires the two button listeners, which
 * keep a reference to this object. GpsFormatOkListener maps the checked button to gpsFormat and
 * saves it. GpsFormatCancelListener only closes the dialog.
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

public final class GpsFormatDialog {
	Activity activity;
	Dialog dialog;

	Resources resources;
	/**
	 * Shared application state; the OK listener writes gpsFormat into it.
	 */
	GlobalVariable globalVariable;

    /**
     * Created in field initializers with this; the views are read only at click time, after the
     * constructor assigns them.
     */
    View.OnClickListener okListener = new GpsFormatOkListener(this);
	Button okButton;
    View.OnClickListener cancelListener = new GpsFormatCancelListener(this);
	Button cancelButton;
	/**
	 * The OK listener reads the choice from this group's checked ID and numbers the buttons 0 to 6
	 * in the order declared here.
	 */
	RadioGroup radioGroup;
	RadioButton degreeRadio;
	RadioButton minuteRadio;
	RadioButton secondRadio;
	RadioButton degree2Radio;
	RadioButton minute2Radio;
	RadioButton second2Radio;
	RadioButton utm1Radio;
	
	public GpsFormatDialog(Dialog new_dialog, Context context, Activity new_activity){
		dialog = new_dialog;
		activity = new_activity;
		
		resources = context.getResources();
		// The application object must be a GlobalVariable, or this cast throws ClassCastException.
		globalVariable = (GlobalVariable)context.getApplicationContext(); 
		
		// タイトル
		dialog.setTitle(resources.getString(R.string.Setting_Format_GPSCoordinates));
		// キャンセル可能
		dialog.setCancelable(true);
		// Must come before the findViewById calls, which search the inflated layout.
		dialog.setContentView(R.layout.dialog_format_gpscoordinates);
		dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		okButton =(Button)dialog.findViewById(R.id.Dlg_ButtonOK);
		cancelButton =(Button)dialog.findViewById(R.id.Dlg_ButtonCancel);
		radioGroup =(RadioGroup)dialog.findViewById(R.id.GPSCoordinates_RadioGroup);
		degreeRadio =(RadioButton)dialog.findViewById(R.id.GPSCoordinates_Degree_RadioButton);
		minuteRadio =(RadioButton)dialog.findViewById(R.id.GPSCoordinates_Minute_RadioButton);
		secondRadio =(RadioButton)dialog.findViewById(R.id.GPSCoordinates_Second_RadioButton);
		degree2Radio =(RadioButton)dialog.findViewById(R.id.GPSCoordinates_Degree2_RadioButton);
		minute2Radio =(RadioButton)dialog.findViewById(R.id.GPSCoordinates_Minute2_RadioButton);
		second2Radio =(RadioButton)dialog.findViewById(R.id.GPSCoordinates_Second2_RadioButton);
		utm1Radio =(RadioButton)dialog.findViewById(R.id.GPSCoordinates_UTM1_RadioButton);
		
		// ok ボタン
		okButton.setOnClickListener(okListener);
		// cancel ボタン
		cancelButton.setOnClickListener(cancelListener);
	}
}
