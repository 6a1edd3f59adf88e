/*
 * Redraws the text settings preview whenever the background colour spinner changes. It calls the
 * owning dialog's updatePreview, which reads every spinner's current position itself.
 */
package com.valtarix.NoteCamPro;

import android.view.View;
import android.widget.AdapterView;

final class BackgroundColorItemSelectedListener
  implements AdapterView.OnItemSelectedListener
{
  final TextSettingDialog owner;

  BackgroundColorItemSelectedListener(TextSettingDialog paramTextSettingDialog)
  {
    this.owner = paramTextSettingDialog;
  }

  public final void onItemSelected(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    this.owner.updatePreview();
  }

  /**
   * Clearing the selection does nothing, so the last drawn preview stays.
   */
  public final void onNothingSelected(AdapterView paramAdapterView)
  {
  }
}
