package com.valtarix.NoteCamPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends AppTest {
    ReportServerStandIn server;

    @Before
    public void startServerAndApp() throws Exception {
        server = new ReportServerStandIn(0, new PrintStream(new ByteArrayOutputStream()));
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        start();
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    Dialog orientationDialog(boolean rotationBug, boolean upload) {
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
        assertTrue(report, report.matches("ID=[A-Za-z0-9+/=]+ DM=[A-Za-z0-9+/=]+ DS=[A-Za-z0-9+/=]+ DB=[A-Za-z0-9+/=]+ DF=[A-Za-z0-9+/=]+ RotationBug=true"));

        orientationDialog(false, false).findViewById(R.id.Dlg_ButtonOK).performClick();
        Thread.sleep(500);
        assertEquals(1, server.reports.size());
    }
}
