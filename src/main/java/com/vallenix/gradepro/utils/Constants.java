/*
 * Shared constants: the server port, numeric action codes (0 to 7, 9, and 255 for the initial
 * state), message direction flags, a cache key, and file paths. The storage paths and the dated
 * log name are static finals, so they are computed once when the class initialises. A process that
 * runs past midnight keeps the earlier day's log name.
 */
package com.vallenix.gradepro.utils;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Constants {
    public static final int SERVER_PORT = 9500;
    public static final int INIT = 255;//未做任何动作前的初始状态
    public static final int SCREEN_ACTION = 0;//查询（界面状态）
    public static final int GRADE_ACTION = 1;//评分开始
    public static final int GRADE_END = 2;//评分结束
    public static final int EXIT = 3;//离开
    public static final int WELCOME_ACTION = 4;//欢迎
    public static final int SCREEN_OUT = 5;//空闲
    public static final int BIZ_INFO = 6;//查询（业务状态）
    public static final int HEART_BEATS = 7;//心跳包
    public static final int UPDATE_ACTION = 9;

    public static final String CACHE_KEY_MSGUUID = "uuid";

    public static final int MSG_FROM_CLIENT = 1;
    public static final int MSG_TO_CLIENT = 2;
    /**
     * This is a bare file name, while the three paths below begin with a slash, so joining them
     * onto a directory string such as localFilePath needs no extra separator.
     */
    public static final String netConfigFile = "netConfig.txt";
    public static final String socketMsgFile = "/temp_data/socketMsg.txt";
    public static final String personMsgFile = "/temp_data/personMsg.txt";
    public static final String initMsgFile = "/temp_data/initMsg.txt";
    public static final String localFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String localHeadImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/grade/head";
    /**
     * Uses the default locale and time zone, and gives "/log/log" followed by eight date digits
     * and ".txt".
     */
    public static final String logFile = "/log/log" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt";

}
