/*
 * Checks for and installs a newer build. getServerVersionCode downloads a JSON description,
 * compares its versionName with the one given to getInstance, and only when the server's is newer
 * downloads the package into the local data path. It then opens the system installer on a
 * FileProvider URI. Apart from launching the installer, each path ends in an exception, and the
 * expected cases carry a readable message for the caller to show. Both downloads go through fetch,
 * which holds the whole response in memory.
 */
package com.vallenix.gradepro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * 在线更新：读取更新地址上的版本说明 {"versionName": "...", "apkUrl": "..."}，
 * 服务器版本较新时下载安装包并打开系统安装界面
 */
public class UpgradeUtil {
    private static Logger log = Logger.getLogger(UpgradeUtil.class);
    private static final String APK_FILE = "/temp_data/update.apk";
    private static final int TIMEOUT_MS = 10000;

    private final String versionName;
    private final Context context;

    private UpgradeUtil(String versionName, Context context) {
        this.versionName = versionName;
        this.context = context;
    }

    /**
     * Each call builds a new instance; nothing is shared between calls.
     */
    public static UpgradeUtil getInstance(String versionName, Context context) {
        return new UpgradeUtil(versionName, context);
    }

    /**
     * 无需更新或更新失败时抛出异常，异常信息说明原因
     */
    public void getServerVersionCode(String url) throws Exception {
        JSONObject info;
        try {
            // Only I/O failures are wrapped with a message; a JSON parse error is not an
            // IOException and is passed on as it is.
            info = JSONObject.parseObject(new String(fetch(url), "UTF-8"));
        } catch (IOException ex) {
            throw new Exception("无法获取更新信息：" + ex.getMessage(), ex);
        }
        // A null parse result, or a missing versionName, counts as nothing to update, and the
        // message then shows "null".
        String serverVersion = info == null ? null : info.getString("versionName");
        // Equal versions throw too: a server 2.9.3 against a current 2.9.3 compares to 0.
        if (serverVersion == null || compareVersion(serverVersion, versionName) <= 0) {
            throw new Exception("当前已是最新版本 V" + versionName + "，服务器版本 V" + serverVersion);
        }
        File apk = new File(Constants.localFilePath + APK_FILE);
        // The result of mkdirs is ignored; if the folder cannot be made, FileOutputStream fails
        // and the error is reported as a download failure.
        apk.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(apk)) {
            // apkUrl is resolved against the description's URL, so a relative name is taken from
            // the same folder and an absolute URL is used as it is. The package is read fully
            // before it is written.
            out.write(fetch(new URL(new URL(url), info.getString("apkUrl")).toString()));
        } catch (IOException ex) {
            throw new Exception("安装包下载失败：" + ex.getMessage(), ex);
        }
        log.debug("安装包已下载 V" + serverVersion + " => " + apk);
        // The authority must match a FileProvider declared as the package name plus
        // ".fileprovider"; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the file behind the URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }

    //按点分的数字逐段比较，如 2.10.0 比 2.9.3 新
    static int compareVersion(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int nb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Connecting and each read wait up to TIMEOUT_MS, ten seconds. An HTTP error status makes
     * getInputStream throw IOException. The connection is disconnected even when reading fails.
     */
    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
