/*
 * Checks how ServiceBroadcastReceiver handles three actions. A stop request stops SocketService.
 * Boot completion opens GradeActivity in a new task and shows a toast. A battery change shows a
 * toast of its own.
 */
package com.vallenix.gradepro.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vallenix.gradepro.activity.GradeActivity;
import com.vallenix.gradepro.service.SocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The explicit component delivers the broadcast straight to the receiver. Idling the main
     * looper runs onReceive before the assertions read what it started, stopped or toasted.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, ServiceBroadcastReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stopBootAndBatteryBroadcasts() {
        send("NotifyServiceStop");
        assertEquals(SocketService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        send(Intent.ACTION_BOOT_COMPLETED);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GradeActivity.class.getName(), started.getComponent().getClassName());
        // Masking checks only that FLAG_ACTIVITY_NEW_TASK is set, since other flags may also be
        // present.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("boot completed", ShadowToast.getTextOfLatestToast());

        send(Intent.ACTION_BATTERY_CHANGED);
        assertEquals("battery changed", ShadowToast.getTextOfLatestToast());
    }
}
