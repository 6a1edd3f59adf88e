/*
 * Dismisses the clicked dialog, then ends the whole process with exit status zero, whatever button
 * index is passed in.
 */
package com.valtarix.NoteCamPro;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
    final ResourceHolder owner;
    ExitClickListener(ResourceHolder owner) { this.owner = owner; }
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Close app
        System.exit(0);
   
   }
}
