/*
 * Cancels the photo settings dialog, leaving globals and saved preferences untouched; only
 * PhotoOkListener applies the edited values.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class PhotoCancelListener implements View.OnClickListener {
	 final PhotoSettingDialog owner;
     PhotoCancelListener(PhotoSettingDialog owner) { this.owner = owner; }
     public final void onClick(View v) {

            // User cancelled
            owner.dialog.cancel();
    }
}
