/*
 * Click handler for the save-time checkbox in the PhotoSaver dialog. It enables the save-time edit
 * field while the box is checked and disables it otherwise.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class CheckboxEnableListener5 implements View.OnClickListener {
	final PhotoSaver dialog;

	CheckboxEnableListener5(PhotoSaver paramPhotoSaver) {
		this.dialog = paramPhotoSaver;
	}

	public final void onClick(View paramView) {
		if (this.dialog.saveTimeCheckBox.isChecked())
			this.dialog.saveTimeEditText.setEnabled(true);
		else
			this.dialog.saveTimeEditText.setEnabled(false);
	}
}
