/*
 * Keeps each command received from the PC under its message id, together with the output stream of
 * the connection it came on. A reply made later, from another thread, therefore goes back over
 * that same connection. SocketService stores entries and queues screen images, get hands out the
 * stored text, and fireRespMsg writes a reply frame through SocketService.writeFrame. A reply for
 * an id that is null or not in the map is logged and dropped.
 */
package com.vallenix.gradepro.service;

import com.vallenix.gradepro.utils.Constants;
import com.vallenix.gradepro.utils.FixedSizeHashMap;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * 收到的命令按 msgId 缓存，应答写回发出该命令的连接
 */
public class MessageCache {
    private static Logger log = Logger.getLogger(MessageCache.class);
    private static final int MAX_CACHED = 64;

    //屏幕画面（命令 0 的包体）
    public static final BlockingQueue<WeakReference<byte[]>> screenQue = new LinkedBlockingQueue<>();

    /**
     * FixedSizeHashMap is given MAX_CACHED as its size. The synchronized wrapper is needed because
     * every connection's reader thread puts entries while other callers read and remove them.
     */
    private static final Map<Integer, Entry> cache = Collections.synchronizedMap(new FixedSizeHashMap<Integer, Entry>(MAX_CACHED));

    static class Entry {
        final int cmd;
        final String content;
        final OutputStream out;
        //队列中的画面只是弱引用，在此保留到条目被移除
        final byte[] screen;

        /**
         * screen is null for every command except the screen image.
         */
        Entry(int cmd, String content, OutputStream out, byte[] screen) {
            this.cmd = cmd;
            this.content = content;
            this.out = out;
            this.screen = screen;
        }
    }

    /**
     * A repeated msgId replaces the earlier entry, so a later reply for that id goes to the newer
     * connection.
     */
    static void put(int msgId, int cmd, String content, OutputStream out, byte[] screen) {
        cache.put(msgId, new Entry(cmd, content, out, screen));
    }

    /**
     * Returns null when the id was never stored or has been removed.
     */
    public static String get(Integer msgId) {
        Entry entry = cache.get(msgId);
        return entry == null ? null : entry.content;
    }

    /**
     * Removing the entry also lets go of its screen bytes, leaving only the queue's weak reference
     * to them.
     */
    public static void remove(Integer msgId) {
        cache.remove(msgId);
    }

    //评价结果应答
    public static void fireRespMsg(Integer msgId, String text) {
        send(msgId, Constants.GRADE_END, text);
    }

    //命令执行结果应答
    public static void fireRespMsg(Integer msgId, boolean success) {
        // The reply keeps the command's own cmd, and its text is "true" or "false".
        send(msgId, null, String.valueOf(success));
    }

    //cmd 为 null 时应答命令本身的 cmd
    private static void send(Integer msgId, Integer cmd, String text) {
        // A null id is handled like an unknown one: nothing is written and only a warning is
        // logged.
        Entry entry = msgId == null ? null : cache.get(msgId);
        if (entry == null) {
            log.warn("无连接可应答 msgId=" + msgId);
            return;
        }
        try {
            // Write errors are logged, not thrown, so callers of fireRespMsg never learn that a
            // reply was lost.
            SocketService.writeFrame(entry.out, msgId, cmd == null ? entry.cmd : cmd, text);
        } catch (Exception ex) {
            log.warn("应答发送失败 msgId=" + msgId + ": " + ex.getMessage());
        }
    }
}
