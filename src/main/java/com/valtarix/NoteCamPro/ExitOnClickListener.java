/*
 * Button handler for the version expired alert: it closes the alert first and then ends the
 * process with status 0.
 */
package com.valtarix.NoteCamPro;

import android.content.DialogInterface;

final class ExitOnClickListener
  implements DialogInterface.OnClickListener
{
  final VersionExpiredDialog owner;

  ExitOnClickListener(VersionExpiredDialog paramVersionExpiredDialog)
  {
    this.owner = paramVersionExpiredDialog;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();

    System.exit(0);
  }
}
