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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Command 9 as the app runs it, against an update server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilTest {
    private static final byte[] APK = "not really an apk".getBytes(StandardCharsets.UTF_8);
    private HttpServer web;
    private String version;

    @Before
    public void serve() throws Exception {
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/update.json", x -> reply(x, ("{\"versionName\":\"" + version + "\",\"apkUrl\":\"app.apk\"}").getBytes(StandardCharsets.UTF_8)));
        web.createContext("/app.apk", x -> reply(x, APK));
        web.start();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange x, byte[] body) throws java.io.IOException {
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void stop() {
        web.stop(0);
    }

    private String update() {
        return "{\"cmdId\":9,\"msg\":{\"updateConfig\":{\"updateUrl\":\"http://127.0.0.1:" + web.getAddress().getPort() + "/update.json\"}}}";
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        version = "2.10.0";
        Intent install;
        try (Terminal t = new Terminal()) {
            shadowOf(t.activity).clearNextStartedActivities();
            t.send(91, Constants.UPDATE_ACTION, update());
            assertEquals("91 9 false", t.reply());
            install = shadowOf(t.activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://com.vallenix.gradepro.fileprovider/"));
        assertArrayEquals(APK, Files.readAllBytes(new File(Constants.localFilePath + "/temp_data/update.apk").toPath()));
    }

    @Test
    public void sameVersionShowsWhyInTheDialog() throws Exception {
        version = "2.9.3";
        try (Terminal t = new Terminal()) {
            t.send(92, Constants.UPDATE_ACTION, update());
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
