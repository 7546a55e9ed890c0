package com.draletro.robotproject.ipcamera;

import java.util.regex.Pattern;

public class VuidUtils {
    /** A P2P id reads PREFIX-NUMBER-CHECK, e.g. VSTG-342954-RCJGU; a VUID is one run of letters and digits. */
    private static final Pattern VUID = Pattern.compile("^[A-Za-z]{1,6}[0-9]{4,}[A-Za-z]{0,6}$");

    public static boolean isVuid(String id) {
        // Null is never a VUID; e.g. VE0005622QHOW matches, but VSTG-342954-RCJGU does not because
        // of its hyphens.
        return id != null && VUID.matcher(id).matches();
    }
}
