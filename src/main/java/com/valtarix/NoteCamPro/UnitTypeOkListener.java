/*
 * Saves the unit choice on OK, then dismisses the dialog.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.view.View;

final class UnitTypeOkListener implements View.OnClickListener {
	 final UnitTypeSettingDialog owner;
     UnitTypeOkListener(UnitTypeSettingDialog owner) { this.owner = owner; }
     public final void onClick(View v) {
        // Metric stores 0; any other state stores 1, including no checked button, which gives an
        // id of -1.
        if(owner.unitTypeGroup.getCheckedRadioButtonId() == R.id.UnitType_Metric_RadioButton){
            owner.globals.unitFormat = 0;
        }else{
            owner.globals.unitFormat = 1;
        }
        // commit writes synchronously before returning.
        owner.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).
        edit().
        putInt("Unit_Format_Spinner1", owner.globals.unitFormat).
        commit();
        
        owner.dialog.dismiss();
    }
}
