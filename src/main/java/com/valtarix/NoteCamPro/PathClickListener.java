/*
 * Opens a new FileBrowser in folder mode when the storage path button is pressed. It registers a
 * PathSelectedListener so that choosing a folder with Modify updates the settings dialog. Each
 * click builds a fresh browser, and the previous one stays referenced only until it is replaced.
 */
package com.valtarix.NoteCamPro;

import android.os.Environment;
import android.view.View;

import java.io.File;

final class PathClickListener implements View.OnClickListener
{
    final StorageSettingsDialog owner;
    
    PathClickListener(StorageSettingsDialog owner)
    {
        super();
        this.owner = owner;
    }
    
    public final void onClick(View view)
    {
    	// Starting folder, in order: the path already chosen in this dialog, the saved storageDirectory,
    	// then DCIM/NoteCam on external storage.
    	if (owner.selectedPath == null) {
            if (owner.settings.storageDirectory != null) {
            	owner.selectedPath = owner.settings.storageDirectory;
            }
            else {
            	owner.selectedPath = Environment.getExternalStorageDirectory() + "/DCIM/NoteCam";
            }
        }
        File root = new File(owner.selectedPath);
        // The root falls back to external storage inside FileBrowser if the chosen path does not
        // exist, so a new DCIM/NoteCam path opens at the storage root.
        owner.fileBrowser = new FileBrowser(owner.activity, root, owner.context);
        FileBrowser browser = owner.fileBrowser;
        PathSelectedListener listener = new PathSelectedListener(this);
        // The listener is added straight to the browser's items list, before show, so it is in
        // place when Modify is pressed.
        browser.pendingSelections.items.add(listener);
        owner.fileBrowser.allowModify = true;
        owner.fileBrowser.show();
    }
}
