/*
 * One queued audio chunk; AudioPlayer writes at most head.length bytes of data.
 */
package com.draletro.robotproject.ipcamera;

public class CustomBufferData {
    public CustomBufferHead head;
    public byte[] data;
}
