/*
 * Checks GradeActivity through a Terminal with no commands sent. Startup restores cached window
 * and clerk data and starts SocketService, and the test button opens the rating screen. Bad levels
 * refuse submission until there is a reason and a slide check. The operation-code dialog ends the
 * process only for the right code, and the network and USB icons follow system broadcasts. Each
 * test opens its own Terminal with try-with-resources, so it is closed even when an assertion
 * fails.
 */
package com.vallenix.gradepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.vallenix.gradepro.service.SocketService;
import com.vallenix.gradepro.utils.Constants;
import com.vallenix.gradepro.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class GradeActivityTest {

    @Test
    public void startShowsVersionRestoresCacheAndAsksForTheService() throws Exception {
        // The caches are written before the Terminal is built, so the activity reads them as it
        // starts. The stopsecond of 7 shows up later as the countdown.
        Utils.saveData(null, Constants.initMsgFile, "{\"title\":\"一号窗口\",\"stopsecond\":7}", false);
        Utils.saveData(null, Constants.personMsgFile, "{\"id\":\"1001\",\"name\":\"张三\",\"part\":\"社保\"}", false);
        try (Terminal t = new Terminal()) {
            assertEquals("V2.9.3", t.text(R.id.label_version));
            assertEquals("一号窗口", t.text(R.id.label_title));
            assertEquals("张三", t.text(R.id.label_name));
            assertEquals("1001", t.text(R.id.label_id));
            // The started-service intent must name SocketService.
            assertEquals(SocketService.class.getName(), t.service.getIntent().getComponent().getClassName());
            t.view(R.id.btn_grade_test).performClick();
            // The countdown starts from the cached stopsecond, not from a default.
            Terminal.idleUntil(() -> "7s".equals(t.text(R.id.label_second)));
        }
    }

    @Test
    public void testButtonOpensTheRatingScreenAndSubmitsWithNoPc() throws Exception {
        try (Terminal t = new Terminal()) {
            t.view(R.id.btn_grade_test).performClick();
            assertTrue(t.shown(R.id.ll_grade));
            assertFalse(t.shown(R.id.ll_info));
            // As with a command from the PC, the very-good level is disabled on the test rating
            // screen.
            assertFalse(t.view(R.id.label_verygood).isEnabled());
            t.view(R.id.btn_submit).performClick();
            // With no PC connected, submitting still goes back to the info screen.
            Terminal.idleUntil(() -> t.shown(R.id.ll_info) && !t.shown(R.id.ll_grade));
        }
    }

    @Test
    public void badLevelsNeedAReasonAndTheSlideCheck() throws Exception {
        try (Terminal t = new Terminal()) {
            t.view(R.id.btn_grade_test).performClick();
            // The level shown when the rating screen opens passes the check without a reason.
            assertTrue(t.activity.checkParams());
            for (int level : new int[]{R.id.label_bad, R.id.label_very_bad}) {
                t.view(level).performClick();
                // Both bad levels fail without a reason, and they still fail after one is picked,
                // because the slide check has not been done.
                assertFalse(t.activity.checkParams());
                GridView reasons = t.view(level == R.id.label_bad ? R.id.gv_grade_bad : R.id.gv_grade_verybad);
                reasons.performItemClick(null, 0, 0);
                assertFalse(t.activity.checkParams());
            }
            t.view(R.id.label_good).performClick();
            // A good level passes after a bad one was chosen, so the reason and slide requirements
            // drop away.
            assertTrue(t.activity.checkParams());
        }
    }

    /** System.exit, trapped. */
    static class Exit extends SecurityException {
    }

    @Test
    public void onlyTheRightOperationCodeEndsTheProcess() throws Exception {
        try (Terminal t = new Terminal()) {
            // A wrong code closes the dialog without calling System.exit.
            assertNull(enterCode(t, "123456"));
            assertTrue(enterCode(t, "253259") instanceof Exit);
        }
    }

    private static Throwable enterCode(Terminal t, String code) {
        // Clicking the title opens the code dialog, and its view is the EditText.
        t.view(R.id.label_title).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit();
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the click's posted work now, so an exit call throws here inside the try.
            shadowOf(Looper.getMainLooper()).idle();
            return null;
        } catch (Exit e) {
            return e;
        } finally {
            // The manager is removed even on failure, so later tests and the JVM can exit
            // normally.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void networkIconShowsWhileWifiIsConnected() throws Exception {
        try (Terminal t = new Terminal()) {
            ConnectivityManager cm = (ConnectivityManager) t.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected WIFI network, added after the real list is cleared, so it is the only
            // network.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(cm).clearAllNetworks();
            shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
            // The broadcast takes effect only after the main looper is idled.
            t.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(t.shown(R.id.icon_network));

            shadowOf(cm).clearAllNetworks();
            t.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // Without a network the icon is GONE, not just INVISIBLE.
            assertEquals(View.GONE, t.view(R.id.icon_network).getVisibility());

            // below API 21 each type is asked for: wifi is connected, and this device has no ethernet
            int sdk = Build.VERSION.SDK_INT;
            // Forcing level 19 takes the per-type lookup path. The real level is restored in
            // finally so that other tests are not affected.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
            try {
                shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
                t.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(t.shown(R.id.icon_network));
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            }
        }
    }

    @Test
    public void usbIconShowsWhileUsbIsConnected() throws Exception {
        try (Terminal t = new Terminal()) {
            // The USB state broadcast's connected extra alone switches the icon on and off.
            t.activity.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(t.shown(R.id.icon_usb));
            t.activity.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", false));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, t.view(R.id.icon_usb).getVisibility());
        }
    }
}
