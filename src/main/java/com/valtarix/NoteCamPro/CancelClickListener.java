/*
 * Closes the storage settings dialog without saving anything when its Cancel button is clicked, by
 * cancelling the held dialog.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
    final StorageSettingsDialog owner;
    
    CancelClickListener(StorageSettingsDialog owner)
    {
        super();
        this.owner = owner;
    }
    
    public final void onClick(View view)
    {
        owner.dialog.cancel();
    }
}
