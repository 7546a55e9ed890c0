/*
 * Header of a queued chunk; AudioPlayer uses length as a byte count.
 */
package com.draletro.robotproject.ipcamera;

public class CustomBufferHead {
    public int startcode;
    public int length;
}
