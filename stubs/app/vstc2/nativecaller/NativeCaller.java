// Stand-in for the IP camera's P2P SDK (a device and its native library; not served by any registry). It acts like one
// camera: a started session reports "connecting" then "online" through the registered Callback from its own thread,
// get_status.cgi is answered with this stand-in's own status text, the resolution set by PPPPCameraControl(did, 16, n)
// is kept and reported by PPPPGetSystemParams, and while asked it streams computed YUV420 frames (a moving pattern) and
// 16-bit mono PCM (a tone). Every call is recorded in asked().
package vstc2.nativecaller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeCaller {

    /** What the "native side" calls back into; the app's BridgeService implements it. */
    public interface Callback {
        void onStatus(String did, int type, int param);

        void onCgiResult(String did, String result, int cmd);

        void onCameraParams(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip, int mode);

        void onStreamMessage(String did, int msgType, int param);

        void onVideoData(String did, byte[] buf, int h264Data, int len, int width, int height);

        void onAudioData(String did, byte[] pcm, int len);
    }

    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_ONLINE = 2;
    public static final int CMD_GET_STATUS = 24577;
    public static final String SYS_VER = "48.1.0.1-standin";
    public static final int AUDIO_SAMPLE_RATE = 8000;

    private static final int[][] SIZES = {{640, 480}, {640, 360}, {480, 360}, {320, 240}, {320, 180}, {160, 120}};

    private static volatile Callback callback;
    private static final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, Session> sessions = new HashMap<>();
    private static int resolution = 3;

    public static void SetCallback(Callback c) {
        callback = c;
    }

    /** Every call made to this camera, in order, as "Method arg1 arg2 ...". */
    public static List<String> asked() {
        synchronized (asked) {
            return new ArrayList<>(asked);
        }
    }

    private static void ask(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(p);
        }
        asked.add(sb.toString());
    }

    private static synchronized Session session(String did) {
        Session s = sessions.get(did);
        if (s == null) {
            s = new Session(did);
            sessions.put(did, s);
        }
        return s;
    }

    public static void PPPPInitialOther(String server) {
        ask("PPPPInitialOther");
    }

    public static void SetAPPDataPath(String path) {
        ask("SetAPPDataPath", path);
    }

    public static void Init() {
        ask("Init");
    }

    public static synchronized void Free() {
        ask("Free");
        for (Session s : sessions.values()) s.stop();
        sessions.clear();
    }

    public static int StartPPPPExt(String did, String user, String pwd, int p2pType, String ip, String server, int mode) {
        ask("StartPPPPExt", did, user, server, mode);
        session(did).connect();
        return 0;
    }

    public static int StartVUID(String zero, String pwd, int type, String a, String b, int c, String vuid, int d) {
        ask("StartVUID", vuid);
        if (vuid == null || vuid.isEmpty()) return -2;
        session(vuid).connect();
        return 0;
    }

    public static void StopPPPP(String did) {
        ask("StopPPPP", did);
        session(did).stop();
    }

    public static void TransferMessage(String did, String cgi, int type) {
        ask("TransferMessage", did, cgi.substring(0, cgi.indexOf('?') < 0 ? cgi.length() : cgi.indexOf('?')));
        Session s = session(did);
        if (cgi.startsWith("get_status.cgi") && callback != null) {
            callback.onCgiResult(did, "var sys_ver=" + SYS_VER + ";\r\nvar upnp_status=" + (s.online ? 1 : 0)
                    + ";\r\nvar resolution=" + resolution + ";", CMD_GET_STATUS);
        }
    }

    public static void PPPPGetSystemParams(String did, int type) {
        ask("PPPPGetSystemParams", did, type);
        if (type == 2 && callback != null) {
            callback.onCameraParams(did, resolution, 128, 128, 0, 128, 0, 0);
        }
    }

    public static void PPPPCameraControl(String did, int param, int value) {
        ask("PPPPCameraControl", did, param, value);
        if (param == 16) {
            resolution = value;
        }
    }

    public static void PPPPPTZControl(String did, int command) {
        ask("PPPPPTZControl", did, command);
    }

    public static void StartPPPPLivestream(String did, int frameRate, int stream) {
        ask("StartPPPPLivestream", did, frameRate, stream);
        session(did).startVideo(frameRate);
    }

    public static void StopPPPPLivestream(String did) {
        ask("StopPPPPLivestream", did);
        session(did).video = null;
    }

    public static void PPPPStartAudio(String did) {
        ask("PPPPStartAudio", did);
        session(did).startAudio();
    }

    public static void PPPPStopAudio(String did) {
        ask("PPPPStopAudio", did);
        session(did).audio = null;
    }

    private static class Session {
        final String did;
        volatile boolean online;
        volatile Thread link, video, audio;

        Session(String did) {
            this.did = did;
        }

        void connect() {
            Thread t = new Thread(() -> {
                Callback c = callback;
                if (c == null) return;
                c.onStatus(did, 0, STATUS_CONNECTING);
                if (!pause(150) || link != Thread.currentThread()) return;
                online = true;
                c.onStatus(did, 0, STATUS_ONLINE);
            }, "camera-link-" + did);
            link = t;
            t.start();
        }

        void stop() {
            online = false;
            link = video = audio = null;
        }

        void startVideo(final int frameRate) {
            Thread t = new Thread(() -> {
                int frame = 0;
                while (video == Thread.currentThread()) {
                    Callback c = callback;
                    if (online && c != null) {
                        int[] size = SIZES[Math.max(0, Math.min(SIZES.length - 1, resolution))];
                        byte[] yuv = yuvFrame(size[0], size[1], frame++);
                        c.onVideoData(did, yuv, 1, yuv.length, size[0], size[1]);
                    }
                    if (!pause(1000 / Math.max(1, frameRate))) return;
                }
            }, "camera-video-" + did);
            video = t;
            t.start();
        }

        void startAudio() {
            Thread t = new Thread(() -> {
                long sample = 0;
                while (audio == Thread.currentThread()) {
                    Callback c = callback;
                    if (online && c != null) {
                        byte[] pcm = tone(320, sample);
                        sample += 320;
                        c.onAudioData(did, pcm, pcm.length);
                    }
                    if (!pause(40)) return;
                }
            }, "camera-audio-" + did);
            audio = t;
            t.start();
        }
    }

    private static boolean pause(long ms) {
        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** A YUV420 planar frame: diagonal luma bars that shift with each frame, neutral chroma. */
    static byte[] yuvFrame(int w, int h, int frame) {
        byte[] buf = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                buf[y * w + x] = (byte) (((x + y + frame * 8) / 16 % 2 == 0) ? 40 : 200);
            }
        }
        for (int i = w * h; i < buf.length; i++) buf[i] = (byte) 128;
        return buf;
    }

    /** samples of a 440 Hz sine, 16-bit little-endian mono, continuing from the given sample index. */
    static byte[] tone(int samples, long from) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * (from + i) / AUDIO_SAMPLE_RATE));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }
}
