/*
 * Carries one file to selection observers: accept casts each listener to FileSelectionListener and
 * passes it the file. ModifyClickListener creates one for the current folder.
 */
package com.valtarix.NoteCamPro;

import java.io.File;

final class FileCallbackAction implements ItemCallback
{
    private final File file;
    final FileBrowser owner;
    
    FileCallbackAction(FileBrowser owner, File file)
    {
        super();
        this.owner = owner;
        this.file = file;
    }
    
    @Override
    public final void accept(Object listener)
    {
        ((FileSelectionListener)listener).onFileSelected(file);
    }
}
