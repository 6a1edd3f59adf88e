/*
 * Click handler in the PreviewPanel dialog. It enables the note field and note spinner when
 * settings.showComment is true and disables both otherwise.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class ToggleTextFieldsClickListener implements View.OnClickListener {
    final PreviewPanel dialog;

    ToggleTextFieldsClickListener(PreviewPanel paramNotePhotoSaver) {
        this.dialog = paramNotePhotoSaver;
    }

    public final void onClick(View paramView) {
        // Follows the stored showComment setting, not the clicked view's state.
        if (this.dialog.settings.showComment) {
            this.dialog.noteEdit.setEnabled(true);
            this.dialog.noteSpinner.setEnabled(true);
        } else {
            this.dialog.noteEdit.setEnabled(false);
            this.dialog.noteSpinner.setEnabled(false);
        }
    }
}
