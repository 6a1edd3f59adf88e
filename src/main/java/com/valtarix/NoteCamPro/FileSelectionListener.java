/*
 * Receives the folder a FileBrowser reports when its Modify button is pressed.
 */
package com.valtarix.NoteCamPro;

import java.io.File;

public interface FileSelectionListener
{
    void onFileSelected(File file);
}
