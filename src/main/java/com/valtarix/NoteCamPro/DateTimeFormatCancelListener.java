/*
 * Click handler for the date-time format dialog's cancel button; it cancels the dialog and saves
 * nothing.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class DateTimeFormatCancelListener implements View.OnClickListener {
	final DateTimeFormatDialog owner;
	DateTimeFormatCancelListener(DateTimeFormatDialog owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		owner.dialog.cancel();
		return;
	}
}
