package com.valtarix.NoteCamPro;

import android.view.View;
import android.widget.AdapterView;

final class TextTemplateSpinnerListener implements AdapterView.OnItemSelectedListener {
	final PreviewPanel dialog;

	TextTemplateSpinnerListener(PreviewPanel paramNotePhotoSaver) {
		this.dialog = paramNotePhotoSaver;
	}

	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		// Position 0, and position 1 + addressLineCount when that count is above 0, always load
		// comments[0]. With 2 lines, these are positions 0 and 3.
		if ((position == 0) || ((this.dialog.addressLineCount > 0) && (position == 1 + this.dialog.addressLineCount)))
			this.dialog.noteEdit.setText(this.dialog.settings.comments[0]);
		else
			this.dialog.noteEdit.setText(this.dialog.noteSpinner.getSelectedItem().toString());
	}

	public final void onNothingSelected(AdapterView paramAdapterView) {
	}
}
