/*
 * Builds the watermark settings screen inside a Dialog supplied by the caller. It sets the title,
 * layout and window colors, looks up each widget, fills the type, transparency, location, color,
 * style, font family and size spinners with labels, and attaches the OK, cancel and type-change
 * listeners. It selects no values itself: the caller copies the stored settings into the
 * package-visible widgets and then shows the dialog. The three listeners hold this object and work
 * through its fields. The OK listener reads the widgets and writes the globals and preferences,
 * and the type listener switches the text controls on or off.
 */
package com.valtarix.NoteCamPro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Its widget and state fields are package-visible so that SettingsItemClickListener and the
 * watermark listeners can reach them directly.
 */
public final class WatermarkDialog {
	Activity activity;

	private Context context;

	Dialog dialog;
	GeotagSettings settings;

	/**
	 * Resources from the given context, used for every label here and for the hints and error
	 * message that the listeners show.
	 */
	Resources resources;

	/**
	 * The application object, cast to GlobalVariable. It holds the watermark values that are
	 * loaded into the widgets and written back by the OK listener.
	 */
	GlobalVariable globals;

	/**
	 * Field initializers run before the constructor body, so each listener already holds this
	 * object when the buttons are wired at the end of the constructor.
	 */
	View.OnClickListener okListener = new WatermarkOkListener(this);

	Button okButton;

