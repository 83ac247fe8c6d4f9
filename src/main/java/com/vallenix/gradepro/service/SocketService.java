/*
 * Runs a TCP server for the counter's PC. onCreate opens the listening socket and starts one
 * accept thread, and that thread starts a reader thread for each connection. A reader takes a
 * fixed-size head followed by a body whose length comes from that head. Heartbeats are answered at
 * once; any other command is stored in MessageCache with its connection's stream, and its id is
 * broadcast. All replies go through writeFrame, which locks on the stream so frames from different
 * threads do not interleave. onDestroy closes the server socket, and that ends the accept loop.
 */
package com.vallenix.gradepro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vallenix.gradepro.socket.beans.msg.Header;
import com.vallenix.gradepro.utils.Constants;
import com.vallenix.gradepro.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * 监听 Constants.SERVER_PORT，接收窗口 PC 的命令帧：缓存后交给 GradeActivity.MsgReadReceiver，应答写回同一连接
 */
public class SocketService extends Service {
    private static Logger log = Logger.getLogger(SocketService.class);

    private ServerSocket serverSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // If binding the port fails, no thread is started and serverSocket stays null, which
            // the null check in onDestroy allows for.
            serverSocket = new ServerSocket(Constants.SERVER_PORT);
        } catch (IOException ex) {
            log.error("端口监听失败:" + Utils.getStackTrace(ex));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                accept(serverSocket);
            }
        }, "socket-server").start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ex) {
            log.debug(Utils.getStackTrace(ex));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void accept(ServerSocket server) {
        // An IOException from accept while the socket is still open is only logged, and listening
        // goes on. After close, accept throws and isClosed ends the loop.
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                log.debug("PC 已连接: " + socket.getRemoteSocketAddress());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        read(socket);
                    }
                }, "socket-client").start();
            } catch (IOException ex) {
                log.debug("停止监听: " + ex.getMessage());
            }
        }
    }

    //逐帧读取，直到连接关闭
    private void read(Socket socket) {
        // Try-with-resources closes the connection however the loop ends. When the PC disconnects,
        // readFully throws EOFException, and that exception lands in the outer catch.
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] head = new byte[Header.headLen];
            while (true) {
                in.readFully(head);
                // A bad head closes the connection, because the stream can no longer be lined up
                // with the next frame.
                if (!Header.hasHeader(head)) {
                    log.warn("帧头错误，断开连接");
                    return;
                }
                // The body length is the big-endian int in the head's last four bytes, where
                // writeFrame puts dataLen. With a length of 11, the frame array is the head plus
                // 11 bytes. A negative length makes Arrays.copyOf throw, which closes the
                // connection.
                int bodyLen = ByteBuffer.wrap(head, Header.headLen - 4, 4).getInt();
                // The head bytes are copied to the front of the frame so that Header can parse the
                // whole frame in one buffer.
                byte[] frame = Arrays.copyOf(head, Header.headLen + bodyLen);
                in.readFully(frame, Header.headLen, bodyLen);
                Header header;
                try {
                    header = new Header(ByteBuffer.wrap(frame));
                } catch (RuntimeException ex) {
                    // The body bytes have already been consumed, so skipping this frame leaves the
                    // stream lined up on the next head.
                    log.warn("丢弃无包体的帧: " + ex.getMessage());
                    continue;
                }
                // Copies out what is left in the parsed body buffer, so dispatch receives a plain
                // array.
                byte[] body = new byte[header.body.remaining()];
                header.body.get(body);
                dispatch(header, body, out);
            }
        } catch (Exception ex) {
            log.debug("连接关闭: " + ex.getMessage());
        }
    }

    private void dispatch(Header header, byte[] body, OutputStream out) throws IOException {
        switch (header.cmd) {
            case Constants.HEART_BEATS:
                // Heartbeats are answered on the reader thread with "true" and the command's own
                // cmd; they are neither cached nor broadcast.
                writeFrame(out, header.msgId, header.cmd, "true");
                return;
            case Constants.SCREEN_ACTION:
                // The image goes on the queue only as a weak reference; the cache entry holds it
                // strongly until that entry is removed. Readers of the cached text see only a
                // fixed JSON with cmdId 0.
                MessageCache.screenQue.offer(new WeakReference<>(body));
                MessageCache.put(header.msgId, header.cmd, "{\"cmdId\":0}", out, body);
                break;
            default:
                // Every other command's body is decoded as UTF-8 and stored as text for the
                // receiver to parse.
                MessageCache.put(header.msgId, header.cmd, new String(body, StandardCharsets.UTF_8), out, null);
                break;
        }
        // The broadcast carries only the message id, so the receiver has to fetch the content from
        // MessageCache.
        Intent intent = new Intent("com.vallenix.gradepro.RECEIVERFROM");
        intent.putExtra(Constants.CACHE_KEY_MSGUUID, header.msgId);
        sendBroadcast(intent);
    }

    /**
     * Called both from reader threads (heartbeats) and through MessageCache (replies). msgId is
     * cut to a short and cmd to a byte, and the timestamp is Unix seconds stored as an int.
     */
    static void writeFrame(OutputStream out, int msgId, int cmd, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        Header header = new Header((short) msgId, (byte) cmd, body.length);
        header.timeStamp = (int) (System.currentTimeMillis() / 1000);
        ByteBuffer frame = ByteBuffer.allocate(Header.headLen + body.length);
        // The head is four fixed bytes, then msgId, cmd, timestamp and body length, followed by
        // the body. The msgId is read back after the cast, so 70000 goes out as 4464.
        frame.put(new byte[]{8, 8, 8, 8}).putShort((short) header.msgId).put((byte) header.cmd)
                .putInt(header.timeStamp).putInt(header.dataLen).put(body);
        // Locking on the stream keeps a heartbeat reply and another thread's reply from mixing
        // their bytes on one connection.
        synchronized (out) {
            out.write(frame.array());
            out.flush();
        }
    }
}
