/*
 * A plain stand-in for the Wi-Fi camera device that the app talks to; it is not the device.
 * It listens on this machine only (127.0.0.1); point the app's Apps.gIpAddr there.
 *
 *   java stubs/device/CameraDevice.java [--version 71203] [--model 9 15] [--width 640] [--old]
 *
 * UDP 50000, each request 12 bytes starting 0x88 and a command byte:
 *   0x08 model    12 bytes; bytes 8 and 10 are the model pair
 *   0x01 version  12 bytes; bytes 4 to 7 are the version number, big-endian
 *   0x02 status   0x88 0x02, the battery level, the status bits and a key press (1 photo,
 *                 2 record) that waits for one answer; an older device (--old) sends the level alone
 * TCP 50001: a live stream of JPEG frames, each as its 4-byte big-endian length and its bytes,
 *   a generated picture that changes every frame, ten a second.
 * Standard input, a line each: "photo", "record", "battery N", "bits N".
 */
package device;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

public class CameraDevice {
    private int version = 71203;
    private int modelA = 9;
    private int modelB = 15;
    private int width = 640;
    private boolean old;
    private volatile int battery = 80;
    private volatile int bits;
    private volatile int key;
    private DatagramSocket udp;
    private ServerSocket tcp;
    private Thread answering;
    private Thread accepting;
    private final List<Socket> viewers = new CopyOnWriteArrayList<>();

    public CameraDevice(String... options) {
        for (int i = 0; i < options.length; i++) {
            switch (options[i]) {
                case "--version": version = Integer.parseInt(options[++i]); break;
                case "--model": modelA = Integer.parseInt(options[++i]); modelB = Integer.parseInt(options[++i]); break;
                case "--width": width = Integer.parseInt(options[++i]); break;
                case "--old": old = true; break;
                default: throw new IllegalArgumentException("unknown option " + options[i]);
            }
        }
    }

    public void start() throws IOException {
        InetAddress host = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(50000, host);
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(host, 50001));
        answering = new Thread(this::answer);
        accepting = new Thread(this::accept);
        answering.start();
        accepting.start();
    }

    /** Stops answering; the ports are free again when it returns. */
    public void close() throws IOException, InterruptedException {
        udp.close();
        tcp.close();
        for (Socket viewer : viewers) {
            viewer.close();
        }
        answering.join();
        accepting.join();
    }

    /** One line of standard input. */
    public void command(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "photo": key = 1; break;
            case "record": key = 2; break;
            case "battery": battery = Integer.parseInt(words[1]); break;
            case "bits": bits = Integer.parseInt(words[1]); break;
            default: System.out.println("photo | record | battery N | bits N");
        }
    }

    private void answer() {
        byte[] buffer = new byte[12];
        while (!udp.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                udp.receive(request);
                byte[] reply = new byte[12];
                reply[0] = (byte) 0x88;
                reply[1] = buffer[1];
                int length = 12;
                if (buffer[1] == 0x08) {
                    reply[8] = (byte) modelA;
                    reply[10] = (byte) modelB;
                } else if (buffer[1] == 0x01) {
                    ByteBuffer.wrap(reply).putInt(4, version);
                } else if (buffer[1] == 0x02) {
                    reply[2] = (byte) battery;
                    reply[3] = (byte) bits;
                    reply[4] = (byte) key;
                    key = 0;
                    length = old ? 3 : 5;
                } else {
                    continue;
                }
                udp.send(new DatagramPacket(reply, length, request.getSocketAddress()));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                Socket viewer = tcp.accept();
                viewers.add(viewer);
                new Thread(() -> stream(viewer)).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void stream(Socket viewer) {
        int height = width * 3 / 4;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try (DataOutputStream out = new DataOutputStream(viewer.getOutputStream())) {
            for (int n = 0; ; n++) {
                g.setColor(Color.getHSBColor(n % 100 / 100f, 0.5f, 0.9f));
                g.fillRect(0, 0, width, height);
                g.setColor(Color.DARK_GRAY);
                g.fillRect(n * 8 % width, height / 3, width / 8, height / 3);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", jpeg);
                out.writeInt(jpeg.size());
                jpeg.writeTo(out);
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            viewers.remove(viewer);
        }
    }

    public static void main(String[] args) throws IOException {
        CameraDevice device = new CameraDevice(args);
        device.start();
        System.out.println("device stand-in on 127.0.0.1: UDP 50000, stream TCP 50001; type photo, record, battery N or bits N");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                device.command(line);
            }
        }
    }
}
