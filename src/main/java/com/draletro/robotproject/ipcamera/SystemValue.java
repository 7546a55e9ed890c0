package com.draletro.robotproject.ipcamera;

/**
 * The camera of the current session: MainActivity.done() fills it, the P2P start and the play screens read it.
 */
public class SystemValue {
    /**
     * All three start null, so readers see null before any camera is chosen.
     */
    public static String deviceName = null;
    public static String deviceId = null;
    public static String devicePass = null;
}
