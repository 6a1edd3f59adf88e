/*
 * Turns orientation sensor readings into a debounced right-angle screen orientation for
 * MainActivity. A reading counts only while the preview, dialog controller and app exist, no
 * capture is running, the dialog is not closed and the shutter is clickable. The reading is
 * snapped to 0, 90, 180 or 270 and must repeat before updateOrientation is called.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.view.OrientationEventListener;

final class ActivityOrientationListener extends OrientationEventListener {
	final MainActivity activity;

	ActivityOrientationListener(MainActivity activity, Context context) {
		super(context, 3);
		this.activity = activity;
	}

	public final void onOrientationChanged(int paramInt) {
		if (this.activity.cameraPreview == null) {
			return;
		}
		if (this.activity.dialogController == null) {
			return;
		}
		if (this.activity.app == null) {
			return;
		}
		if (this.activity.cameraPreview.captureRequested) {
			return;
		}
		if (this.activity.dialogController.closed) {
			return;
		}
		if (!this.activity.shutterButton.isClickable()) {
			return;
		}
		// -1 is the value OrientationEventListener reports when the device lies too flat to tell
		// its orientation.
		if (paramInt == -1) {
			return;
		}
		// Snap the sensor angle to a right angle; angles between the bands are ignored.
		int i;
		// Readings from 341 to 359 and from 0 to 19 give 0. For example, 95 gives 270, 185 gives
		// 180 and 265 gives 90, while 130 is dropped.
		if ((paramInt <= 340) && (paramInt >= 20)) {
			if ((paramInt > 70) && (paramInt < 110)) {
				i = 270;
			} else if ((paramInt > 160) && (paramInt < 200)) {
				i = 180;
			} else {
				if ((paramInt <= 250) || (paramInt >= 290)) {
					return;
				}
				i = 90;
			}
		} else
			i = 0;
		if (this.activity.pendingOrientation == i) {
			return;
		}
		// A new orientation must be reported several times in a row before it is applied.
		if (this.activity.flashIndex != i) {
			this.activity.sensorState = 0;
			this.activity.flashIndex = i;
			return;
		}
		// The first matching reading resets the counter to 0, and five more raise it to 5. So the
		// seventh consecutive reading of 90 is the first one to pass.
		if (this.activity.sensorState < 5) {
			this.activity.sensorState += 1;
			return;
		}
		if (this.activity.orientationPending) {
			return;
		}
		if (this.activity.flashIndex == this.activity.pendingOrientation) {
			return;
		}
		if (this.activity.app.screenOrientationMode != 0) {
			return;
		}
		// A half turn away from pendingOrientation is never applied, only a quarter turn.
		if ((this.activity.flashIndex == 90) && (this.activity.pendingOrientation == 270)) {
			return;
		}
		if ((this.activity.flashIndex == 270) && (this.activity.pendingOrientation == 90)) {
			return;
		}
		if ((this.activity.flashIndex == 0) && (this.activity.pendingOrientation == 180)) {
			return;
		}
		if ((this.activity.flashIndex == 180) && (this.activity.pendingOrientation == 0)) {
			return;
		}
		this.activity.orientationPending = true;
		this.activity.pendingOrientation = this.activity.flashIndex;
		this.activity.updateOrientation();
	}
}
