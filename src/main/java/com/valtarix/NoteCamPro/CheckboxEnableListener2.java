/*
 * Click handler for the longitude checkbox in the PhotoSaver dialog. It enables the longitude edit
 * field when the box is checked and disables it when unchecked.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class CheckboxEnableListener2 implements View.OnClickListener {
	final PhotoSaver dialog;

	CheckboxEnableListener2(PhotoSaver paramPhotoSaver) {
		this.dialog = paramPhotoSaver;
	}

	public final void onClick(View paramView) {
		if (this.dialog.longitudeCheckBox.isChecked())
			this.dialog.longitudeEditText.setEnabled(true);
		else
			this.dialog.longitudeEditText.setEnabled(false);
	}
}
