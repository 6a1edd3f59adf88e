/*
 * Holds a non-directory file tapped in the browser. ItemClickListener passes one to
 * pendingFileActions.forEachItem, and accept receives each observer.
 */
package com.valtarix.NoteCamPro;

import java.io.File;

final class PendingFileAction implements ItemCallback
{
    private final File file;
    final FileBrowser owner;
    
    PendingFileAction(FileBrowser owner, File file)
    {
        super();
        this.owner = owner;
        this.file = file;
    }
    
    @Override
    public final void accept(Object arg1)
    {
    	File selected = file;
    }
}
