/*
 * Turns queued camera PCM into sound on a dedicated thread. AudioPlayStart launches play(), which
 * pulls chunks from the shared CustomBuffer and writes them to a streaming AudioTrack until the
 * playing flag drops. AudioPlayStop clears the flag, interrupts the thread and waits briefly for
 * it to release the track.
 */
package com.draletro.robotproject.ipcamera;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Plays the camera's sound: while started, a thread takes the PCM chunks (8 kHz, 16-bit, mono) from the buffer in
 * order and writes them to an AudioTrack.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final int SAMPLE_RATE = 8000;

    private final CustomBuffer audioBuffer;
    /**
     * Volatile because the player thread polls it while start and stop change it from other
     * threads.
     */
    private volatile boolean playing = false;
    private Thread playThread;

    public AudioPlayer(CustomBuffer buffer) {
        this.audioBuffer = buffer;
    }

    public boolean isAudioPlaying() {
        return playing;
    }

    /**
     * Synchronized with stop so the two cannot interleave. A start while already playing returns
     * true without creating a second thread.
     */
    public synchronized boolean AudioPlayStart() {
        if (playing) {
            return true;
        }
        playing = true;
        playThread = new Thread(this::play, "AudioPlayer");
        playThread.start();
        return true;
    }

    public synchronized void AudioPlayStop() {
        if (!playing) {
            return;
        }
        playing = false;
        // The interrupt wakes the thread out of the wait in RemoveData, so it ends without sitting
        // out the 100 ms timeout.
        playThread.interrupt();
        try {
            // Waits at most one second. If the thread is still running after that, stop returns
            // anyway.
            playThread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        playThread = null;
    }

    private void play() {
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 2048) * 2, AudioTrack.MODE_STREAM);
        try {
            track.play();
            while (playing) {
                // The 100 ms limit makes the loop recheck playing at least that often. A null
                // result means nothing arrived in time.
                CustomBufferData chunk = audioBuffer.RemoveData(100);
                if (chunk != null && chunk.data != null) {
                    track.write(chunk.data, 0, Math.min(chunk.head.length, chunk.data.length));
                }
            }
        } catch (InterruptedException e) {
            Log.d(TAG, "stopped");
        } finally {
            // Runs on every exit path, whether the flag dropped or the thread was interrupted, so
            // the track is always stopped and released.
            track.stop();
            track.release();
        }
    }
}
