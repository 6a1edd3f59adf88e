/*
 * Cancel button of the PreviewPanel dialog. It clears the preview's captureRequested flag first,
 * then cancels the dialog, which fires any cancel listener registered on it.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class CancelTextSettingsClickListener implements View.OnClickListener {
    final PreviewPanel dialog;

    CancelTextSettingsClickListener(PreviewPanel paramNotePhotoSaver) {
        this.dialog = paramNotePhotoSaver;
    }

    public final void onClick(View paramView) {
        this.dialog.cameraPreview.captureRequested = false;
        this.dialog.dialog.cancel();
    }
}
