/*
 * Click handler for the first comment checkbox. While it is checked, the comment field, the second
 * comment checkbox and the comment spinner are enabled, and all three are disabled when it is
 * unchecked.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class ToggleDependentsClickListener implements View.OnClickListener {
	final PhotoSaver dialog;

	ToggleDependentsClickListener(PhotoSaver paramPhotoSaver) {
		this.dialog = paramPhotoSaver;
	}

	public final void onClick(View paramView) {
		if (this.dialog.commentCheckBox1.isChecked()) {
			this.dialog.commentEditText.setEnabled(true);
			this.dialog.commentCheckBox2.setEnabled(true);
			this.dialog.commentSpinner.setEnabled(true);
		} else {
			this.dialog.commentEditText.setEnabled(false);
			this.dialog.commentCheckBox2.setEnabled(false);
			this.dialog.commentSpinner.setEnabled(false);
		}
	}
}
