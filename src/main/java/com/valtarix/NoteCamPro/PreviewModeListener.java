/*
 * Applies the preview mode picked in the PreviewSettingDialog's radio group, then saves it and the
 * recent comments. Quick and Standard keep or create a PreviewPanel on a new Dialog and drop the
 * PhotoSaver; Full keeps or creates a PhotoSaver and drops the PreviewPanel. The comment box text
 * is then added to the active handler's recent comments. The mode and comments 0..9 are written to
 * the "UserDefault" preferences, and the dialog is dismissed.
 */
package com.valtarix.NoteCamPro;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

final class PreviewModeListener implements View.OnClickListener {
    private final PreviewSettingDialog owner;

    PreviewModeListener(PreviewSettingDialog settingsDialog) {
        this.owner = settingsDialog;
    }

    @Override
    public final void onClick(View view) {
        // With no recognized button checked, previewMode and the handlers stay as they were.
        switch (this.owner.previewModeGroup.getCheckedRadioButtonId()) {
            default:
                break;
            case R.id.Dlg_PreviewMode_Quick_RadioButton:
                // A handler is created only when absent, so an existing one keeps its state.
                if ((this.owner.previewPanelHandler == null)
                        || (this.owner.previewPanelHandler == null)) {
                    this.owner.firstDialog = new Dialog(this.owner.activity);
                    this.owner.previewPanelHandler = new PreviewPanel(
                            this.owner.firstDialog, this.owner.context,
                            this.owner.geotagSettings, this.owner.callback,
                            this.owner.activity);
                }
                // Drops the PhotoSaver and its dialog so only the PreviewPanel stays live.
                this.owner.secondDialog = null;
                this.owner.photoSaver = null;
                this.owner.globals.previewMode = 2;
                break;
            case R.id.Dlg_PreviewMode_Standard_RadioButton:
                if ((this.owner.previewPanelHandler == null)
                        || (this.owner.previewPanelHandler == null)) {
                    this.owner.firstDialog = new Dialog(this.owner.activity);
                    this.owner.previewPanelHandler = new PreviewPanel(
                            this.owner.firstDialog, this.owner.context,
                            this.owner.geotagSettings, this.owner.callback,
                            this.owner.activity);
                }
                this.owner.secondDialog = null;
                this.owner.photoSaver = null;
                this.owner.globals.previewMode = 0;
                break;

            case R.id.Dlg_PreviewMode_Full_RadioButton:
                if ((this.owner.photoSaver == null)
                        || (this.owner.photoSaver == null)) {
                    this.owner.secondDialog = new Dialog(this.owner.activity);
                    this.owner.photoSaver = new PhotoSaver(
                            this.owner.secondDialog, this.owner.context,
                            this.owner.geotagSettings, this.owner.callback,
                            this.owner.activity);
                }
                // Drops the PreviewPanel and its dialog so only the PhotoSaver stays live.
                this.owner.firstDialog = null;
                this.owner.previewPanelHandler = null;
                this.owner.globals.previewMode = 1;
                break;
        }
        // Read after the switch so the text goes to the handler for the new mode.
        String str = this.owner.commentEditText.getText().toString();
        // Quick mode (2) matches neither branch, so its comment text is not recorded.
        if (this.owner.globals.previewMode == 0) {
            this.owner.previewPanelHandler.addRecentComment(str);
            this.owner.previewPanelHandler.populateAddressSpinner();
        } else if (this.owner.globals.previewMode == 1) {
            this.owner.photoSaver.addRecentComment(str);
            this.owner.photoSaver.populateCommentSpinner();
        }

        // commit writes synchronously before the dialog closes; comments[10] is not saved.
        this.owner.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE)
                .edit()
                .putInt("PreviewMode", this.owner.globals.previewMode)
                .putString("Comment0",
                        this.owner.globals.comments[0])
                .putString("Comment1",
                        this.owner.globals.comments[1])
                .putString("Comment2",
                        this.owner.globals.comments[2])
                .putString("Comment3",
                        this.owner.globals.comments[3])
                .putString("Comment4",
                        this.owner.globals.comments[4])
                .putString("Comment5",
                        this.owner.globals.comments[5])
                .putString("Comment6",
                        this.owner.globals.comments[6])
                .putString("Comment7",
                        this.owner.globals.comments[7])
                .putString("Comment8",
                        this.owner.globals.comments[8])
                .putString("Comment9",
                        this.owner.globals.comments[9])
                .commit();
        // Dismisses rather than cancels, unlike CancelListener.
        this.owner.dialog.dismiss();
    }
}
