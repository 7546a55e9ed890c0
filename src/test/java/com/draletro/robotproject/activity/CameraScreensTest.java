/*
 * Tests the camera path of the fight and watch screens under Robolectric, driving BridgeService's
 * callbacks (onVideoData, onStreamMessage) by hand and checking what the screens ask of the
 * camera. setUp selects device 1001, starts the game server, resets NativeCaller and creates the
 * service. NativeCaller.asked() is a growing log of calls, so each test records its size before an
 * action and compares only the tail through askedSince. tearDown undoes setUp and clears
 * BridgeService's static interfaces, so a later test's callbacks cannot reach a screen left over
 * from this one. Helpers read the private renderer by reflection and build touch flings and JPEG
 * frames.
 */
package com.draletro.robotproject.activity;

import static com.draletro.robotproject.TestSupport.CAMERA;
import static com.draletro.robotproject.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draletro.robotproject.R;
import com.draletro.robotproject.TestSupport;
import com.draletro.robotproject.ipcamera.BridgeService;
import com.draletro.robotproject.ipcamera.CustomBuffer;
import com.draletro.robotproject.ipcamera.CustomBufferData;
import com.draletro.robotproject.ipcamera.CustomBufferHead;
import com.draletro.robotproject.ipcamera.MyRender;
import com.draletro.robotproject.utils.SocketUtils;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import vstc2.nativecaller.NativeCaller;

