/*
 * Parses and builds a 15-byte binary packet header: four starter bytes of value 8, a 2-byte msgId,
 * a 1-byte cmd, a 4-byte timestamp, then a 4-byte body length. The ByteBuffer constructor reads
 * these fields in that order with the buffer's byte order and slices out the body when the whole
 * body is present. The static helpers work on raw arrays. The other constructors only fill fields,
 * leaving timeStamp at 0 and body null.
 */
package com.vallenix.gradepro.socket.beans.msg;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Header {
    /**
     * Offset 6 is the 4 starter bytes plus the 2 msgId bytes.
     */
    private static final int cmd_idx = 6;
    final static byte[] starter = new byte[]{8, 8, 8, 8};
    protected static final int started_len = 4;
    protected static final int msgId_len = 2;
    protected static int timeStamp_len = 4;
    protected static int cmd_len = 1;
    protected static int dataLen_len = 4;
    public static final int headLen = started_len + msgId_len + cmd_len + timeStamp_len + dataLen_len;

    public int msgId;
    public int cmd;
    public int timeStamp;
    public int dataLen;
    public ByteBuffer body;

    /**
     * 得到包头中的命令号
     */
    public static int getCmdFromHeader(byte[] buff) {
        // The byte is returned signed, so values from 128 to 255 come back negative; for example
        // 0xFF gives -1.
        return buff[cmd_idx];
    }

    public static boolean hasHeader(byte[] buff) {
        // Arrays shorter than 4 bytes are rejected before any indexing, and only the first four
        // bytes are compared.
        if (buff.length < started_len) return false;
        for (int idx = 0; idx < starter.length; idx++) {
            if (buff[idx] != starter[idx]) return false;
        }
        return true;//判断包头是否为starter
    }

    public Header(ByteBuffer buff) {
        //获取消息头
        int dataLen = buff.limit();
        // The buffer needs more than 15 bytes, so a header with an empty body (exactly 15 bytes)
        // throws.
        if (dataLen <= headLen) {
            throw new RuntimeException("invalid data length ");
        }
        ((Buffer) buff).position(started_len);//把包头的“开头字节”进行跳过
        // getShort sign-extends, so msgIds above 32767 become negative.
        msgId = buff.getShort();//读取消息序列号
        cmd = buff.get();//读取指令消息号
        timeStamp = buff.getInt();
        this.dataLen = buff.getInt();//读取Body数据长度
        //获取包体的数据
        dataLen = buff.limit();
        // The body is sliced only if every declared byte is present. With limit 25 and dataLen 10
        // the body is 10 bytes; with limit 20 the body stays null.
        if (dataLen >= headLen + this.dataLen) {
            ((Buffer) buff).limit(headLen + this.dataLen);//设置buff中有效的数据大小
            body = buff.slice();//取出buff中可以读出来的数据
        }
    }

    public Header(short msgId, byte cmd) {
        this(msgId, cmd, 0);
    }

    public Header(short msgId, byte cmd, int dataLen) {
        this.msgId = msgId;
        this.cmd = cmd;
        this.dataLen = dataLen;
    }
}
