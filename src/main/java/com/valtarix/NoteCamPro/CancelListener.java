/*
 * Click handler that cancels the dialog held by the PreviewSettingDialog it was built with, saving
 * nothing.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class CancelListener implements View.OnClickListener {
    private final PreviewSettingDialog owner;

    CancelListener(PreviewSettingDialog settingsDialog) {
        this.owner = settingsDialog;
    }

    @Override
    public final void onClick(View view) {
        this.owner.dialog.cancel();
    }
}
