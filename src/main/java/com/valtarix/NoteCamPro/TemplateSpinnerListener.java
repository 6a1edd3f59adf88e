package com.valtarix.NoteCamPro;

import android.view.View;
import android.widget.AdapterView;

final class TemplateSpinnerListener implements AdapterView.OnItemSelectedListener {
	final PhotoSaver dialog;

	TemplateSpinnerListener(PhotoSaver paramPhotoSaver) {
		this.dialog = paramPhotoSaver;
	}

	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Position 0, and position 1 + addressLineCount when that count is above 0, load
		// comments[0] or clear the field. With 3 lines, these are positions 0 and 4.
		if ((position == 0) || ((this.dialog.addressLineCount > 0) && (position == 1 + this.dialog.addressLineCount)))
			if (this.dialog.commentCheckBox2.isChecked())
				this.dialog.commentEditText.setText(this.dialog.globals.comments[0]);
			else
				this.dialog.commentEditText.setText("");
		else
			this.dialog.commentEditText.setText(this.dialog.commentSpinner.getSelectedItem().toString());
	}

	public final void onNothingSelected(AdapterView paramAdapterView) {
	}
}
