/*
 * Click handler for SettingDialog's Close button; it cancels the Dialog that SettingDialog holds.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class DismissListener implements View.OnClickListener {
    private final SettingDialog owner;

    DismissListener(SettingDialog settingDialog) {
        this.owner = settingDialog;
    }

    @Override
    public final void onClick(View view) {
        this.owner.dialog.cancel();
    }
}
