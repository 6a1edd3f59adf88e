/*
 * Stores the folder chosen in the browser as the dialog's selectedPath and shows it with a
 * trailing slash. SaveClickListener saves it later.
 */
package com.valtarix.NoteCamPro;

import android.widget.TextView;

import java.io.File;

final class PathSelectedListener implements FileSelectionListener
{
    final PathClickListener owner;
    
    PathSelectedListener(PathClickListener owner)
    {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void onFileSelected(File file)
    {
    	owner.owner.selectedPath = file.toString();
        TextView target = owner.owner.pathTextView;
        String text = owner.owner.selectedPath + "/";
        target.setText(text);
    }
}
