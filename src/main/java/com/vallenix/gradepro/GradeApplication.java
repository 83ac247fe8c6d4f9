/*
 * Sets up logging and image loading for the whole process at startup. The log4j root logger is set
 * to DEBUG and given a file appender under Constants.localFilePath, and then Fresco is
 * initialized.
 */
package com.vallenix.gradepro;

import android.app.Application;

import com.vallenix.gradepro.utils.Constants;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class GradeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //日志写入 Constants.localFilePath + Constants.logFile
        Logger root = Logger.getRootLogger();
        root.setLevel(Level.DEBUG);
        try {
            // The appender opens in append mode, so lines from earlier runs are kept. If it cannot
            // open, startup still goes on to Fresco without file logging.
            root.addAppender(new FileAppender(new PatternLayout("%d [%t] %-5p %c - %m%n"), Constants.localFilePath + Constants.logFile, true));
        } catch (IOException ex) {
            android.util.Log.e("GradeApplication", "log file: " + ex.getMessage());
        }
        //SimpleDraweeView 需要
        Fresco.initialize(this);
    }
}
