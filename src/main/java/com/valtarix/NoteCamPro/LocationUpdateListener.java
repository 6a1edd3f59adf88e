/*
 * Passes each location fix to the activity's surface view. It shows the version-expired dialog
 * when the fix time is past a fixed cutoff, and provider and status events do nothing.
 */
package com.valtarix.NoteCamPro;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
	final MainActivity activity;

	LocationUpdateListener(MainActivity paramMainActivity) {
		this.activity = paramMainActivity;
	}

	public final void onLocationChanged(Location paramLocation) {
		// The view is updated before the time check, even when the dialog then opens.
		this.activity.surfaceView.setLocation(paramLocation);
		// Fixes dated after 2020-01-01 00:00 UTC show the expiry dialog.
		if (paramLocation.getTime() > 1577836800000L)
			new VersionExpiredDialog(this.activity.getApplicationContext()).showVersionExpiredDialog(this.activity);
	}

	public final void onProviderDisabled(String paramString) {
	}

	public final void onProviderEnabled(String paramString) {
	}

	public final void onStatusChanged(String paramString, int paramInt, Bundle paramBundle) {
	}
}
