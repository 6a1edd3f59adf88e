/*
 * Cancels the orientation settings dialog without writing anything; only OrientationOkListener
 * stores and persists the edited values.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class OrientationCancelListener implements View.OnClickListener {
	 final OrientationSettingDialog owner;
     OrientationCancelListener(OrientationSettingDialog owner) { this.owner = owner; }
     public final void onClick(View v) {

            // User cancelled
            owner.dialog.cancel();
    }
}
