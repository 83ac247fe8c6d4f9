/*
 * Drives the app end to end in a Robolectric test. The constructor launches GradeActivity, turns
 * the main looper so the activity asks for SocketService, then starts that service. Tests talk to
 * it over a real socket on Constants.SERVER_PORT through send and reply, which put a 15-byte
 * header before each body. reply keeps turning the main looper while it waits, so work posted
 * there can run. close shuts the socket, destroys the service and deletes the two message files.
 * Static helpers run a local HTTP server for download tests.
 */
package com.vallenix.gradepro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.vallenix.gradepro.activity.GradeActivity;
import com.vallenix.gradepro.service.SocketService;
import com.vallenix.gradepro.utils.Constants;
import com.vallenix.gradepro.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app as the host starts it (launcher, then the service it asks for), and the counter's PC on a socket. */
public class Terminal implements AutoCloseable {
    final ActivityController<GradeActivity> controller;
    public final GradeActivity activity;
    final ServiceController<SocketService> service;
    /**
     * Opened by the first send; reply uses it without a check, so send must come first.
     */
    Socket pc;

    public Terminal() {
        // each test starts as a fresh process would: no submit just before it
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        controller = GradeHost.launch();
        activity = controller.get();
        // Runs the activity's posted work so its service start request is recorded before it is
        // read below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1, as for a first start.
        service = Robolectric.buildService(SocketService.class, started).create().startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** A web server on 127.0.0.1 (port 0: any free one); add files with serve. */
    public static HttpServer web() throws IOException {
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.start();
        return web;
    }

    public static String serve(HttpServer web, String path, byte[] body) {
        web.createContext(path, x -> {
            x.sendResponseHeaders(200, body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        });
        return "http://127.0.0.1:" + web.getAddress().getPort() + path;
    }

    /** Turns the main looper (its clock with real time) until the condition holds, for 10 s at most. */
    static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Checked before each turn, so a condition that never holds fails the test after about
            // 10 s instead of hanging it.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void send(int msgId, int cmd, byte[] body) throws IOException {
        if (pc == null) {
            pc = new Socket("127.0.0.1", Constants.SERVER_PORT);
        }
        // The layout is big-endian: four marker bytes of 8, msgId as a short, cmd as a byte, a
        // 4-byte int left 0 here, the body length as an int, then the body. That makes 4+2+1+4+4 =
        // 15 header bytes, so a 5-byte body gives a 20-byte frame.
        ByteBuffer frame = ByteBuffer.allocate(15 + body.length);
        frame.put(new byte[]{8, 8, 8, 8}).putShort((short) msgId).put((byte) cmd).putInt(0).putInt(body.length).put(body);
        pc.getOutputStream().write(frame.array());
    }

    public void send(int msgId, int cmd, String json) throws IOException {
        send(msgId, cmd, json.getBytes(StandardCharsets.UTF_8));
    }

    /** The next reply frame as "msgId cmd body", turning the main looper while it is awaited. */
    public String reply() throws IOException {
        // Waits only until the first byte arrives; readFully then blocks for the rest of the
        // frame.
        idleUntil(() -> {
            try {
                return pc.getInputStream().available() > 0;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        DataInputStream in = new DataInputStream(pc.getInputStream());
        byte[] head = new byte[15];
        in.readFully(head);
        ByteBuffer h = ByteBuffer.wrap(head);
        // The body length sits at offset 11, msgId at 4 and cmd at 6. cmd is masked so values
        // above 127 print unsigned.
        byte[] body = new byte[h.getInt(11)];
        in.readFully(body);
        return h.getShort(4) + " " + (h.get(6) & 0xff) + " " + new String(body, StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        if (pc != null) {
            pc.close();
        }
        service.destroy();
        // Deleting these files keeps messages saved in one test from showing up in the next.
        new File(Constants.localFilePath + Constants.initMsgFile).delete();
        new File(Constants.localFilePath + Constants.personMsgFile).delete();
    }
}
