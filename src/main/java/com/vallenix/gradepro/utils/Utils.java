/*
 * Static helpers used across the app: screen size, stack traces as text for the log, bitmap
 * scaling, UTF-8 text files under Constants.localFilePath, file deletion and a guard against
 * repeated submits. The file helpers log IOExceptions and swallow them, so callers get null or
 * nothing rather than an exception. The click guard's time is one static value shared by every
 * caller.
 */
package com.vallenix.gradepro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

public class Utils {
    private static Logger log = Logger.getLogger(Utils.class);
    //两次提交的最短间隔
    private static final long DOUBLE_CLICK_MS = 1000;
    /**
     * Starts at 0, so the first call to isFastDoubleClick always returns false.
     */
    private static long lastClickTime;

    public static int getWindowWidth() {
        // The sizes come from the system resources' display metrics, not from a particular window
        // or view.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static String getStackTrace(Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * 缩放到 width*height；尺寸未知（0，尚未布局）时原样返回
     */
    public static Bitmap resizeBmp(Bitmap bmp, int width, int height) {
        // A null bitmap comes back as null, so callers can pass a bitmap that has not loaded yet.
        if (bmp == null || width <= 0 || height <= 0) {
            return bmp;
        }
        // The filter flag gives smoother scaling than taking the nearest pixels.
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    /**
     * 读取 Constants.localFilePath 下的文件，文件不存在时返回 null
     */
    public static String readFile(Context context, String path) {
        File file = new File(Constants.localFilePath + path);
        // A missing path and a folder both give null, the same as a read error, so null does not
        // tell the three apart.
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            log.debug(getStackTrace(ex));
            return null;
        }
    }

    /**
     * 写入 Constants.localFilePath 下的文件，append 为 false 时覆盖
     */
    public static void saveData(Context context, String path, String text, boolean append) {
        File file = new File(Constants.localFilePath + path);
        // Creates missing parent folders so a first save works. If that fails, the open fails and
        // the error is only logged.
        file.getParentFile().mkdirs();
        // With append false the file is truncated before writing, so a save replaces the old
        // content.
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            log.debug(getStackTrace(ex));
        }
    }

    public static boolean deleteSingleFile(String fullPath) {
        File file = new File(fullPath);
        // Because of short-circuiting, folders and missing paths return false without any delete
        // being attempted.
        return file.isFile() && file.delete();
    }

    /**
     * 距上次点击不足 DOUBLE_CLICK_MS 视为重复点击
     */
    public static synchronized boolean isFastDoubleClick() {
        // A rejected click does not move lastClickTime, so the window counts from the last
        // accepted click. With an accepted click at 0 ms, a click at 500 ms is rejected, and one
        // at 1200 ms is accepted and becomes the new reference.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < DOUBLE_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
