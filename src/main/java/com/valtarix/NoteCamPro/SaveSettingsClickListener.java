/*
 * Commits the text settings dialog. It reads the ten spinner positions into the shared
 * GlobalVariable, persists the same values to the UserDefault preferences, tells the callback to
 * refresh its paint settings, then dismisses the dialog. The order matters: preferences are
 * written from the globals, and the callback is notified only after both hold the new values.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.view.View;

final class SaveSettingsClickListener
  implements View.OnClickListener
{
  final TextSettingDialog owner;

  SaveSettingsClickListener(TextSettingDialog paramTextSettingDialog)
  {
    this.owner = paramTextSettingDialog;
  }

  public final void onClick(View paramView)
  {
    // Positions are stored as raw indices, meaningful only against the item order
    // TextSettingDialog builds for each spinner.
    this.owner.globals.textColor = this.owner.colorSpinner.getSelectedItemPosition();
    this.owner.globals.textTransparency = this.owner.transparencySpinner.getSelectedItemPosition();
    this.owner.globals.textStyle = this.owner.styleSpinner.getSelectedItemPosition();
    this.owner.globals.textFontFamily = this.owner.fontFamilySpinner.getSelectedItemPosition();
    this.owner.globals.textSize = this.owner.sizeSpinner.getSelectedItemPosition();
    this.owner.globals.backgroundColor = this.owner.backgroundColorSpinner.getSelectedItemPosition();
    this.owner.globals.backgroundTransparency = this.owner.backgroundTransparencySpinner.getSelectedItemPosition();
    this.owner.globals.backgroundWidth = this.owner.backgroundWidthSpinner.getSelectedItemPosition();
    this.owner.globals.backgroundHeight = this.owner.backgroundHeightSpinner.getSelectedItemPosition();
    // The camera preview choice is saved here even though it never affects the dialog's preview
    // image.
    this.owner.globals.textOnCameraPreview = this.owner.cameraPreviewSpinner.getSelectedItemPosition();

    // commit writes synchronously, so the values are on disk before updatePaintVars runs.
    this.owner.activity.getSharedPreferences("UserDefault", Context.MODE_PRIVATE).edit().putInt("Text_Color", this.owner.globals.textColor).putInt("Text_Transparency", this.owner.globals.textTransparency).putInt("Text_Style", this.owner.globals.textStyle).putInt("Text_FontFamily", this.owner.globals.textFontFamily).putInt("Text_Size", this.owner.globals.textSize).putInt("Background_Color", this.owner.globals.backgroundColor).putInt("Background_Transparency", this.owner.globals.backgroundTransparency).putInt("Background_Width", this.owner.globals.backgroundWidth).putInt("Background_Height", this.owner.globals.backgroundHeight).putInt("Text_CameraPreview", this.owner.globals.textOnCameraPreview).commit();

    this.owner.callback.updatePaintVars();

    this.owner.dialog.dismiss();
  }
}
