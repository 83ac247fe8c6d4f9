/*
 * Runs update command 9 through a live Terminal against a local HTTP server. The server offers a
 * fake package at /app.apk and an update description at /update.json. With versionName 2.10.0 the
 * reply is true, the package lands in temp_data/update.apk, and an install intent goes through the
 * app's FileProvider. With 2.9.3 the reply is false and the dialog names that version.
 * compareVersion is also checked on its own.
 */
package com.vallenix.gradepro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.vallenix.gradepro.Terminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Command 9 as the app runs it, against an update server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilTest {
    private static final byte[] APK = "not really an apk".getBytes(StandardCharsets.UTF_8);
    private HttpServer web;

    @Before
    public void serve() throws Exception {
        web = Terminal.web();
        Terminal.serve(web, "/app.apk", APK);
    }

    @After
    public void stop() {
        web.stop(0);
    }

    /** Command 9 pointing at an update description of that version. */
    private String update(String version) {
        // apkUrl is the relative "app.apk"; the download assertion shows it resolving to /app.apk
        // on this same server.
        String url = Terminal.serve(web, "/update.json", ("{\"versionName\":\"" + version + "\",\"apkUrl\":\"app.apk\"}").getBytes(StandardCharsets.UTF_8));
        return "{\"cmdId\":9,\"msg\":{\"updateConfig\":{\"updateUrl\":\"" + url + "\"}}}";
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        Intent install;
        try (Terminal t = new Terminal()) {
            // Cleared so that the next started activity read below is the installer intent, not
            // the launch.
            shadowOf(t.activity).clearNextStartedActivities();
            t.send(91, Constants.UPDATE_ACTION, update("2.10.0"));
            // The reply reads "msgId cmd body": 91 echoes the request id, and 9 is the command.
            assertEquals("91 9 true", t.reply());
            install = shadowOf(t.activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://com.vallenix.gradepro.fileprovider/"));
        assertArrayEquals(APK, Files.readAllBytes(new File(Constants.localFilePath + "/temp_data/update.apk").toPath()));
    }

    @Test
    public void sameVersionShowsWhyInTheDialog() throws Exception {
        try (Terminal t = new Terminal()) {
            t.send(92, Constants.UPDATE_ACTION, update("2.9.3"));
            assertEquals("92 9 false", t.reply());
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().contains("2.9.3"));
        }
    }

    @Test
    public void versionsCompareNumberByNumber() {
        assertTrue(UpgradeUtil.compareVersion("2.10.0", "2.9.3") > 0);
        assertTrue(UpgradeUtil.compareVersion("2.9.3", "2.9.3.1") < 0);
        assertEquals(0, UpgradeUtil.compareVersion("2.9.3", "2.9.3.0"));
    }
}
