/*
 * Called for the text colour spinner. Each selection makes the owning dialog rebuild its whole
 * preview bitmap from all spinner positions, not just this one.
 */
package com.valtarix.NoteCamPro;

import android.view.View;
import android.widget.AdapterView;

final class ColorItemSelectedListener
  implements AdapterView.OnItemSelectedListener
{
  final TextSettingDialog owner;

  ColorItemSelectedListener(TextSettingDialog paramTextSettingDialog)
  {
    this.owner = paramTextSettingDialog;
  }

  public final void onItemSelected(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    this.owner.updatePreview();
  }

  public final void onNothingSelected(AdapterView paramAdapterView)
  {
  }
}
