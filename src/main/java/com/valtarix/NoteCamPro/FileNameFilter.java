/*
 * Decides which names navigateTo lists. Unreadable entries are never shown. With allowModify set,
 * only non-hidden directories pass. Otherwise non-hidden directories pass, and so does any file
 * whose lower-cased name ends with filterExtension, or every file when it is null.
 */
package com.valtarix.NoteCamPro;

import java.io.File;
import java.io.FilenameFilter;

final class FileNameFilter implements FilenameFilter
{
    final FileBrowser owner;
    
    FileNameFilter(FileBrowser owner)
    {
        super();
        this.owner = owner;
    }
    
    public final boolean accept(File file, String name)
    {
        File f = new File(file, name);
        
        boolean matches = false;
        if (f.canRead()) {
        	if (owner.allowModify) {
        		if (f.isDirectory() && !f.isHidden()) {
        			matches = true;
        		}
        	}
        	else {
	            boolean matchesExtension = true;
	            if (owner.filterExtension != null) {
	                // Only the name is lower-cased, so a suffix such as ".jpg" matches "A.JPG"
	                // only if filterExtension is itself lower case.
	                matchesExtension = name.toLowerCase().endsWith(owner.filterExtension);
	            }
	            if (matchesExtension || f.isDirectory() && !f.isHidden()) {
	                matches = true;
	            }
        	}
        }
        return matches;
    }
}
