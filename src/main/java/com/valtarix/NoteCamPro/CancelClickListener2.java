/*
 * Cancel button handler for the text settings dialog: it cancels the dialog without copying
 * spinner positions to globals or preferences.
 */
package com.valtarix.NoteCamPro;

import android.view.View;

final class CancelClickListener2
  implements View.OnClickListener
{
  final TextSettingDialog owner;

  CancelClickListener2(TextSettingDialog paramTextSettingDialog)
  {
    this.owner = paramTextSettingDialog;
  }

  public final void onClick(View paramView)
  {
    this.owner.dialog.cancel();
  }
}
