/*
 * Runs the app end to end under Robolectric. Each test sends command frames through a Terminal and
 * checks the replies, given as message id, command and text. It also checks the screens, the
 * sounds played and the cached files. The commands cover heartbeats, clerk info with an avatar
 * from a local HTTP server, welcome and idle texts, a bad rating with reason, contact and slide
 * check, the countdown that submits grade 0, a full-window image, and a fetched picture. close
 * shuts the Terminal after each test.
 */
package com.vallenix.gradepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sun.net.httpserver.HttpServer;
import com.vallenix.gradepro.utils.Constants;
import com.vallenix.gradepro.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Commands from the counter's PC over a real socket to the service, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class CommandLinkTest {
    /**
     * The %d fills stopsecond, the countdown length: 9 is checked in the cache and 1 shows as
     * "1s". The %s fills the avatar URL. Replies echo cmdId 255.
     */
    private static final String CLERK = "{\"cmdId\":255,\"title\":\"一号窗口\",\"stopsecond\":%d,\"msg\":{\"person\":"
            + "{\"id\":\"1001\",\"name\":\"张三\",\"part\":\"社保科\",\"avatar\":\"%s\"}}}";
    private static final String NO_AVATAR = "http://127.0.0.1:1/a.png";
    /**
     * JUnit builds a new test instance for each method, so each test starts with a fresh Terminal.
     */
    private final Terminal t = new Terminal();

    @After
    public void close() throws Exception {
        t.close();
    }

    private ShadowSoundPool sounds() {
        // Reads the activity's myPool field by reflection, so the test can ask which raw sounds
        // were played.
        return shadowOf((SoundPool) ReflectionHelpers.getField(t.activity, "myPool"));
    }

    /** Whether the MySurfaceVivew has a bitmap to draw. */
    private boolean drawn(int id) {
        return ReflectionHelpers.getField(t.view(id), "bitmap") != null;
    }

    @Test
    public void heartbeatIsAnsweredByTheServiceAndCmd2ByTheActivity() throws Exception {
        // The service answers a heartbeat even when it has a body, echoing the command, 7, with
        // "true".
        t.send(11, Constants.HEART_BEATS, "{\"cmdId\":7}");
        assertEquals("11 7 true", t.reply());
        // A cmd 2 command also gets "true" with its own cmd, but this answer comes from the
        // activity, not the service.
        t.send(12, Constants.GRADE_END, "{\"cmdId\":2}");
        assertEquals("12 2 true", t.reply());
    }

    private static byte[] png() throws Exception {
        // The path is relative to the directory the tests run in.
        return Files.readAllBytes(new File("stubs/www/picture.png").toPath());
    }

    @Test
    public void clerkInfoIsShownAndCached() throws Exception {
        HttpServer web = Terminal.web();
        // The avatar is served by a local HTTP server, and the server is stopped only after the
        // view has loaded the image.
        String avatar = Terminal.serve(web, "/avatar.png", png());
        t.send(21, Constants.INIT, String.format(CLERK, 9, avatar));
        assertEquals("21 255 true", t.reply());
        SimpleDraweeView photo = t.view(R.id.img_avatar);
        Terminal.idleUntil(() -> photo.getHierarchy().hasImage());
        web.stop(0);
        assertEquals("张三", t.text(R.id.label_name));
        assertEquals("1001", t.text(R.id.label_id));
        assertEquals("社保科", t.text(R.id.label_part));
        assertEquals("一号窗口", t.text(R.id.label_title));
        // The clerk cache keeps the avatar URL, and the window cache keeps stopsecond exactly as
        // sent.
        assertTrue(Utils.readFile(null, Constants.personMsgFile).contains(avatar));
        assertEquals(9, JSONObject.parseObject(Utils.readFile(null, Constants.initMsgFile)).getIntValue("stopsecond"));

        // EXIT empties the clerk labels and deletes the clerk cache, so readFile then returns
        // null.
        t.send(22, Constants.EXIT, "{\"cmdId\":3}");
        assertEquals("22 3 true", t.reply());
        assertEquals("", t.text(R.id.label_name));
        assertEquals("", t.text(R.id.label_id));
        assertNull(Utils.readFile(null, Constants.personMsgFile));
    }

    @Test
    public void welcomeAndIdleShowTheInfoTexts() throws Exception {
        t.send(31, Constants.WELCOME_ACTION, "{\"cmdId\":4,\"title\":\"欢迎\",\"msg\":{\"topPartText\":\"上\",\"bottomPartText\":\"下\"}}");
        assertEquals("31 4 true", t.reply());
        assertEquals("上", t.text(R.id.top_biz_info));
        assertEquals("下", t.text(R.id.bottom_biz_info));
        assertEquals("欢迎", t.text(R.id.label_title));
        // The welcome sound is played together with the texts.
        assertTrue(sounds().wasResourcePlayed(R.raw.welcome));

        // The rating command gets no reply here. The idle command that follows must replace the
        // rating screen with the info screen.
        t.send(32, Constants.GRADE_ACTION, "{\"cmdId\":1}");
        Terminal.idleUntil(() -> t.shown(R.id.ll_grade));
        t.send(33, Constants.SCREEN_OUT, "{\"cmdId\":5,\"msg\":{\"topPartText\":\"空闲\",\"bottomPartText\":\"暂停\"}}");
        assertEquals("33 5 true", t.reply());
        assertTrue(t.shown(R.id.ll_info));
        assertFalse(t.shown(R.id.ll_grade));
        assertEquals("空闲", t.text(R.id.top_biz_info));
    }

    @Test
    public void badRatingWithReasonContactAndSlideIsSentToThePc() throws Exception {
        t.send(41, Constants.GRADE_ACTION, "{\"cmdId\":1,\"title\":\"请评价\"}");
        Terminal.idleUntil(() -> t.shown(R.id.ll_grade));
        // Right after the rating screen opens, the very-good level cannot be chosen.
        assertFalse(t.view(R.id.label_verygood).isEnabled());
        assertTrue(sounds().wasResourcePlayed(R.raw.rate));
        // Nothing is waiting to be read yet: a rating is answered only on submit or timeout.
        assertEquals(0, t.pc.getInputStream().available());

        t.view(R.id.label_bad).performClick();
        // Choosing the bad level shows its reason grid.
        assertTrue(t.shown(R.id.gv_grade_bad));
        GridView reasons = t.view(R.id.gv_grade_bad);
        // Picks the third reason. Bad levels need a reason, contact data and the slide check
        // before they can be submitted.
        reasons.performItemClick(null, 2, 2);
        ((EditText) t.view(R.id.contactNameText)).setText("李四");
        ((EditText) t.view(R.id.contactPhoneText)).setText("13800000000");
        slide(t.view(R.id.sb_progress));
        assertEquals("验证成功", ShadowToast.getTextOfLatestToast());

        t.view(R.id.btn_submit).performClick();
        String reply = t.reply();
        assertTrue(reply, reply.startsWith("41 2 "));
        // substring(5) skips the "41 2 " prefix, which is five characters, and leaves the JSON
        // whose msg.ticketinfo holds the ticket.
        JSONObject ticket = JSONObject.parseObject(reply.substring(5)).getJSONObject("msg").getJSONObject("ticketinfo");
        assertEquals("2209", ticket.getString("grade"));
        assertEquals("李四", ticket.getString("contactName"));
        assertEquals("13800000000", ticket.getString("contactPhone"));
        assertTrue(sounds().wasResourcePlayed(R.raw.thanks));

        // A second submit within the click guard's window is refused with a toast. Later the
        // screen returns to info, and no second reply is sent.
        t.view(R.id.btn_submit).performClick();
        assertEquals("请勿重复提交", ShadowToast.getTextOfLatestToast());
        Terminal.idleUntil(() -> t.shown(R.id.ll_info) && !t.shown(R.id.ll_grade));
        assertEquals(0, t.pc.getInputStream().available());
    }

    /** The slide check as a finger does it: down at the left end, move to the right end, up. */
    private static void slide(View bar) {
        // The down event is at x 1 rather than 0, and the move and up events land at the bar's
        // full width over 100 ms, halfway down the bar.
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
    }

    @Test
    public void countdownSubmitsZeroWhenTheCustomerDoesNothing() throws Exception {
        // A countdown of one second keeps the timeout short. The avatar does not matter for this
        // test.
        t.send(51, Constants.INIT, String.format(CLERK, 1, NO_AVATAR));
        assertEquals("51 255 true", t.reply());
        t.send(52, Constants.GRADE_ACTION, "{\"cmdId\":1}");
        // Waits until the countdown label shows the full second before the timeout reply is read.
        Terminal.idleUntil(() -> "1s".equals(t.text(R.id.label_second)));
        assertTimedOut(52);
        Thread.sleep(2000); // the next customer, a while later: long enough for a stale stop flag to stick
        // A second customer must also time out with grade 0, not be left waiting.
        t.send(53, Constants.GRADE_ACTION, "{\"cmdId\":1}");
        assertTimedOut(53);
    }

    private void assertTimedOut(int msgId) throws Exception {
        String reply = t.reply();
        // The five-character prefix, for example "52 2 ", only fits two-digit message ids.
        assertTrue(reply, reply.startsWith(msgId + " 2 "));
        assertEquals("0", JSONObject.parseObject(reply.substring(5)).getJSONObject("msg").getJSONObject("ticketinfo").getString("grade"));
    }

    @Test
    public void screenImageIsShownFullWindowWithoutReply() throws Exception {
        // The screen command's body is the raw PNG bytes, not JSON.
        t.send(61, Constants.SCREEN_ACTION, png());
        Terminal.idleUntil(() -> drawn(R.id.img_screen));
        // drawn again once its surface exists (it was hidden until now)
        SurfaceView screen = t.view(R.id.img_screen);
        // The view has registered itself as its surface holder's callback, which is how it learns
        // that its surface now exists.
        assertTrue(shadowOf(screen).getFakeSurfaceHolder().getCallbacks().contains(screen));
        assertTrue(t.shown(R.id.ll_screen));
        assertFalse(t.shown(R.id.ll_main));
        // Screen images get no reply at all.
        assertEquals(0, t.pc.getInputStream().available());
    }

    @Test
    public void pictureIsFetchedAndShownInTheInfoArea() throws Exception {
        HttpServer web = Terminal.web();
        try {
            // msg.screen carries the picture URL. The info text is hidden and the picture view is
            // shown in its place.
            t.send(71, Constants.BIZ_INFO, "{\"cmdId\":6,\"msg\":{\"screen\":\"" + Terminal.serve(web, "/p.png", png()) + "\"}}");
            assertEquals("71 6 true", t.reply());
            assertTrue(t.shown(R.id.img_info));
            assertFalse(t.shown(R.id.top_biz_info));
            // The bitmap arrives after the reply, once the download is done, so the test waits for
            // it before stopping the server.
            Terminal.idleUntil(() -> drawn(R.id.img_info));
        } finally {
            web.stop(0);
        }
    }
}
