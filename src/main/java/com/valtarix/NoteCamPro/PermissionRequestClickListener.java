/*
 * Dialog button handler that asks the system for the permissions in the given list. It copies the
 * list into a String array and passes it to requestPermissions with request code 124, so the
 * results come back under that code.
 */
package com.valtarix.NoteCamPro;

import android.content.DialogInterface;

import java.util.List;

final class PermissionRequestClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final List permissions;

	PermissionRequestClickListener(MainActivity paramMainActivity, List paramList) {
		this.activity = paramMainActivity;
		this.permissions = paramList;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.activity.requestPermissions((String[]) this.permissions.toArray(new String[this.permissions.size()]), 124);
	}
}
