/*
 * Sends one request per fresh UDP socket and waits for the reply on that same socket. Each call is
 * self-contained, so several threads can call at once without sharing state. Every failure,
 * including an unknown host, a send error or a timeout, ends as a missing answer.
 */
package com.rennedor.nativelibs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The device's UDP commands on port 50000. A request is 12 bytes that start 0x88 and a command
 * byte; the answer comes back to the socket that sent it.
 */
public class NativeLibs {
    public static final int PORT = 50000;
    static final int CMD_VERSION = 0x01;
    static final int CMD_STATUS = 0x02;

    /**
     * The device's version number (bytes 4 to 7 of its answer), or 0 when no answer comes.
     */
    public static int nativeCmdGetRemoteVersion(String ip) {
        byte[] answer = request(ip, CMD_VERSION);
        if (answer == null || answer.length < 8) {
            return 0;
        }
        // ByteBuffer reads big-endian by default; bytes 0 0 1 2 give 258.
        return ByteBuffer.wrap(answer, 4, 4).getInt();
    }

    /**
     * Sends one command and returns the answer, or null when none comes within 500 ms.
     */
    static byte[] request(String ip, int cmd) {
        // Bytes 2 to 11 stay zero.
        byte[] data = new byte[12];
        data[0] = (byte) 0x88;
        data[1] = (byte) cmd;
        // Try-with-resources closes the socket on every path, timeouts included.
        try (DatagramSocket ds = new DatagramSocket()) {
            ds.setSoTimeout(500);
            ds.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), PORT));
            // A reply longer than 12 bytes is cut to 12.
            DatagramPacket dp = new DatagramPacket(new byte[12], 12);
            ds.receive(dp);
            // Cut to the bytes actually received, so callers can tell a 3-byte answer from a
            // 5-byte one by its length.
            return Arrays.copyOf(dp.getData(), dp.getLength());
        } catch (IOException e) {
            // A timeout raises SocketTimeoutException, an IOException, so it lands here too.
            return null;
        }
    }
}
