/*
 * Checks the rotation-bug report that the orientation settings row sends: with the upload box
 * ticked, pressing OK sends one report whose device values are encrypted and base64 encoded, and
 * with it clear nothing is sent. Setup fixes the build model, brand and manufacturer, starts
 * ReportServerStandIn and routes the app's HTTP through it by the proxy system properties, then
 * launches the app. Teardown clears those properties and stops the server.
 */
package com.valtarix.NoteCamPro;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTest {
    ReportServerStandIn server;

    /** The report protocol's form of a device value: AES with the app's key, then base64. */
    static String encrypted(String value) throws Exception {
        // ECB uses no IV, so the same value always encrypts to the same text, which lets the test
        // build the expected report exactly.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes()));
    }

    @Before
    public void startServerAndApp() throws Exception {
        ShadowBuild.setModel("TX-200");
        ShadowBuild.setBrand("acme");
        ShadowBuild.setManufacturer("Acme Devices");
        // Port 0 lets a free port be chosen and port() reads it back; the byte stream swallows the
        // server's log.
        server = new ReportServerStandIn(0, new PrintStream(new ByteArrayOutputStream()));
        // With the HTTP proxy pointed at the local server, the app's requests reach it whatever
        // host they name.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        start();
    }

    @After
    public void stopServer() {
        // Cleared so later tests do not send HTTP to a server that has stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    Dialog orientationDialog(boolean rotationBug, boolean upload) {
        // Row 6 is the orientation row; each box is clicked only when its state differs, so the
        // helper works from either starting state.
        Dialog dialog = open(6);
        if (SettingsTest.checked(dialog, R.id.Dlg_Orientation_RotationBug_CheckBox1) != rotationBug) {
            dialog.findViewById(R.id.Dlg_Orientation_RotationBug_CheckBox1).performClick();
        }
        if (SettingsTest.checked(dialog, R.id.Dlg_UploadRotationBug_CheckBox) != upload) {
            dialog.findViewById(R.id.Dlg_UploadRotationBug_CheckBox).performClick();
        }
        return dialog;
    }

    @Test
    public void theUploadBoxSendsOneReportWithTheRotationBugBox() throws Exception {
        orientationDialog(true, true).findViewById(R.id.Dlg_ButtonOK).performClick();
        await(() -> !server.reports.isEmpty());
        assertEquals(1, server.reports.size());
        String report = server.reports.get(0);
        // Fields come in a fixed order separated by single spaces, and only RotationBug stays in
        // plain text.
        assertEquals("ID=" + encrypted("3f2a9c1b7d4e6a80") + " DM=" + encrypted("TX-200") + " DS=" + encrypted(Build.SERIAL)
                + " DB=" + encrypted("acme") + " DF=" + encrypted("Acme Devices") + " RotationBug=true", report);

        // With both boxes clear, OK must send nothing; the half-second sleep gives a stray report
        // time to arrive.
        orientationDialog(false, false).findViewById(R.id.Dlg_ButtonOK).performClick();
        Thread.sleep(500);
        assertEquals(1, server.reports.size());
    }
}
