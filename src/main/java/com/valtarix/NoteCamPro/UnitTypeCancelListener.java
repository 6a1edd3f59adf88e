/*
 * Cancels the unit type dialog without changing globals.unitFormat or the saved preference.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class UnitTypeCancelListener implements View.OnClickListener {
	 final UnitTypeSettingDialog owner;
     UnitTypeCancelListener(UnitTypeSettingDialog owner) { this.owner = owner; }
     public final void onClick(View v) {
            owner.dialog.cancel();
    }
}
