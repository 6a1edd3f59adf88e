/*
 * Click handler for the GPS format dialog's cancel button; it cancels the dialog without saving.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class GpsFormatCancelListener implements View.OnClickListener {
	final GpsFormatDialog owner;
	GpsFormatCancelListener(GpsFormatDialog owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		owner.dialog.cancel();
		return;
	}
}
