package com.draletro.robotproject.ipcamera;

import android.opengl.GLSurfaceView;

/**
 * Keeps the newest decoded frame and, on its own thread, hands it to the renderer at the frame rate set; frames that
 * arrive faster are dropped. exit() stops the thread.
 */
public class VideoFramePool {
    private final MyRender render;
    private byte[] frame;
    private int length, width, height;
    private boolean fresh = false;
    /**
     * Volatile because it is set from any thread and read by the loop on each pass.
     */
    private volatile int frameRate = 15;
    private volatile boolean running = false;
    private Thread thread;

    /** The view draws continuously (its default), so only its renderer needs the frames. */
    public VideoFramePool(GLSurfaceView glView, MyRender render) {
        this.render = render;
    }

    public void setFrameRate(int frameRate) {
        // At least 1, so the loop's 1000 / frameRate never divides by zero; e.g. 15 gives a 66 ms
        // sleep.
        this.frameRate = Math.max(1, frameRate);
    }

    public synchronized void start() {
        // A second start() while running keeps the one loop thread.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this::loop, "VideoFramePool");
        thread.start();
    }

    /** Copies the frame, in place of one not yet handed on. */
    public synchronized void pushBytes(byte[] buf, int len, int width, int height) {
        if (buf == null || len <= 0) {
            return;
        }
        // The buffer only grows; a shorter frame reuses it, and length marks the valid bytes.
        if (frame == null || frame.length < len) {
            frame = new byte[len];
        }
        System.arraycopy(buf, 0, frame, 0, len);
        this.length = len;
        this.width = width;
        this.height = height;
        fresh = true;
    }

    public void exit() {
        // Clearing the flag ends the loop at its next check, and the interrupt cuts its sleep
        // short.
        running = false;
        Thread t = thread;
        if (t != null) {
            t.interrupt();
        }
    }

    private void loop() {
        while (running) {
            // The lock keeps pushBytes from overwriting the frame while the renderer reads it.
            synchronized (this) {
                if (fresh) {
                    fresh = false;
                    render.writeSample(frame, length, width, height);
                }
            }
            try {
                // Sleeping outside the lock lets pushBytes replace the frame in the meantime.
                Thread.sleep(1000 / frameRate);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
