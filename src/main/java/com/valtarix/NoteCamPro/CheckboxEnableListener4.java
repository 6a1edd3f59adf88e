/*
 * Click handler for the accuracy checkbox in the PhotoSaver dialog. It enables the accuracy edit
 * field while the box is checked and disables it otherwise.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class CheckboxEnableListener4 implements View.OnClickListener {
	final PhotoSaver dialog;

	CheckboxEnableListener4(PhotoSaver paramPhotoSaver) {
		this.dialog = paramPhotoSaver;
	}

	public final void onClick(View paramView) {
		if (this.dialog.accuracyCheckBox.isChecked())
			this.dialog.accuracyEditText.setEnabled(true);
		else
			this.dialog.accuracyEditText.setEnabled(false);
	}
}
