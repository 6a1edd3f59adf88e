/*
 * Handles OK on the watermark dialog. It rejects an empty text when the text type is chosen;
 * otherwise it copies each widget's value into the globals, persists them to preferences,
 * refreshes the geotag settings and closes the dialog.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

final class WatermarkOkListener implements View.OnClickListener {
	final WatermarkDialog watermarkDialog;

	WatermarkOkListener(final WatermarkDialog watermarkDialog1) {
		this.watermarkDialog = watermarkDialog1;
	}

	@Override
	public final void onClick(final View view) {
		// The text is read before validation so that the same string is both checked and saved.
		String str = this.watermarkDialog.contentEdit.getText().toString();
		// An empty text is rejected only for type 1 (text). No watermark or graphics may be saved
		// with an empty text.
		if ((this.watermarkDialog.typeSpinner.getSelectedItemPosition() == 1) && (TextUtils.isEmpty(str))) {
			// When the error is shown, the dialog stays open and nothing is stored.
			this.watermarkDialog.contentEdit.setError(this.watermarkDialog.resources.getString(R.string.ErrorMsg_Watermark_Text_Content));
		} else {
			this.watermarkDialog.globals.watermarkType = this.watermarkDialog.typeSpinner.getSelectedItemPosition();
			this.watermarkDialog.globals.watermarkTransparency = this.watermarkDialog.transparencySpinner.getSelectedItemPosition();
			this.watermarkDialog.globals.watermarkLocation = this.watermarkDialog.locationSpinner.getSelectedItemPosition();
			// The text is saved whatever the type is, so text typed earlier is kept when switching
			// to graphics or no watermark.
			this.watermarkDialog.globals.watermarkText = str;
			this.watermarkDialog.globals.watermarkTextColor = this.watermarkDialog.colorSpinner.getSelectedItemPosition();
			this.watermarkDialog.globals.watermarkTextStyle = this.watermarkDialog.styleSpinner.getSelectedItemPosition();
			this.watermarkDialog.globals.watermarkTextFontFamily = this.watermarkDialog.fontFamilySpinner.getSelectedItemPosition();
			this.watermarkDialog.globals.watermarkTextSize = this.watermarkDialog.sizeSpinner.getSelectedItemPosition();
			// commit writes the preferences synchronously, so the values are on disk before
			// updateWatermarkVars runs and before the dialog closes.
			this.watermarkDialog.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putInt("Watermark_Type", this.watermarkDialog.globals.watermarkType)
					.putInt("Watermark_Transparency", this.watermarkDialog.globals.watermarkTransparency).putInt("Watermark_Location", this.watermarkDialog.globals.watermarkLocation)
					.putString("Watermark_Text_Content", this.watermarkDialog.globals.watermarkText).putInt("Watermark_Text_Color", this.watermarkDialog.globals.watermarkTextColor)
					.putInt("Watermark_Text_Style", this.watermarkDialog.globals.watermarkTextStyle).putInt("Watermark_Text_FontFamily", this.watermarkDialog.globals.watermarkTextFontFamily)
					.putInt("Watermark_Text_Size", this.watermarkDialog.globals.watermarkTextSize).commit();
			this.watermarkDialog.settings.updateWatermarkVars();
			// dismiss, unlike cancel, does not trigger the dialog's cancel listener.
			this.watermarkDialog.dialog.dismiss();
		}
	}
}
