/*
 * Collects build and device identifiers, encrypts each one with AES and Base64-encodes the result.
 * It then passes them, with a caller-supplied flag, as query parameters in a URL handed to
 * UrlPingTask. The identifiers live in package-visible fields that are overwritten in place, first
 * with raw values and then with ciphertext, so what they hold depends on how far sendDeviceInfo
 * got.
 */
package com.valtarix.NoteCamPro;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public final class DeviceInfoReporter
{
  /**
   * These fields hold raw values after collection and Base64 ciphertext after encryption; url
   * keeps the last report address built.
   */
  String androidId;
  String url;
  String model;
  String serial;
  String brand;
  String manufacturer;
  private Context context;

  public DeviceInfoReporter(Context paramContext)
  {
    this.context = paramContext;
  }

  // Encrypts the device identifiers and reports them together with the rotation bug flag.
  // Returns false when model or serial are unavailable.
  public final boolean sendDeviceInfo(boolean paramBoolean)
  {
    boolean result = true;

    this.brand = Build.BRAND;
    this.manufacturer = Build.MANUFACTURER;

    this.androidId = Settings.Secure.getString(this.context.getContentResolver(), "android_id");

    boolean bool1;
    // An empty model or serial stops the report before anything is encrypted or sent, but brand,
    // manufacturer and androidId have already been stored in the fields by then.
    if ((!Build.MODEL.equals("")) && (!Build.SERIAL.equals("")))
    {
      this.model = Build.MODEL;
      this.serial = Build.SERIAL;
      bool1 = true;
    }
    else {
      bool1 = false;
    }

    if (!bool1) {
      return false;
    }

    SecretKeySpec localSecretKeySpec = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
    try
    {
      // One cipher instance encrypts all five values in turn; doFinal resets it to its initialised
      // state after each call, so every value is encrypted independently.
      Cipher localCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      // Mode 1 is Cipher.ENCRYPT_MODE.
      localCipher.init(1, localSecretKeySpec);

      byte[] bDeviceModelEncrypted = localCipher.doFinal(this.model.getBytes());

      Base64 localBase64 = new Base64();
      this.model = new String(localBase64.encode(bDeviceModelEncrypted));

      byte[] bDeviceSerialEncrypted = localCipher.doFinal(this.serial.getBytes());
      this.serial = new String(localBase64.encode(bDeviceSerialEncrypted));

      byte[] bDeviceBrandEncrypted = localCipher.doFinal(this.brand.getBytes());
      this.brand = new String(localBase64.encode(bDeviceBrandEncrypted));

      byte[] bManufacturerEncrypted = localCipher.doFinal(this.manufacturer.getBytes());
      this.manufacturer = new String(localBase64.encode(bManufacturerEncrypted));

      byte[] bAndroidIdEncrypted = localCipher.doFinal(this.androidId.getBytes());
      this.androidId = new String(localBase64.encode(bAndroidIdEncrypted));
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
    } catch (NoSuchPaddingException localNoSuchPaddingException) {
    }
    catch (InvalidKeyException localInvalidKeyException) {
    }
    catch (IllegalBlockSizeException localIllegalBlockSizeException) {
    }
    catch (BadPaddingException localBadPaddingException)
    {
    }

    // Reached even after a cipher exception is dropped above. In that case fields converted before
    // the failure hold ciphertext and the rest keep raw values.
    try
    {
      // Each value is URL-encoded because Base64 output can contain plus, slash and equals
      // characters; the flag is appended as true or false.
      this.url = ("http://reports.example/AngleCam/OrientationRotationBug.php?ID=" + URLEncoder.encode(this.androidId, "UTF-8") + "&DM=" + URLEncoder.encode(this.model, "UTF-8") + "&DS=" + URLEncoder.encode(this.serial, "UTF-8") + "&DB=" + URLEncoder.encode(this.brand, "UTF-8") + "&DF=" + URLEncoder.encode(this.manufacturer, "UTF-8") + "&RotationBug=" + paramBoolean);

      // Passes this reporter as UrlPingTask's owner; the task's outcome does not affect the value
      // this method returns.
      new UrlPingTask(this).execute(new String[] { this.url });
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      // UTF-8 support is required on every Java platform, yet if this branch is reached the method
      // still returns true without having started the task.
      return result;
    }

    return result;
  }
}