/** The camera on the fight and watch screens, streamed by the camera stand-in through BridgeService. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {
    GameServer server;
    ServiceController<BridgeService> bridge;

    @Before
    public void setUp() throws Exception {
        TestSupport.selectDevice1001();
        server = TestSupport.startServer();
        // Clears camera state left by any earlier test before the resolution is seeded below.
        NativeCaller.Free();
        // Seeds command 16 with value 3. The resolution test expects this as the starting choice:
        // the bd button selected and 320-wide frames.
        NativeCaller.PPPPCameraControl(CAMERA, 16, 3);
        // create() runs onCreate, so the service is live when screens open. bridge.get() is the
        // instance the tests feed frames and status messages into.
        bridge = Robolectric.buildService(BridgeService.class).create();
    }

    @After
    public void tearDown() {
        // The service is destroyed before the static interfaces are nulled and the camera state is
        // freed. The socket and server go last because the screens' connections depend on them.
        bridge.destroy();
        BridgeService.setPlayInterface(null);
        BridgeService.setIpcamClientInterface(null);
        NativeCaller.Free();
        SocketUtils.close();
        server.stop();
    }

    /** The camera's session comes online (MainActivity starts it before opening a screen). */
    static void online() {
        // Until this runs, only frames pushed by hand through onVideoData reach a screen. The
        // first test relies on that to see its hand-made 160x120 frame before the streamed 320x240
        // ones arrive.
        NativeCaller.StartPPPPExt(CAMERA, "admin", "88888888", 1, "", "", 0);
    }

    static <T extends Activity> T open(Class<T> screen) {
        return TestSupport.openScreen(screen).get();
    }

    /**
     * Reads the screen's private myRender field by reflection. A missing field or denied access
     * becomes an AssertionError, which fails the test without forcing checked exceptions onto
     * every caller.
     */
    static MyRender render(Activity screen) {
        try {
            Field f = screen.getClass().getDeclaredField("myRender");
            f.setAccessible(true);
            return (MyRender) f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Pass the asked().size() taken before an action, so only the calls that action produced are
     * compared.
     */
    static List<String> askedSince(int from) {
        List<String> asked = NativeCaller.asked();
        return asked.subList(from, asked.size());
    }

    /**
     * Runs the main-looper tasks that are due now without advancing its clock. Tests call idleFor
     * wherever timers must fire.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends down, move and up at view-relative points, offset by the view's position in the
     * window. The move sits at the midpoint: a fling from (220,150) to (100,160) moves through
     * (160,155).
     */
    static void fling(Activity a, View v, float x1, float y1, float x2, float y2) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        float[][] path = {{x1, y1}, {(x1 + x2) / 2, (y1 + y2) / 2}, {x2, y2}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The events share down time t and are stamped t, t+20 and t+40 ms.
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], at[0] + path[i][0], at[1] + path[i][1], 0);
            a.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Draws one diagonal line of colour on black and encodes it as JPEG. x*h/w keeps every row in
     * range: for 64x48, x=63 gives row 47.
     */
    static byte[] jpeg(int w, int h) throws Exception {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            image.setRGB(x, x * h / w, 0xFFC107);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    @Test
    public void framesReachPoolAndRenderer_firstClosesWait_jpegSized_brokenDropped_oneFrameGate() throws Exception {
        // Opening the watch screen shows a wait dialog that stays up until the first frame of any
        // kind arrives.
        WatchingActivity w = open(WatchingActivity.class);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        int asked = NativeCaller.asked().size();
        BridgeService sdk = bridge.get();
        // A three-byte type-0 frame is not an image, yet it closes the wait dialog. It also causes
        // exactly one PPPPGetSystemParams call with argument 2.
        sdk.onVideoData(CAMERA, new byte[]{1, 2, 3}, 0, 3, 0, 0);
        idle();
        assertFalse(wait.isShowing());
        assertEquals(Arrays.asList("PPPPGetSystemParams " + CAMERA + " 2"), askedSince(asked));
        byte[] jpeg = jpeg(64, 48);
        // For a type-0 frame the screen takes its size from the JPEG itself, here 64x48.
        sdk.onVideoData(CAMERA, jpeg, 0, jpeg.length, 0, 0);
        idle();
        assertEquals(64, w.getNVideoWidths());
        assertEquals(48, w.getNVideoHeights());

        // Type-1 frames are raw, w*h*3/2 bytes long (160x120 gives 28800). The second frame is
        // pushed before the looper runs, and the width stays 160, so it was dropped while the
        // first was still pending.
        sdk.onVideoData(CAMERA, new byte[160 * 120 * 3 / 2], 1, 160 * 120 * 3 / 2, 160, 120);
        sdk.onVideoData(CAMERA, new byte[320 * 240 * 3 / 2], 1, 320 * 240 * 3 / 2, 320, 240);
        assertEquals(160, w.getNVideoWidths());
        idleUntil(() -> render(w).getWidth() == 160 && render(w).getHeight() == 120, 2000);

        // Once online, the streamed 320x240 frames reach this renderer and also a fight screen
        // opened afterwards.
        online();
        idleUntil(() -> render(w).getWidth() == 320 && render(w).getHeight() == 240, 3000);
        FightingActivity f = open(FightingActivity.class);
        idleUntil(() -> render(f).getWidth() == 320 && f.getNVideoWidths() == 320, 3000);
    }

    @Test
    public void soundPlaysWhileOn_voiceToggles_leavingStops_exceptSwitchToWatching() throws Exception {
        AtomicInteger played = new AtomicInteger();
        // Counts every byte written to any shadowed AudioTrack, whatever the track, so the count
        // only grows.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            online();
            ActivityController<FightingActivity> screen = TestSupport.openScreen(FightingActivity.class);
            FightingActivity a = screen.get();
            // Sound is on when the screen opens; this waits until at least 1920 bytes have been
            // played.
            idleUntil(() -> played.get() >= 3 * 640, 3000);
            View voice = a.findViewById(R.id.li_voice);
            ImageView icon = a.findViewById(R.id.imv_fight_voice);
            int asked = NativeCaller.asked().size();
            // Muting sends only PPPPStopAudio and swaps the icon to voice02.
            voice.performClick();
            assertEquals(R.mipmap.voice02, shadowOf(icon.getBackground()).getCreatedFromResId());
            assertEquals(Arrays.asList("PPPPStopAudio " + CAMERA), askedSince(asked));
            int muted = played.get();
            // A real 300 ms sleep checks that no bytes were written while muted.
            Thread.sleep(300);
            assertEquals(muted, played.get());
            voice.performClick();
            assertEquals(R.mipmap.voice01, shadowOf(icon.getBackground()).getCreatedFromResId());
            idleUntil(() -> played.get() >= muted + 3 * 640, 3000);

            asked = NativeCaller.asked().size();
            // Pausing stops the picture and then the sound, in that order. Resuming below starts
            // them again in the same order, with livestream arguments 10 and 4.
            screen.pause();
            assertEquals(Arrays.asList("StopPPPPLivestream " + CAMERA, "PPPPStopAudio " + CAMERA), askedSince(asked));
            // back in the app: picture and sound start again
            asked = NativeCaller.asked().size();
            int paused = played.get();
            screen.resume();
            assertEquals(Arrays.asList("StartPPPPLivestream " + CAMERA + " 10 4", "PPPPStartAudio " + CAMERA), askedSince(asked));
            idleUntil(() -> played.get() >= paused + 3 * 640, 3000);
            screen.pause();
            // After a second fight screen's continue-watch button is tapped, its pause sends no
            // camera call, so the stream survives the switch to watching.
            ActivityController<FightingActivity> other = TestSupport.openScreen(FightingActivity.class);
            other.get().findViewById(R.id.tv_continuewatch).performClick();
            asked = NativeCaller.asked().size();
            other.pause();
            assertEquals(Arrays.asList(), askedSince(asked));
        } finally {
            // The listener was registered statically on ShadowAudioTrack, so it would outlive the
            // test unless removed here.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void audioQueue_keepsOrder_waitsForNext_clearAllEmpties() throws Exception {
        // The queue hands chunks out in the order added. The test identifies each chunk by
        // head.length.
        CustomBuffer queue = new CustomBuffer();
        queue.addData(chunk(1));
        queue.addData(chunk(2));
        assertEquals(1, queue.RemoveData(0).head.length);
        assertEquals(2, queue.RemoveData(0).head.length);
        // With a wait of 0, RemoveData returns null at once when the queue is empty.
        assertNull(queue.RemoveData(0));
        // A chunk added from another thread is picked up by a RemoveData call that is already
        // waiting with a 5000 wait.
        new Thread(() -> queue.addData(chunk(3))).start();
        assertEquals(3, queue.RemoveData(5000).head.length);
        queue.addData(chunk(4));
        // ClearAll drops the queued chunk, so the next RemoveData finds nothing.
        queue.ClearAll();
        assertNull(queue.RemoveData(0));
    }

    /**
     * Builds a chunk whose head.length equals its data length, so the length alone tells chunks
     * apart.
     */
    static CustomBufferData chunk(int length) {
        CustomBufferData data = new CustomBufferData();
        data.head = new CustomBufferHead();
        data.head.length = length;
        data.data = new byte[length];
        return data;
    }

    @Test
    public void resolutionButtons_sendCommand16_coloursFollow_storedChoiceRestored() {
        online();
        FightingActivity a = open(FightingActivity.class);
        TextView hd = a.findViewById(R.id.tv_set_hd), bd = a.findViewById(R.id.tv_set_bd);
        int black = a.getResources().getColor(R.color.black), white = a.getResources().getColor(R.color.white);
        // The seeded value 3 shows as bd in black and hd in white, with 320-wide frames.
        idleUntil(() -> render(a).getWidth() == 320, 3000);
        assertEquals(black, bd.getCurrentTextColor());
        assertEquals(white, hd.getCurrentTextColor());

        int asked = NativeCaller.asked().size();
        // Tapping hd sends command 16 with value 0 at once, swaps the colours and switches the
        // stream to 640x480.
        a.findViewById(R.id.li_set_hd).performClick();
        assertEquals(Arrays.asList("PPPPCameraControl " + CAMERA + " 16 0"), askedSince(asked));
        assertEquals(black, hd.getCurrentTextColor());
        assertEquals(white, bd.getCurrentTextColor());
        idleUntil(() -> render(a).getWidth() == 640 && render(a).getHeight() == 480, 3000);
        // The value is changed outside the screen and then reported through PPPPGetSystemParams.
        // The picture drops to 320, yet hd stays black, so an open screen's colours do not follow
        // the report.
        NativeCaller.PPPPCameraControl(CAMERA, 16, 3); // another viewer sets 标清; the camera reports it
        NativeCaller.PPPPGetSystemParams(CAMERA, 2);
        idleUntil(() -> render(a).getWidth() == 320, 3000);
        assertEquals(black, hd.getCurrentTextColor());

        asked = NativeCaller.asked().size();
        a.findViewById(R.id.li_set_bd).performClick();
        assertEquals(Arrays.asList("PPPPCameraControl " + CAMERA + " 16 3"), askedSince(asked));
        assertEquals(black, bd.getCurrentTextColor());
        assertEquals(white, hd.getCurrentTextColor());

        // The camera is set to 0 although a's last tap chose bd. A screen opened afterwards shows
        // hd selected and gets 640-wide frames.
        NativeCaller.PPPPCameraControl(CAMERA, 16, 0);
        FightingActivity b = open(FightingActivity.class);
        idleUntil(() -> render(b).getWidth() == 640, 3000);
        assertEquals(black, ((TextView) b.findViewById(R.id.tv_set_hd)).getCurrentTextColor());
    }

    @Test
    public void flingsMoveTheCamera_startThenStop_popupMeanwhile_flingsDuringMoveIgnored() {
        FightingActivity a = open(FightingActivity.class);
        View picture = a.findViewById(R.id.mysurfaceview1);
        int asked = NativeCaller.asked().size();
        // A right-to-left fling shows the popup with the "right" text and starts move 6.
        fling(a, picture, 220, 150, 100, 160);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(a.getString(R.string.right), ((TextView) popup.getContentView().findViewById(R.id.textView1_play)).getText().toString());
        idleUntil(() -> askedSince(asked).contains("PPPPPTZControl " + CAMERA + " 6"), 2000);
        // This second fling lands during the move and adds nothing; the final list holds a single
        // 6. The 7 that follows is the move's own stop, and the popup hides with it.
        fling(a, picture, 220, 150, 100, 160);
        idleUntil(() -> askedSince(asked).contains("PPPPPTZControl " + CAMERA + " 7") && !popup.isShowing(), 3000);

        online();
        WatchingActivity w = open(WatchingActivity.class);
        View picture2 = w.findViewById(R.id.mysurfaceview); // sized by the first frame
        // The watch picture has no size until its first frame arrives. Each check advances the
        // clock by 20 ms so frames can come in.
        idleUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); return picture2.getWidth() > 0; }, 3000);
        // Each row is x1, y1, x2, y2 and the stop command to wait for. The start command is one
        // less: left-to-right gives 4 then 5, upward 2 then 3, downward 0 then 1.
        float[][] swipes = {{100, 150, 220, 160, 5}, {160, 230, 165, 110, 3}, {160, 110, 165, 230, 1}};
        for (float[] s : swipes) {
            fling(w, picture2, s[0], s[1], s[2], s[3]);
            idleUntil(() -> askedSince(asked).contains("PPPPPTZControl " + CAMERA + " " + (int) s[4])
                    && !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 3000);
        }
        // Every fling produced one even start followed by its odd stop, in fling order.
        assertEquals(Arrays.asList(6, 7, 4, 5, 2, 3, 0, 1), askedSince(asked).stream().filter(s -> s.startsWith("PPPPPTZControl"))
                .map(s -> Integer.parseInt(s.substring(s.lastIndexOf(' ') + 1))).collect(Collectors.toList()));
    }

    /** The frame pools' render threads still running. */
    static long pools() {
        // Counts live threads named VideoFramePool. The test compares this count against the one
        // taken before it opens any screen, so threads that existed earlier do not matter.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("VideoFramePool") && t.isAlive()).count();
    }

    @Test
    public void disconnectStatusClosesScreens_connectingOrOnlineKeepThem_otherCameraIgnored_watchBackCloses_poolsStop() {
        BridgeService sdk = bridge.get();
        long running = pools();
        ActivityController<FightingActivity> fight = TestSupport.openScreen(FightingActivity.class);
        FightingActivity f = fight.get();
        // Status 4 for another camera id is ignored, and statuses 0 and 2 for this camera keep the
        // screen open.
        sdk.onStreamMessage("VSTB-556712-PLMQA", 0, 4);
        sdk.onStreamMessage(CAMERA, 0, 0);
        sdk.onStreamMessage(CAMERA, 0, 2);
        idle();
        assertFalse(f.isFinishing());
        // Status 4 for this camera closes the screen and shows the disconnect toast.
        sdk.onStreamMessage(CAMERA, 0, 4);
        idle();
        assertTrue(f.isFinishing());
        assertEquals(f.getString(R.string.pppp_status_disconnect), ShadowToast.getTextOfLatestToast());
        fight.pause().stop().destroy();

        ActivityController<WatchingActivity> watch = TestSupport.openScreen(WatchingActivity.class);
        WatchingActivity w = watch.get();
        // On the watch screen, statuses 1 and 2 also keep it open.
        sdk.onStreamMessage(CAMERA, 0, 1);
        sdk.onStreamMessage(CAMERA, 0, 2);
        idle();
        assertFalse(w.isFinishing());
        sdk.onStreamMessage(CAMERA, 0, 4);
        idle();
        assertTrue(w.isFinishing());
        watch.pause().stop().destroy();
        ActivityController<WatchingActivity> back = TestSupport.openScreen(WatchingActivity.class);
        // The back button finishes the watch screen on its own.
        back.get().findViewById(R.id.imv_watch_back).performClick();
        assertTrue(back.get().isFinishing());
        back.pause().stop().destroy();
        // screens closed by a status or their own back button leave no render thread behind
        idleUntil(() -> pools() == running, 2000);
    }
}
