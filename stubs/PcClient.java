/*
 * Stand-in for the counter's PC (README): sends one frame to the rating terminal and prints every reply frame.
 *   java stubs/PcClient.java HOST PORT CMD FILE [SECONDS]
 * The frame's body is FILE (a SocketMsg JSON, or an image for cmd 0), under a fresh non-zero msgId. Replies are
 * printed as "msgId cmd body" until the reply to this frame comes or SECONDS (30) pass.
 */

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ThreadLocalRandom;

public class PcClient {
    public static void main(String[] args) throws IOException {
        if (args.length < 4) {
            System.err.println("usage: java stubs/PcClient.java HOST PORT CMD FILE [SECONDS]");
            System.exit(2);
        }
        int cmd = Integer.parseInt(args[2]);
        byte[] body = Files.readAllBytes(Paths.get(args[3]));
        long deadline = System.currentTimeMillis() + 1000L * (args.length > 4 ? Integer.parseInt(args[4]) : 30);
        short msgId = (short) ThreadLocalRandom.current().nextInt(1, Short.MAX_VALUE);

        try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
            ByteBuffer frame = ByteBuffer.allocate(15 + body.length);
            frame.put(new byte[]{8, 8, 8, 8}).putShort(msgId).put((byte) cmd)
                    .putInt((int) (System.currentTimeMillis() / 1000)).putInt(body.length).put(body);
            socket.getOutputStream().write(frame.array());
            System.out.println("sent msgId=" + msgId + " cmd=" + cmd + " (" + body.length + " bytes)");

            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[15];
            while (System.currentTimeMillis() < deadline) {
                socket.setSoTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
                try {
                    in.readFully(head);
                } catch (SocketTimeoutException | EOFException e) {
                    break;
                }
                ByteBuffer h = ByteBuffer.wrap(head);
                byte[] reply = new byte[h.getInt(11)];
                in.readFully(reply);
                System.out.println("reply msgId=" + h.getShort(4) + " cmd=" + (h.get(6) & 0xff) + " body=" + new String(reply, StandardCharsets.UTF_8));
                if (h.getShort(4) == msgId) {
                    return;
                }
            }
            System.out.println("no reply to msgId=" + msgId);
        }
    }
}
