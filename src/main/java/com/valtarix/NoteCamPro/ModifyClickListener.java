/*
 * Handles the browser's Modify button by wrapping the folder currently shown in a
 * FileCallbackAction and handing it to forEachItem of pendingSelections, so registered
 * FileSelectionListeners receive it.
 */
package com.valtarix.NoteCamPro;

import android.content.DialogInterface;

import java.io.File;

final class ModifyClickListener implements DialogInterface.OnClickListener
{
    final FileBrowser owner;
    
    ModifyClickListener(FileBrowser owner)
    {
        super();
        this.owner = owner;
    }
    
    public final void onClick(DialogInterface dialogInterface, int n)
    {
    	FileBrowser fileBrowser = owner;
        File file = owner.currentDir;
        fileBrowser.pendingSelections.forEachItem(new FileCallbackAction(fileBrowser, file));
    }
}
