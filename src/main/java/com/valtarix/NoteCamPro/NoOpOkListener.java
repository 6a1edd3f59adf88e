/*
 * Handles the Cancel button of the browser's device list; the body is empty, so the dialog simply
 * closes.
 */
package com.valtarix.NoteCamPro;

import android.content.DialogInterface;

final class NoOpOkListener implements DialogInterface.OnClickListener
{
    final FileBrowser owner;
    
    NoOpOkListener(FileBrowser owner)
    {
        super();
        this.owner = owner;
    }
    
    public final void onClick(DialogInterface dialogInterface, int n)
    {
    	// Do nothing.
    }
}
