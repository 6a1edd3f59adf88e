/*
 * Opens the last saved photo on click. It builds a File from the app's lastPhotoPath and, only if
 * that file exists, starts a MediaScanViewer to scan and show it.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

import java.io.File;

final class OpenLastPhotoClickListener implements View.OnClickListener {
	final MainActivity activity;

	OpenLastPhotoClickListener(MainActivity paramMainActivity) {
		this.activity = paramMainActivity;
	}

	public final void onClick(View paramView) {
		File file = new File(this.activity.app.lastPhotoPath);
		if (file.exists())
			new MediaScanViewer(this.activity.getApplicationContext(), file);
	}
}
