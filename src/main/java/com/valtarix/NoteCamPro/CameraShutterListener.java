/*
 * Shutter callback bound to a CameraPreview; the shutter event itself triggers no work, and the
 * owner reference is only stored.
 */
package com.valtarix.NoteCamPro;

import android.hardware.Camera;

final class CameraShutterListener
  implements Camera.ShutterCallback
{
  final CameraPreview owner;

  CameraShutterListener(CameraPreview paramCameraPreview)
  {
    this.owner = paramCameraPreview;
  }

  public final void onShutter()
  {
  }
}
