package com.draletro.robotproject.ipcamera;

import java.util.LinkedList;

/**
 * A thread-safe first-in first-out queue of audio chunks: the SDK's thread adds, AudioPlayer's thread takes.
 */
public class CustomBuffer {
    private final LinkedList<CustomBufferData> queue = new LinkedList<>();

    public synchronized boolean addData(CustomBufferData data) {
        queue.addLast(data);
        notifyAll();
        return true;
    }

    /** The oldest chunk, or null when none arrives within the wait. */
    public synchronized CustomBufferData RemoveData(long waitMillis) throws InterruptedException {
        // Waits only when empty and given a positive time, since wait(0) would block until
        // notified. It waits once, so it can return null early.
        if (queue.isEmpty() && waitMillis > 0) {
            wait(waitMillis);
        }
        return queue.isEmpty() ? null : queue.removeFirst();
    }

    public synchronized void ClearAll() {
        queue.clear();
    }
}