	View.OnClickListener cancelListener = new WatermarkCancelListener(this);
	Button cancelButton;
	/**
	 * Fires when the type spinner's selection changes and enables or disables the text options to
	 * match it.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new WatermarkTypeListener(this);

	Spinner typeSpinner;
	Spinner transparencySpinner;
	Spinner locationSpinner;

	TextView commentView;

	EditText contentEdit;
	Spinner colorSpinner;
	Spinner styleSpinner;
	Spinner fontFamilySpinner;
	Spinner sizeSpinner;

	/**
	 * Any Dialog passed in has its title, content view and window colors replaced, so the caller
	 * must not have set its own layout beforehand.
	 */
	public WatermarkDialog(Dialog dialog, Context context, Activity activity, GeotagSettings settings) {
		this.dialog = dialog;
		this.activity = activity;
		this.context = context;
		this.settings = settings;
		this.resources = this.context.getResources();
		// A ClassCastException is thrown here unless the application class is GlobalVariable.
		this.globals = (GlobalVariable) this.context.getApplicationContext();
		this.dialog.setTitle(this.resources.getString(R.string.Setting_Watermark));
		this.dialog.setCancelable(true);
		// The content view has to be set before the findViewById lookups below, or each lookup
		// returns null.
		this.dialog.setContentView(R.layout.dialog_setting_watermark);
		this.dialog.getWindow().setTitleColor(Color.rgb(54, 182, 229));
		this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// The view ids used from here on must all exist in dialog_setting_watermark, or the later
		// setAdapter and listener calls fail on null.
		this.okButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonOK);
		this.cancelButton = (Button) this.dialog.findViewById(R.id.Dlg_ButtonCancel);
		this.typeSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Watermark_Type_Spinner);
		this.transparencySpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Watermark_Transparency_Spinner);
		this.locationSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Watermark_Location_Spinner);
		this.commentView = (TextView) this.dialog.findViewById(R.id.Dlg_Watermark_Type_Comment_TextView);
		this.contentEdit = (EditText) this.dialog.findViewById(R.id.Dlg_Watermark_Text_Content_EditText);
		this.colorSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Watermark_Text_Color_Spinner);
		this.styleSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Watermark_Text_Style_Spinner);
		this.fontFamilySpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Watermark_Text_FontFamily_Spinner);
		this.sizeSpinner = (Spinner) this.dialog.findViewById(R.id.Dlg_Watermark_Text_Size_Spinner);
		// The type positions 0 (no watermark), 1 (text) and 2 (graphics) are the values that
		// WatermarkTypeListener, WatermarkOkListener and SettingsItemClickListener test against.
		String[] arrayOfString1 = { this.resources.getString(R.string.Setting_Watermark_Type_NoWatermark), this.resources.getString(R.string.Setting_Watermark_Type_Text),
				this.resources.getString(R.string.Setting_Watermark_Type_Graphics) };
		ArrayAdapter arrayAdapter1 = new ArrayAdapter(this.context, R.layout.spinner_item, arrayOfString1);
		arrayAdapter1.setDropDownViewResource(R.layout.spinner_item);
		this.typeSpinner.setAdapter(arrayAdapter1);
		// The labels run from 10% to 100% in steps of 10: i = 0 gives "10%" and i = 9 gives
		// "100%". The stored value is the position 0 to 9, not the percentage.
		String[] arrayOfString2 = new String[10];
		for (int i1 = 0; i1 < 10; i1++)
			arrayOfString2[i1] = (i1 + 1) * 10 + "%";
		ArrayAdapter arrayAdapter2 = new ArrayAdapter(this.context, R.layout.spinner_item, arrayOfString2);
		arrayAdapter2.setDropDownViewResource(R.layout.spinner_item);
		this.transparencySpinner.setAdapter(arrayAdapter2);
		// There are nine positions in row order: 0 is upper left, 4 is middle center and 8 is
		// lower right.
		String[] arrayOfString3 = { this.resources.getString(R.string.Setting_Watermark_Location_UpperLeft), this.resources.getString(R.string.Setting_Watermark_Location_UpperCenter),
				this.resources.getString(R.string.Setting_Watermark_Location_UpperRight), this.resources.getString(R.string.Setting_Watermark_Location_MiddleLeft),
				this.resources.getString(R.string.Setting_Watermark_Location_MiddleCenter), this.resources.getString(R.string.Setting_Watermark_Location_MiddleRight),
				this.resources.getString(R.string.Setting_Watermark_Location_LowerLeft), this.resources.getString(R.string.Setting_Watermark_Location_LowerCenter),
				this.resources.getString(R.string.Setting_Watermark_Location_LowerRight) };
		ArrayAdapter arrayAdapter3 = new ArrayAdapter(this.context, R.layout.spinner_item, arrayOfString3);
		arrayAdapter3.setDropDownViewResource(R.layout.spinner_item);
		this.locationSpinner.setAdapter(arrayAdapter3);
		// There are 17 color names. Position 0 is black and position 16 is purple-red, and
		// watermarkTextColor stores the position.
		String[] arrayOfString4 = { this.resources.getString(R.string.Color_Black), this.resources.getString(R.string.Color_Gray_Dark), this.resources.getString(R.string.Color_Gray),
				this.resources.getString(R.string.Color_Gray_Light), this.resources.getString(R.string.Color_White), this.resources.getString(R.string.Color_Red),
				this.resources.getString(R.string.Color_Red_Orange), this.resources.getString(R.string.Color_Orange), this.resources.getString(R.string.Color_Orange_Yellow),
				this.resources.getString(R.string.Color_Yellow), this.resources.getString(R.string.Color_Yellow_Green), this.resources.getString(R.string.Color_Green),
				this.resources.getString(R.string.Color_Green_Blue), this.resources.getString(R.string.Color_Blue), this.resources.getString(R.string.Color_Blue_Purple),
				this.resources.getString(R.string.Color_Purple), this.resources.getString(R.string.Color_Purple_Red) };
		ArrayAdapter arrayAdapter4 = new ArrayAdapter(this.context, R.layout.spinner_item, arrayOfString4);
		arrayAdapter4.setDropDownViewResource(R.layout.spinner_item);
		this.colorSpinner.setAdapter(arrayAdapter4);
		// Style positions 0 to 3 are normal, bold, italic and bold italic.
		String[] arrayOfString5 = { this.resources.getString(R.string.Text_Style_Normal), this.resources.getString(R.string.Text_Style_Bold), this.resources.getString(R.string.Text_Style_Italic),
				this.resources.getString(R.string.Text_Style_BoldItalic) };
		ArrayAdapter arrayAdapter5 = new ArrayAdapter(this.context, R.layout.spinner_item, arrayOfString5);
		arrayAdapter5.setDropDownViewResource(R.layout.spinner_item);
		this.styleSpinner.setAdapter(arrayAdapter5);
		// The font list grows with the API level: 4 entries below 16, 7 at 16, 8 from 17 to 20 and
		// 9 from 21. A stored position refers to whichever list the running device builds.
		String[] arrayOfString6 = null;
		if (Build.VERSION.SDK_INT < 16)
			arrayOfString6 = new String[] { this.resources.getString(R.string.Text_FontFamily_Default), this.resources.getString(R.string.Text_FontFamily_Monospace),
					this.resources.getString(R.string.Text_FontFamily_Serif), this.resources.getString(R.string.Text_FontFamily_SansSerif_Regular) };
		else if (Build.VERSION.SDK_INT == 16)
			arrayOfString6 = new String[] { this.resources.getString(R.string.Text_FontFamily_Default), this.resources.getString(R.string.Text_FontFamily_Monospace),
					this.resources.getString(R.string.Text_FontFamily_Serif), this.resources.getString(R.string.Text_FontFamily_SansSerif_Regular),
					this.resources.getString(R.string.Text_FontFamily_SansSerif_Light), this.resources.getString(R.string.Text_FontFamily_SansSerif_Condensed),
					this.resources.getString(R.string.Text_FontFamily_SansSerif_Black) };
		else if (Build.VERSION.SDK_INT < 21)
			arrayOfString6 = new String[] { this.resources.getString(R.string.Text_FontFamily_Default), this.resources.getString(R.string.Text_FontFamily_Monospace),
					this.resources.getString(R.string.Text_FontFamily_Serif), this.resources.getString(R.string.Text_FontFamily_SansSerif_Regular),
					this.resources.getString(R.string.Text_FontFamily_SansSerif_Light), this.resources.getString(R.string.Text_FontFamily_SansSerif_Condensed),
					this.resources.getString(R.string.Text_FontFamily_SansSerif_Black), this.resources.getString(R.string.Text_FontFamily_SansSerif_Thin) };
		else if (Build.VERSION.SDK_INT >= 21)
			arrayOfString6 = new String[] { this.resources.getString(R.string.Text_FontFamily_Default), this.resources.getString(R.string.Text_FontFamily_Monospace),
					this.resources.getString(R.string.Text_FontFamily_Serif), this.resources.getString(R.string.Text_FontFamily_SansSerif_Regular),
					this.resources.getString(R.string.Text_FontFamily_SansSerif_Light), this.resources.getString(R.string.Text_FontFamily_SansSerif_Condensed),
					this.resources.getString(R.string.Text_FontFamily_SansSerif_Black), this.resources.getString(R.string.Text_FontFamily_SansSerif_Thin),
					this.resources.getString(R.string.Text_FontFamily_SansSerif_Medium) };
		ArrayAdapter arrayAdapter6 = new ArrayAdapter(this.context, R.layout.spinner_item, arrayOfString6);
		arrayAdapter6.setDropDownViewResource(R.layout.spinner_item);
		this.fontFamilySpinner.setAdapter(arrayAdapter6);
		// There are 11 size labels. Position 3 is the 1.0x normal size, and 0 and 10 are the 0.25x
		// and 5.0x extremes.
		String[] arrayOfString7 = { "0.25x (" + this.resources.getString(R.string.Text_Size_Small) + ")", "0.5x", "0.75x", "1.0x (" + this.resources.getString(R.string.Text_Size_Normal) + ")", "1.25x", "1.5x", "1.75x",
				"2.0x", "3.0x", "4.0x", "5.0x (" + this.resources.getString(R.string.Text_Size_Large) + ")" };
		ArrayAdapter arrayAdapter7 = new ArrayAdapter(this.context, R.layout.spinner_item, arrayOfString7);
		arrayAdapter7.setDropDownViewResource(R.layout.spinner_item);
		this.sizeSpinner.setAdapter(arrayAdapter7);
		// Listeners are attached last, after every adapter is in place, so the type listener only
		// runs on a spinner that already has items.
		this.okButton.setOnClickListener(this.okListener);
		this.cancelButton.setOnClickListener(this.cancelListener);
		this.typeSpinner.setOnItemSelectedListener(this.itemSelectedListener);
	}
}
