/*
 * Click handler for the altitude checkbox in the PhotoSaver dialog. It enables the altitude edit
 * field while the box is checked and disables it otherwise.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class CheckboxEnableListener3 implements View.OnClickListener {
	final PhotoSaver dialog;

	CheckboxEnableListener3(PhotoSaver paramPhotoSaver) {
		this.dialog = paramPhotoSaver;
	}

	public final void onClick(View paramView) {
		if (this.dialog.altitudeCheckBox.isChecked())
			this.dialog.altitudeEditText.setEnabled(true);
		else
			this.dialog.altitudeEditText.setEnabled(false);
	}
}
