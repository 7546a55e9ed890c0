package com.draletro.robotproject.ipcamera;

import android.content.Context;

public class MySharedPreferenceUtil {
    /**
     * One preferences file holds every camera's version, keyed by camera id.
     */
    private static final String FILE = "camera_system_ver";

    /** Keeps the firmware version (sys_ver) that a camera reported, by its id. */
    public static void saveSystemVer(Context context, String did, String systemVer) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(did, systemVer).apply();
    }
}
