/*
 * Saves the GPS coordinate format when OK is pressed. The checked radio button becomes a gpsFormat
 * number from 0 to 6, which is stored in GlobalVariable and the UserDefault preferences before the
 * dialog is dismissed.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class GpsFormatOkListener implements View.OnClickListener {
	final GpsFormatDialog owner;
	GpsFormatOkListener(GpsFormatDialog owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		// Returns -1 when nothing is checked; that case, like any unmatched ID, falls to the final
		// else and becomes 0, the same as Degree.
		int id = owner.radioGroup.getCheckedRadioButtonId();
		if (id == R.id.GPSCoordinates_Degree_RadioButton) {
			owner.globalVariable.gpsFormat = 0;
		}
		else if (id == R.id.GPSCoordinates_Minute_RadioButton) {
			owner.globalVariable.gpsFormat = 1;
		}
		else if (id == R.id.GPSCoordinates_Second_RadioButton) {
			owner.globalVariable.gpsFormat = 2;
		}
		else if (id == R.id.GPSCoordinates_Degree2_RadioButton) {
			owner.globalVariable.gpsFormat = 3;
		}
		else if (id == R.id.GPSCoordinates_Minute2_RadioButton) {
			owner.globalVariable.gpsFormat = 4;
		}
		else if (id == R.id.GPSCoordinates_Second2_RadioButton) {
			owner.globalVariable.gpsFormat = 5;
		}
		else if (id == R.id.GPSCoordinates_UTM1_RadioButton) {
			owner.globalVariable.gpsFormat = 6;
		}
		else {
			owner.globalVariable.gpsFormat = 0;
		}
		// Written to the same UserDefault file as the other dialogs; commit writes synchronously.
		final SharedPreferences settings = owner.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE);
		settings.edit()
					.putInt("GPS_Format_Spinner1", owner.globalVariable.gpsFormat)
					.commit();
		owner.dialog.dismiss();
		return;
	}
  }
