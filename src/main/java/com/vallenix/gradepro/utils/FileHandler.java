/*
 * Stores one string in userinfo.txt in the app's internal files directory and reads it back.
 * writeData goes through writeTxtToFile, which first makes sure the directory and file exist via
 * makeFilePath and makeRootDirectory. It then deletes and recreates the file, so each write
 * replaces the old content. getFileContent reads the same file line by line as UTF-8. Exceptions
 * are logged and not rethrown, so a failed read returns what was read so far, possibly an empty
 * string.
 */
package com.vallenix.gradepro.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class FileHandler {
    // 写入文件
    public void writeData(Context context, String username) {
        // writeTxtToFile joins the file name directly onto this directory string, so the trailing
        // separator is required.
        writeTxtToFile(username, context.getFilesDir() + File.separator, "userinfo.txt");
    }

    // 读取文件
    public String getFileContent(Context context) {
        String filePathAndName = context.getFilesDir() + File.separator;
        // The path gets two separators in a row; java.io.File collapses duplicates, so this names
        // the same file that writeData writes.
        File file = new File(filePathAndName + File.separator + "userinfo.txt");
        String content = "";
        // A missing file passes these checks, then FileNotFoundException is logged and an empty
        // string is returned.
        if (!file.isDirectory()) {     // 检查此路径名的文件是否是一个目录(文件夹)
            if (file.getName().endsWith("txt")) {
                try {
                    InputStream instream = new FileInputStream(file);
                    InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    // 分行读取
                    while ((line = buffreader.readLine()) != null) {
                        // Each line gets "\n" appended, so the result always ends with a newline
                        // and line endings are normalised to "\n".
                        content += line + "\n";
                    }
                    instream.close();//关闭输入流
                } catch (FileNotFoundException e) {
                    Log.d("TestFile", "The File doesn't not exist.");
                } catch (IOException e) {
                    Log.d("TestFile", e.getMessage());
                }
            }
        }
        return content;
    }

    //生成文件
    private void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);
        String strFilePath = filePath + fileName;
        try {
            File file = new File(strFilePath);
            // makeFilePath has just created the file, so this delete makes the write below a full
            // replacement instead of an append.
            if (file.exists()) {//如果文件存在，则先删除文件本身
                file.delete();
            }
            if (!file.exists()) {
                Log.d("UserInfoFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" writes each update of the file content synchronously to the storage
            // device.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            // The file was just recreated empty, so its length is 0 and the bytes land at the
            // start.
            raf.seek(file.length());
            // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
            // reader's decoding.
            raf.write(strcontent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("UserInfoFile", "Error on write File:" + e);
        }
    }

    // 生成文件
    private File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    // 生成文件夹
    private static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last directory level; the files directory normally exists
                // already, so this seldom does anything.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }
}
