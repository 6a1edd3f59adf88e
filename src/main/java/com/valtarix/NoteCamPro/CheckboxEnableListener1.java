/*
 * Click handler for the latitude checkbox in the PhotoSaver dialog. It enables the latitude edit
 * field while the box is checked and disables it otherwise.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class CheckboxEnableListener1 implements View.OnClickListener {
	final PhotoSaver dialog;

	CheckboxEnableListener1(PhotoSaver paramPhotoSaver) {
		this.dialog = paramPhotoSaver;
	}

	public final void onClick(View paramView) {
		if (this.dialog.latitudeCheckBox.isChecked())
			this.dialog.latitudeEditText.setEnabled(true);
		else
			this.dialog.latitudeEditText.setEnabled(false);
	}
}
