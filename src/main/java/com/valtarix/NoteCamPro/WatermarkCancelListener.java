/*
 * Cancel button handler that cancels the watermark dialog, which fires the Dialog's cancel
 * listener and saves nothing.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class WatermarkCancelListener implements View.OnClickListener {
	final WatermarkDialog watermarkDialog;

	WatermarkCancelListener(final WatermarkDialog watermarkDialog1) {
		this.watermarkDialog = watermarkDialog1;
	}

	@Override
	public final void onClick(final View view) {
		this.watermarkDialog.dialog.cancel();
	}
}
