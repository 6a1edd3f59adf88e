/*
 * Shows a localized version expired alert that cannot be cancelled; its single close button ends
 * the process through ExitOnClickListener.
 */
package com.valtarix.NoteCamPro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;

public final class VersionExpiredDialog
{
  Resources resources = null;
  
  public VersionExpiredDialog(Context context)
  {
    this.resources = context.getResources();
  }

  protected final void showVersionExpiredDialog(Context context) {
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
	    // Without this, the back key could close the alert and leave the app running.
	    alertDialog.setCancelable(false);

	    alertDialog.setTitle(this.resources.getString(R.string.Msg_VersionExpired_Title));

	    alertDialog.setMessage(this.resources.getString(R.string.Msg_VersionExpired_Description));

	    alertDialog.setPositiveButton(this.resources.getString(R.string.Submit_Close), new ExitOnClickListener(this));

	    alertDialog.create().show();
	  }
}
