/*
 * Tests FightingActivity against the game server: opening and connecting, joystick frames, weapon
 * and gear bars, the speed rules, the TCP frame layout, the match clock, the settings panel and
 * what happens when the network drops. setUp selects device 1001, starts the server and registers
 * the test on EventBus, so each PayEven post is recorded in events as "even mess". tearDown
 * unregisters and then closes the shared SocketUtils before stopping the server. Tests wait on
 * server-side state (statusOf, frames) and on ShadowLog entries through idleUntil. idleFor
 * advances the main-looper clock so the screen's timers fire. The speed-rule test calls the
 * screen's helpers on an activity built without any lifecycle calls.
 */
package com.draletro.robotproject.activity;

import static com.draletro.robotproject.TestSupport.CAMERA;
import static com.draletro.robotproject.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draletro.robotproject.MainActivity;
import com.draletro.robotproject.R;
import com.draletro.robotproject.TestSupport;
import com.draletro.robotproject.event.PayEven;
import com.draletro.robotproject.ipcamera.BridgeService;
import com.draletro.robotproject.utils.App_Tcp2;
import com.draletro.robotproject.utils.PopupWindowWaitingUtils;
import com.draletro.robotproject.utils.SocketUtils;
import com.draletro.robotproject.views.CustomProgress;

import gameserver.GameServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vstc2.nativecaller.NativeCaller;

