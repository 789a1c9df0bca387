/*
 * startStream opens one socket and a reader thread. The field socket is both the running flag and
 * the token the thread compares against, so stopStream ends the reader by nulling and closing it.
 * The reader keeps the latest JPEG in frame for takePhoto and hands each frame to writeRecord.
 * writeRecord, takeRecord and the recording part of stopStream synchronise on this object, so a
 * frame is never written to a recording that is being closed. destroy also clears the latest
 * frame, so takePhoto does nothing after it.
 */
package com.rennedor.nativelibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.rennedor.config.Apps;
import com.rennedor.images.MySurfaceView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The device's live picture. It reads the device's stream on TCP port 50001, where each JPEG
 * frame comes as its 4-byte length and its bytes, and draws every frame scaled into the surface
 * view. Photos (.jpg) and recordings (.mjpeg, the frames one after the other) go to mediaDir.
 * Messages to the handler: 20 the first frame after a start, 12 the stream is lost or can't be
 * had, 16 and 17 a recording starts and stops, 18 a recording can't be written.
 */
public class StreamSelf {
    static final int PORT = 50001;

    private final Context context;
    private final MySurfaceView surfaceView;
    private final Handler handler;
    private volatile Socket socket;
    private volatile byte[] frame;
    private volatile int videoWidth;
    private OutputStream record;

    public StreamSelf(Context context, MySurfaceView surfaceView, Handler handler) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.handler = handler;
    }

    /** The folder of the app's photos and videos, which PlaybackActivity lists. */
    public static File mediaDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
    }

    public void startStream() {
        // Only one stream runs at a time; a second start while one runs does nothing.
        if (socket != null) {
            return;
        }
        final Socket s = new Socket();
        socket = s;
        new Thread() {
            public void run() {
                readStream(s);
            }
        }.start();
    }

    private void readStream(Socket s) {
        boolean first = true;
        try (Socket stream = s) {
            // Waits up to 3 s for the connection; a failure sends 12 through the catch below.
            stream.connect(new InetSocketAddress(Apps.gIpAddr, PORT), 3000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(stream.getInputStream()));
            // Ends once stopStream or a later failure has cleared or replaced socket; the try
            // block then closes s.
            while (socket == s) {
                // readInt reads the 4-byte length big-endian, e.g. 00 00 10 00 gives 4096 bytes.
                byte[] jpeg = new byte[in.readInt()];
                in.readFully(jpeg);
                Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                if (bitmap == null) {
                    // A frame that doesn't decode is dropped whole: not shown, kept or recorded.
                    continue;
                }
                // frame and videoWidth are set before drawing, so a photo taken now gets this
                // frame.
                frame = jpeg;
                videoWidth = bitmap.getWidth();
                draw(bitmap);
                writeRecord(jpeg);
                if (first) {
                    first = false;
                    // Sent once per start, after the first frame that decodes.
                    handler.sendEmptyMessage(20);
                }
            }
        } catch (IOException e) {
            // stopStream nulls socket before closing it, so a stop made on purpose stays silent
            // here. A real loss clears socket, which lets startStream run again, and sends 12.
            if (socket == s) {
                socket = null;
                handler.sendEmptyMessage(12);
            }
        }
    }

    private void draw(Bitmap bitmap) {
        SurfaceHolder holder = surfaceView.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            // lockCanvas gives null while the surface isn't ready; the frame is then not drawn but
            // is still recorded.
            return;
        }
        // The frame is stretched to fill the whole canvas; its aspect ratio isn't kept.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        holder.unlockCanvasAndPost(canvas);
    }

    /** The width of the latest frame. */
    public int getVideoWidth() {
        return videoWidth;
    }

    /** Saves the latest frame as a photo. */
    public void takePhoto() {
        // Read once into a local, so the reader thread replacing frame can't change what is
        // written.
        byte[] jpeg = frame;
        if (jpeg == null) {
            // Before the first frame, no photo is made.
            return;
        }
        try (OutputStream out = new FileOutputStream(newFile(".jpg"))) {
            out.write(jpeg);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Starts a recording, or stops the one that runs. */
    public synchronized void takeRecord() {
        // A recording is open, so this call stops it.
        if (record != null) {
            try {
                record.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            record = null;
            handler.sendEmptyMessage(17);
            return;
        }
        try {
            record = new FileOutputStream(newFile(".mjpeg"));
            handler.sendEmptyMessage(16);
        } catch (IOException e) {
            handler.sendEmptyMessage(18);
        }
    }

    private synchronized void writeRecord(byte[] jpeg) {
        if (record == null) {
            return;
        }
        try {
            record.write(jpeg);
        } catch (IOException e) {
            handler.sendEmptyMessage(18);
            // Closes the recording and sends 17 after the 18. This works because the lock is
            // re-entrant.
            takeRecord();
        }
    }

    private File newFile(String suffix) {
        File dir = mediaDir(context);
        dir.mkdirs();
        // Millisecond time stamps, so names sort in time order, which PlaybackActivity relies on.
        return new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + suffix);
    }

    /** Stops the stream and an open recording. */
    public void stopStream() {
        Socket s = socket;
        // Cleared before closing, so the reader's catch sees the stop as intended and sends no 12.
        // Closing also unblocks its pending read.
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        synchronized (this) {
            if (record != null) {
                // Goes through takeRecord, so 17 is sent as for a stop by the user.
                takeRecord();
            }
        }
    }

    /** Releases the stream and the latest frame. */
    public void destroy() {
        stopStream();
        frame = null;
    }
}
