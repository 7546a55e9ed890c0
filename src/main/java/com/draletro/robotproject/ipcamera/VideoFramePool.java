package com.draletro.robotproject.ipcamera;

import android.opengl.GLSurfaceView;

/**
 * Keeps the newest decoded frames and, on its own thread, hands the newest one to the renderer at the frame rate set;
 * frames that arrive faster are dropped. exit() stops the thread.
 */
public class VideoFramePool {
    private static final int POOL_SIZE = 3;

    private final GLSurfaceView glView;
    private final MyRender render;
    private final byte[][] frames = new byte[POOL_SIZE][];
    private final int[] lengths = new int[POOL_SIZE];
    private final int[] widths = new int[POOL_SIZE];
    private final int[] heights = new int[POOL_SIZE];
    private int newest = -1;
    private boolean fresh = false;
    private volatile int frameRate = 15;
    private volatile boolean running = false;
    private Thread thread;

    public VideoFramePool(GLSurfaceView glView, MyRender render) {
        this.glView = glView;
        this.render = render;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = Math.max(1, frameRate);
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this::loop, "VideoFramePool");
        thread.start();
    }

    /** Copies the frame into the next slot of the pool, overwriting the oldest. */
    public synchronized void pushBytes(byte[] buf, int len, int width, int height) {
        if (buf == null || len <= 0) {
            return;
        }
        int slot = (newest + 1) % POOL_SIZE;
        if (frames[slot] == null || frames[slot].length < len) {
            frames[slot] = new byte[len];
        }
        System.arraycopy(buf, 0, frames[slot], 0, len);
        lengths[slot] = len;
        widths[slot] = width;
        heights[slot] = height;
        newest = slot;
        fresh = true;
    }

    public void exit() {
        running = false;
        Thread t = thread;
        if (t != null) {
            t.interrupt();
        }
    }

    private void loop() {
        while (running) {
            synchronized (this) {
                if (fresh) {
                    fresh = false;
                    render.writeSample(frames[newest], lengths[newest], widths[newest], heights[newest]);
                }
            }
            try {
                Thread.sleep(1000 / frameRate);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
