/*
 * Keeps the watermark text options in step with the selected type. Text (position 1) enables
 * content, color, style, font and size and shows the text hint. No watermark (position 0) disables
 * them and clears the hint. Any other position, graphics, disables them and shows where the image
 * file is expected.
 */
package com.valtarix.NoteCamPro;

import android.view.View;
import android.widget.AdapterView;

final class WatermarkTypeListener implements AdapterView.OnItemSelectedListener {
	final WatermarkDialog watermarkDialog;

	WatermarkTypeListener(final WatermarkDialog watermarkDialog1) {
		this.watermarkDialog = watermarkDialog1;
	}

	@Override
	public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Values typed into the disabled controls are kept, not cleared, so switching back to text
		// restores them.
		if (position == 0) { // no watermark
			this.watermarkDialog.contentEdit.setEnabled(false);
			this.watermarkDialog.colorSpinner.setEnabled(false);
			this.watermarkDialog.styleSpinner.setEnabled(false);
			this.watermarkDialog.fontFamilySpinner.setEnabled(false);
			this.watermarkDialog.sizeSpinner.setEnabled(false);
			this.watermarkDialog.commentView.setText("");
		} else if (position == 1) { // text
			this.watermarkDialog.contentEdit.setEnabled(true);
			this.watermarkDialog.colorSpinner.setEnabled(true);
			this.watermarkDialog.styleSpinner.setEnabled(true);
			this.watermarkDialog.fontFamilySpinner.setEnabled(true);
			this.watermarkDialog.sizeSpinner.setEnabled(true);
			this.watermarkDialog.commentView.setText(this.watermarkDialog.resources.getString(R.string.Setting_Watermark_Type_Comment_Text));
		} else { // graphics
			this.watermarkDialog.contentEdit.setEnabled(false);
			this.watermarkDialog.colorSpinner.setEnabled(false);
			this.watermarkDialog.styleSpinner.setEnabled(false);
			this.watermarkDialog.fontFamilySpinner.setEnabled(false);
			this.watermarkDialog.sizeSpinner.setEnabled(false);
			// The hint gives the expected file as globals.storageDirectory plus "/watermark.png".
			this.watermarkDialog.commentView.setText(
					this.watermarkDialog.resources.getString(R.string.Setting_Watermark_Type_Comment_Graphics1) + " (" + this.watermarkDialog.globals.storageDirectory + "/watermark.png)\n"
							+ this.watermarkDialog.resources.getString(R.string.Setting_Watermark_Type_Comment_Graphics2));
		}
	}

	/**
	 * Leaves the enable states unchanged when the selection is cleared.
	 */
	@Override
	public final void onNothingSelected(final AdapterView<?> adapterview) {
	}
}