/** The fight screen opened as MainActivity opens it, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FightingActivityTest {
    GameServer server;
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.selectDevice1001();
        server = TestSupport.startServer();
        // EventBus delivers PayEven only to a registered subscriber with a public @Subscribe
        // method, which on() provides.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        SocketUtils.close();
        server.stop();
    }

    @Subscribe
    public void on(PayEven even) {
        // String concatenation writes a null message as "null", and one test matches that text.
        events.add(even.getEven() + " " + even.getMess());
    }

    static ActivityController<FightingActivity> open() {
        return TestSupport.openScreen(FightingActivity.class);
    }

    /** The screen's wait dialog (CustomProgress, shown at open). */
    static Dialog waitDialog() {
        // Takes the first CustomProgress ever shown. get() throws if none was shown, which fails
        // the test.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CustomProgress).findFirst().get();
    }

    static Dialog waitPopup() {
        // The singleton's dialog, which can be null before the popup has been shown; connected()
        // checks for that.
        return PopupWindowWaitingUtils.Companion.getInstance().getDialog();
    }

    /** Waits for the connect: device status "1" and the 30-second wait popup showing. */
    void connected() {
        // Waits up to 5000 ms for the server to hold "1" for device 1001 and for the wait popup to
        // be up.
        idleUntil(() -> "1".equals(server.statusOf("1001")) && waitPopup() != null && waitPopup().isShowing(), 5000);
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Counts log lines for the tag whose message matches exactly, across the whole test so far.
     */
    static long logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }

    /**
     * Sends one event at a view-relative offset, with zero down and event times.
     */
    static void touch(Activity a, View v, int action, float dx, float dy) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        MotionEvent e = MotionEvent.obtain(0, 0, action, at[0] + dx, at[1] + dy, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Sets the active network to a connected Wi-Fi network, or to none. It then broadcasts the
     * connectivity action and idles, so the screen's receiver has run before this returns.
     */
    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void open_showsWait_connects_setsStatusOne_closesWait_opensWaitPopupFirstTimeOnly() {
        FightingActivity a = open().get();
        connected();
        assertFalse(waitDialog().isShowing());

        // A second connect logs a second success, yet the wait popup is still shown only once.
        a.connectSocket();
        idleUntil(() -> logged("ConnectListener====", "FightingActivity==连接成功") == 2, 5000);
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof PopupWindowWaitingUtils.CustomCommonDialog).count());
    }

    @Test
    public void joystickPushUpRight_framesCarryBothWheels_releaseReturnsTo961() {
        FightingActivity a = open().get();
        connected();
        View stick = a.findViewById(R.id.remote1);
        // Pressing at 75% of the width and 25% of the height pushes the stick up and to the right.
        // It is held 2900 ms of looper time before release.
        touch(a, stick, MotionEvent.ACTION_DOWN, stick.getWidth() * 0.75f, stick.getHeight() * 0.25f);
        idleFor(2000 + 3 * 300);
        touch(a, stick, MotionEvent.ACTION_UP, stick.getWidth() * 0.75f, stick.getHeight() * 0.25f);
        idleFor(3 * 300);
        idleUntil(() -> server.frames().size() >= 7, 3000);
        // The weapon value is 445, the value the bar test gives for progress 0.
        Pattern wheels = Pattern.compile("frame 192\\.168\\.4\\.11 ch1=(\\d+) ch2=(\\d+) weapon=445 checksum ok");
        List<String> frames = server.frames();
        for (int i = 0; i < frames.size(); i++) {
            Matcher m = wheels.matcher(frames.get(i));
            assertTrue(frames.get(i), m.matches());
            int ch1 = Integer.parseInt(m.group(1)), ch2 = Integer.parseInt(m.group(2));
            // Frames 0 to 3 must carry the push, with ch1 below 961 and ch2 above it. Every later
            // frame, however many, must be neutral at 961 on both wheels.
            if (i < 4) {
                assertTrue(frames.get(i), ch1 < 961 && ch2 > 961);
            } else {
                assertEquals(frames.get(i), 961, ch1);
                assertEquals(frames.get(i), 961, ch2);
            }
        }
    }

    @Test
    public void weaponBarStops_andGearBarRanges_withTheirBoundaries() {
        FightingActivity a = open().get();
        SeekBar weapon = a.findViewById(R.id.seekbar);
        // Each row is progress and expected weapon speed: up to 50 gives 700, 66 gives 1000, 100
        // gives 1300 and 0 gives 445.
        int[][] stops = {{33, 700}, {50, 700}, {66, 1000}, {100, 1300}, {0, 445}};
        for (int[] s : stops) {
            weapon.setProgress(s[0]);
            assertEquals("progress " + s[0], s[1], a.getWeaponSpeed());
        }
        SeekBar gear = a.findViewById(R.id.seekbarset);
        // Gear boundaries: progress 0 to 33 limits ch1 to 811, 34 to 66 to 661, and 67 and up to
        // 511. ch2 mirrors ch1 about 961, so 811 pairs with 1111.
        int[][] lows = {{34, 661}, {33, 811}, {67, 511}, {66, 661}, {100, 511}, {0, 811}};
        for (int[] g : lows) {
            gear.setProgress(g[0]);
            // The same getSpeed input is used for every gear, so only the gear's range changes the
            // result.
            a.getSpeed(300, 0, 1, 1, 45);
            assertEquals("progress " + g[0], g[1], a.getCh1Speed(), 0);
            assertEquals("progress " + g[0], 1922 - g[1], a.getCh2Speed(), 0);
        }
    }

    @Test
    public void speedRules_quadrants_centre_limit_realSpeed() {
        FightingActivity a = Robolectric.buildActivity(FightingActivity.class).get();
        // Limits 811 and 1111 are the low gear. The four corners give 75 either side of 961 on one
        // wheel and 150 on the other. A zero distance gives 961 on both wheels.
        double[][] cases = { // x, y, distanceR, distanceY -> ch1, ch2 (low gear)
                {250, 50, 1, 0.5, 811, 1036}, {50, 50, 1, 0.5, 886, 1111}, {50, 250, 1, 0.5, 1036, 811},
                {250, 250, 1, 0.5, 1111, 886}, {150, 100, 0.3, 0.3, 1111, 886}, {150, 150, 0, 0, 961, 961}};
        for (double[] c : cases) {
            a.setSpeed(c[0], c[1], c[2], c[3], 811, 1111, 0);
            assertEquals(c[4], a.getCh1Speed(), 0);
            assertEquals(c[5], a.getCh2Speed(), 0);
        }
        // setLimit clamps both wheels into [811, 1111]: 1200 becomes 1111 and 700 becomes 811,
        // while 900 is left as it is.
        a.setCh1Speed(1200);
        a.setCh2Speed(700);
        a.setLimit(811, 1111);
        assertEquals(1111, a.getCh1Speed(), 0);
        assertEquals(811, a.getCh2Speed(), 0);
        a.setCh1Speed(900);
        a.setLimit(811, 1111);
        assertEquals(900, a.getCh1Speed(), 0);

        // The asserted values match distance times (max − 961): 0.5·150 = 75, 1·300, 1·450, and
        // still 150 when only min moves to 810.
        assertEquals(75, a.getRealSpeed(0.5, 811, 1111), 0);
        assertEquals(300, a.getRealSpeed(1, 661, 1261), 0);
        assertEquals(450, a.getRealSpeed(1, 511, 1411), 0);
        assertEquals(150, a.getRealSpeed(1, 810, 1111), 0);
    }

    @Test
    public void appTcp2Frame_layoutAndChecksum() throws Exception {
        // The frame is 35 bytes long and starts with 15. Each value is big-endian: ch1 at bytes 1
        // and 2, ch2 at 3 and 4, weapon at 9 and 10. The other bytes up to 33 are zero.
        byte[] expected = new byte[35];
        expected[0] = 15;
        expected[1] = 0x03;
        expected[2] = 0x2B; // 811
        expected[3] = 0x04;
        expected[4] = 0x57; // 1111
        expected[9] = 0x05;
        expected[10] = 0x14; // 1300
        // The last byte is the XOR of the six value bytes: 03^2B=28, ^04=2C, ^57=7B, ^05=7E,
        // ^14=6A.
        expected[34] = 0x6A; // 03^2B^04^57^05^14
        assertArrayEquals(expected, App_Tcp2.main(811, 1111, 1300));
    }

    @Test
    public void match_startsOnTap_countsDownFromTwoMinutes_endsAndClosesSocket_playAgainAndWatch() {
        FightingActivity a = open().get();
        connected();
        TextView clock = a.findViewById(R.id.tv_watch_fighttime);
        // Tapping start hides the wait popup and shows the clock.
        PopupWindowWaitingUtils.Companion.getInstance().getTv_start().performClick();
        assertFalse(waitPopup().isShowing());
        assertEquals(View.VISIBLE, clock.getVisibility());
        idleFor(1000);
        assertEquals("对战时间   02:00", clock.getText().toString());
        // One minute of looper time moves the clock from 02:00 to 01:00. After another minute the
        // match ends: play-again shows, the settings panel hides, the socket closes and the server
        // status returns to "0".
        idleFor(60_000);
        assertEquals("对战时间   01:00", clock.getText().toString());
        idleFor(60_000);
        assertEquals("比赛结束", clock.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.li_playagain).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.li_pop2).getVisibility());
        assertFalse(a.getMSocketUtils().isconnect());
        idleUntil(() -> "0".equals(server.statusOf("1001")), 5000);

        // Play again closes this screen. Continue-watch on a new screen starts WatchingActivity
        // and closes that screen too.
        a.findViewById(R.id.tv_playagain).performClick();
        assertTrue(a.isFinishing());
        FightingActivity b = open().get();
        b.findViewById(R.id.tv_continuewatch).performClick();
        assertEquals(WatchingActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    @Test
    public void settingsPanel_togglesWithJoystick_networkColours_wifiSettings() {
        FightingActivity a = open().get();
        View set = a.findViewById(R.id.imv_fight_set), panel = a.findViewById(R.id.li_pop2), stick = a.findViewById(R.id.remote1);
        // The settings button toggles the panel and the joystick in opposite directions.
        set.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, stick.getVisibility());
        set.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, stick.getVisibility());

        TextView on = a.findViewById(R.id.tv_set_connect), off = a.findViewById(R.id.tv_set_disconnect);
        int white = a.getResources().getColor(R.color.white), green = a.getResources().getColor(R.color.Color_80C41C);
        // With no network, disconnect is green and connect is white; a connected network swaps the
        // two colours.
        network(false);
        assertEquals(white, on.getCurrentTextColor());
        assertEquals(green, off.getCurrentTextColor());
        network(true);
        assertEquals(green, on.getCurrentTextColor());
        assertEquals(white, off.getCurrentTextColor());

        // Reconnect opens the system Wi-Fi settings screen.
        a.findViewById(R.id.li_set_reconnect).performClick();
        assertEquals("com.android.settings/.Settings$WifiSettingsActivity",
                shadowOf(a).getNextStartedActivity().getComponent().flattenToShortString());
    }

    @Test
    public void networkReturn_reconnectsCameraAndSocket_refusedServerRetriesThreeTimesThenCloses() throws Exception {
        // The service is created so the camera calls the screen makes on reconnect are logged.
        ServiceController<BridgeService> camera = Robolectric.buildService(BridgeService.class).create();
        try {
            FightingActivity a = open().get();
            connected();
            Dialog wait = waitDialog();
            int asked = NativeCaller.asked().size();
            // After the network drops and returns, the socket connects a second time, the
            // livestream restarts and the wait dialog closes.
            network(true);
            network(false);
            network(true);
            idleUntil(() -> logged("ConnectListener====", "FightingActivity==连接成功") == 2
                    && NativeCaller.asked().subList(asked, NativeCaller.asked().size()).contains("StartPPPPLivestream " + CAMERA + " 10 4")
                    && !wait.isShowing(), 5000);

            // Binding port 0 gets a free port, and closing the socket at the end of the try leaves
            // nothing listening there, so connects to it are refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                SocketUtils.PORT = closed.getLocalPort();
            }
            network(false);
            network(true);
            idleUntil(() -> logged("SocketUtils==", "reConnect=重连") == 1, 8000);
            assertTrue(wait.isShowing());
            // After three refused reconnects and one disconnect log, the failure event with a null
            // message is posted, the wait dialog closes and the screen finishes.
            idleUntil(() -> events.contains("服务器连接失败 null"), 20000);
            assertEquals(3, logged("SocketUtils==", "reConnect=重连"));
            assertEquals(1, logged("SocketUtils==", "reConnect=断开"));
            assertFalse(wait.isShowing());
            assertTrue(a.isFinishing());
        } finally {
            // Clears the camera service and its static interfaces even when an assertion fails.
            camera.destroy();
            BridgeService.setIpcamClientInterface(null);
            BridgeService.setPlayInterface(null);
            NativeCaller.Free();
        }
    }

    @Test
    public void closing_stopsClockAndSending_closesSocket_listSetsStatusZero() throws Exception {
        // Builds the list screen so it can receive the refresh-status event posted when the fight
        // screen closes.
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            ActivityController<FightingActivity> fight = open();
            connected();
            PopupWindowWaitingUtils.Companion.getInstance().getTv_start().performClick();
            idleFor(1000);
            TextView clock = fight.get().findViewById(R.id.tv_watch_fighttime);
            String shown = clock.getText().toString();
            fight.pause().stop().destroy();
            // Destroying the screen unregisters its connectivity receiver, posts the refresh event
            // for 1001, sets the server status to "0" and closes the socket.
            assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")));
            assertTrue(events.contains("刷新状态 1001"));
            idleUntil(() -> "0".equals(server.statusOf("1001")), 5000);
            assertFalse(fight.get().getMSocketUtils().isconnect());
            // Real sleeps around the count let frames already in flight arrive. Then 3000 ms of
            // looper time must add no frames and leave the clock text unchanged.
            Thread.sleep(200);
            int sent = server.frames().size();
            idleFor(3000);
            Thread.sleep(200);
            assertEquals(sent, server.frames().size());
            assertEquals(shown, clock.getText().toString());
        } finally {
            // The list screen was never destroyed, so it is unregistered here and the static
            // callbacks it set are cleared.
            EventBus.getDefault().unregister(list);
            BridgeService.setCallBackMessage(null);
            BridgeService.setAddCameraInterface(null);
        }
    }
}
