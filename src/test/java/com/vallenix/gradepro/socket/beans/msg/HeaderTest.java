/*
 * Checks how Header parses a frame: fields read at fixed offsets, a body cut to the declared
 * length, a null body when too few bytes follow, and an exception for an empty body.
 */
package com.vallenix.gradepro.socket.beans.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;

import org.junit.Test;

public class HeaderTest {

    /**
     * Builds a frame whose header declares one body length while `actual` bytes 'a', 'b', …
     * follow. flip readies the buffer for reading.
     */
    private static ByteBuffer frame(int declared, int actual) {
        ByteBuffer b = ByteBuffer.allocate(15 + actual);
        b.put(new byte[]{8, 8, 8, 8}).putShort((short) 300).put((byte) 6).putInt(1700000000).putInt(declared);
        for (int i = 0; i < actual; i++) {
            b.put((byte) ('a' + i));
        }
        b.flip();
        return b;
    }

    @Test
    public void framesAreCheckedAndCut() {
        Header h = new Header(frame(3, 5));
        assertEquals(300, h.msgId);
        assertEquals(6, h.cmd);
        assertEquals(1700000000, h.timeStamp);
        // Three bytes are declared and five are present, so the body is cut to three, starting at
        // 'a'.
        assertEquals(3, h.body.remaining());
        assertEquals('a', h.body.get(0));

        // Nine bytes are declared but only five are present, which leaves body null rather than
        // throwing.
        assertNull(new Header(frame(9, 5)).body);
        try {
            new Header(frame(0, 0));
            fail("a frame with no body is refused");
        } catch (RuntimeException expected) {
        }
        assertTrue(Header.hasHeader(frame(1, 1).array()));
        assertFalse(Header.hasHeader(new byte[]{8, 8, 8, 7, 0}));
    }

    @Test
    public void replyHeaderKeepsLongBodyLengths() {
        assertEquals(300, new Header((short) 5, (byte) 2, 300).dataLen);
    }
}
