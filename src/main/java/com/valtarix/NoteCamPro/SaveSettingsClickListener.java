package com.valtarix.NoteCamPro;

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
    this.owner.globals.textAlign = this.owner.colorSpinner.getSelectedItemPosition();
    this.owner.globals.maxLineLength = this.owner.transparencySpinner.getSelectedItemPosition();
    this.owner.globals.margin = this.owner.styleSpinner.getSelectedItemPosition();
    this.owner.globals.padding = this.owner.fontFamilySpinner.getSelectedItemPosition();
    this.owner.globals.lineSpacing = this.owner.sizeSpinner.getSelectedItemPosition();
    this.owner.globals.shadowRadius = this.owner.backgroundColorSpinner.getSelectedItemPosition();
    this.owner.globals.alpha = this.owner.backgroundTransparencySpinner.getSelectedItemPosition();
    this.owner.globals.strokeWidth = this.owner.backgroundWidthSpinner.getSelectedItemPosition();
    this.owner.globals.shadowOffsetX = this.owner.backgroundHeightSpinner.getSelectedItemPosition();
    this.owner.globals.shadowOffsetY = this.owner.cameraPreviewSpinner.getSelectedItemPosition();

    this.owner.activity.getSharedPreferences("UserDefault", 0).edit().putInt("Text_Color", this.owner.globals.textAlign).putInt("Text_Transparency", this.owner.globals.maxLineLength).putInt("Text_Style", this.owner.globals.margin).putInt("Text_FontFamily", this.owner.globals.padding).putInt("Text_Size", this.owner.globals.lineSpacing).putInt("Background_Color", this.owner.globals.shadowRadius).putInt("Background_Transparency", this.owner.globals.alpha).putInt("Background_Width", this.owner.globals.strokeWidth).putInt("Background_Height", this.owner.globals.shadowOffsetX).putInt("Text_CameraPreview", this.owner.globals.shadowOffsetY).commit();

    this.owner.callback.updatePaintVars();

    this.owner.dialog.dismiss();
  }
}
