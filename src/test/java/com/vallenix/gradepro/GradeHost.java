package com.vallenix.gradepro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vallenix.gradepro.activity.GradeActivity;
import com.vallenix.gradepro.service.SocketService;
import com.vallenix.gradepro.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The start (README): plays the device's part. Launches GradeActivity as the launcher does, creates SocketService
 * when the app asks for it, and keeps the main looper turning until the process is stopped. Outside the test run:
 * mvn test -Dtest=GradeHost
 */
@RunWith(RobolectricTestRunner.class)
public class GradeHost {

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        launch();
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(SocketService.class, service).create().startCommand(0, 1);
                System.out.println("GradePro started, listening on port 9500; log: " + Constants.localFilePath + Constants.logFile);
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                System.out.println("started: " + started);
            }
            Thread.sleep(20);
        }
    }

    /** Launches GradeActivity as the launcher does; as on a device, its shown window tells its views so (Fresco's cue). */
    static ActivityController<GradeActivity> launch() {
        ActivityController<GradeActivity> activity = Robolectric.buildActivity(GradeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ReflectionHelpers.callInstanceMethod(activity.get().getWindow().getDecorView(), "dispatchVisibilityAggregated",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        return activity;
    }
}
