/*
 * Handles the browser's Cancel button in folder view; the body is empty, so pressing it only lets
 * the alert dialog close as it does for any button.
 */
package com.valtarix.NoteCamPro;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener
{
    final FileBrowser owner;
    
    EmptyClickListener(FileBrowser owner)
    {
        super();
        this.owner = owner;
    }
    
    public final void onClick(DialogInterface dialogInterface, int n)
    {
    	// Do nothing.
    }
}
