/*
 * Saves the date-time format choice when OK is pressed. The checked radio button becomes a
 * saveTimeFormat number from 0 to 13 and the GPS-time checkbox becomes useGpsTime. Both go into
 * GlobalVariable and the UserDefault preferences, and the dialog is dismissed.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class DateTimeFormatOkListener implements View.OnClickListener {
	final DateTimeFormatDialog owner;
	DateTimeFormatOkListener(DateTimeFormatDialog owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		// Returns -1 when no button is checked, which falls through to the final else.
		int id = owner.radioGroup.getCheckedRadioButtonId();
		// These numbers are what gets stored under SaveTime_Format_Spinner1, so renumbering
		// changes the meaning of values already saved there.
		if (id == R.id.DateTime_YMDhms_RadioButton) {
			owner.globalVariable.saveTimeFormat = 0;
		}
		else if (id == R.id.DateTime_MDYhms_RadioButton) {
			owner.globalVariable.saveTimeFormat = 1;
		}
		else if (id == R.id.DateTime_DMYhms_RadioButton) {
			owner.globalVariable.saveTimeFormat = 2;
		}
		else if (id == R.id.DateTime_YMDhm_RadioButton) {
			owner.globalVariable.saveTimeFormat = 3;
		}
		else if (id == R.id.DateTime_MDYhm_RadioButton) {
			owner.globalVariable.saveTimeFormat = 4;
		}
		else if (id == R.id.DateTime_DMYhm_RadioButton) {
			owner.globalVariable.saveTimeFormat = 5;
		}
		else if (id == R.id.DateTime_hms_RadioButton) {
			owner.globalVariable.saveTimeFormat = 6;
		}
		else if (id == R.id.DateTime_hm_RadioButton) {
			owner.globalVariable.saveTimeFormat = 7;
		}
		else if (id == R.id.DateTime_YMDhms2_RadioButton) {
			owner.globalVariable.saveTimeFormat = 8;
		}
		else if (id == R.id.DateTime_MDYhms2_RadioButton) {
			owner.globalVariable.saveTimeFormat = 9;
		}
		else if (id == R.id.DateTime_DMYhms2_RadioButton) {
			owner.globalVariable.saveTimeFormat = 10;
		}
		else if (id == R.id.DateTime_YMDhm2_RadioButton) {
			owner.globalVariable.saveTimeFormat = 11;
		}
		else if (id == R.id.DateTime_MDYhm2_RadioButton) {
			owner.globalVariable.saveTimeFormat = 12;
		}
		else {
			// Covers the DMYhm2 button and also the no-selection case (-1), so both yield 13.
			owner.globalVariable.saveTimeFormat = 13;
		}
		owner.globalVariable.useGpsTime = owner.useGpsTimeCheckBox.isChecked();
		// Same UserDefault file the other settings dialogs write to; commit writes synchronously.
		final SharedPreferences settings = owner.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
		settings.edit()
					.putInt("SaveTime_Format_Spinner1", owner.globalVariable.saveTimeFormat)
					.putBoolean("SaveTime_UseGPSTime_CheckBox", owner.globalVariable.useGpsTime)
					.commit();
		owner.dialog.dismiss();
		return;
	}
  }
