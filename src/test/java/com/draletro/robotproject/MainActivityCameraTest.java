/*
 * Tests how a tap on a device row's yellow button in MainActivity leads through a camera session
 * and BridgeService status callbacks to FightingActivity or WatchingNewActivity, or to a toast
 * when it cannot. Each test opens the list through MainScreen and taps a row. It then checks the
 * started intent, the NativeCaller call log read through asked and last, dialogs, toasts and
 * main.tag. Statuses reach the app only through deliver, which needs BridgeService created by
 * startBridge first; stopBridge destroys it after each test. Call counts are taken before a tap
 * and compared after it, so the checks never rely on absolute log sizes.
 */
package com.draletro.robotproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.draletro.robotproject.activity.FightingActivity;
import com.draletro.robotproject.activity.WatchingNewActivity;
import com.draletro.robotproject.ipcamera.BridgeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import vstc2.nativecaller.NativeCaller;

/** From a list row's button to the fight or watch screen, through the camera stand-in and BridgeService. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityCameraTest extends MainScreen {
    /**
     * Camera id of row 0, device 1001, in the default data file; it has the same value as
     * TestSupport.CAMERA.
     */
    private static final String YELLOW_CAMERA = "VSTG-342954-RCJGU";
    /**
     * Null until startBridge runs; a test that destroys it itself sets it back to null so
     * stopBridge does not destroy it twice.
     */
    private ServiceController<BridgeService> bridge;

    /** Plays Android's part: MainActivity starts BridgeService, which Robolectric does not run by itself. */
    private void startBridge() {
        // Only create() is run, so onCreate is called but the service is neither started nor
        // bound.
        bridge = Robolectric.buildService(BridgeService.class).create();
    }

    @After
    public void stopBridge() {
        // Tests that never start the bridge leave this null.
        if (bridge != null) {
            bridge.destroy();
        }
    }

    @Test
    public void idleRow_connectsThenOpensTheFightOnce_andAtOnceWhenOnline() throws Exception {
        startBridge();
        open(4);
        // Baselines taken after the list has loaded, so the assertions below count only what this
        // tap causes.
        int sessions = asked("StartPPPPExt").size();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Row 0 is idle, so the tap must first connect the camera and only then open the fight
        // screen.
        row(0, R.id.imv_yellow).performClick();

        Intent fight = opened();
        assertEquals(FightingActivity.class.getName(), fight.getComponent().getClassName());
        assertEquals("192.168.4.11", fight.getStringExtra("deviceIp"));
        assertEquals("1001", fight.getStringExtra("deviceId"));
        // Exactly one new session: the connect reply started no second one.
        assertEquals(sessions + 1, asked("StartPPPPExt").size());
        // Only the camera id and the user "admin" are checked; the fields after them are left
        // open.
        assertTrue(last("StartPPPPExt").startsWith("StartPPPPExt " + YELLOW_CAMERA + " admin "));
        // The tap shows two dialogs, and the latest one is closed again by the time the fight
        // screen opens.
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After a successful open the row's tag is 1; the failure test expects it back at 0.
        assertEquals(1, main.tag);
        assertEquals(NativeCaller.SYS_VER,
                main.getSharedPreferences("camera_system_ver", Context.MODE_PRIVATE).getString(YELLOW_CAMERA, null));
        // a status reply with an empty upnp_status is taken as well
        bridge.get().onCgiResult(YELLOW_CAMERA, "var sys_ver=47.2.0.5;\r\nvar upnp_status=;", 24577);
        // The version parsed from the later reply replaces the one stored at connect time, under
        // the same camera id.
        assertEquals("47.2.0.5", main.getSharedPreferences("camera_system_ver", Context.MODE_PRIVATE).getString(YELLOW_CAMERA, null));

        // A later status report for the same camera must not open the fight screen a second time.
        deliver(YELLOW_CAMERA, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // With the camera online, a second tap opens the fight at once and starts no new session.
        row(0, R.id.imv_yellow).performClick();
        assertEquals(FightingActivity.class.getName(), opened().getComponent().getClassName());
        assertEquals(sessions + 1, asked("StartPPPPExt").size());
    }

    @Test
    public void fightingRow_connectsThenWatches_watchesAtOnceWhenOnline_notWhileConnecting() throws Exception {
        startBridge();
        open(4);
        // The live address is served by the local GameServer on its HTTP port, and the watch
        // intent must carry it unchanged.
        String live = "http://127.0.0.1:" + server.httpPort() + "/live";
        // Row 1 shows a fighting device, so its button leads to watching rather than fighting.
        row(1, R.id.imv_yellow).performClick();
        Intent watch = opened();
        assertEquals(WatchingNewActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(live, watch.getStringExtra("liveAddress"));
        assertTrue(last("StartPPPPExt").startsWith("StartPPPPExt VSTH-120334-KBDXE admin "));
        int sessions = asked("StartPPPPExt").size();

        // A second tap while the camera is online opens the watch screen again without waiting.
        row(1, R.id.imv_yellow).performClick();
        assertEquals(live, opened().getStringExtra("liveAddress"));

        // After status 0, a tap ends in a toast and tag 2: no screen opens and no session is
        // started.
        deliver("VSTH-120334-KBDXE", 0);
        row(1, R.id.imv_yellow).performClick();
        TestSupport.idleUntil(() -> "设备不在线".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(2, main.tag);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(sessions, asked("StartPPPPExt").size());
    }

    @Test
    public void rowChangedOnTheServerMeanwhile_toastsAndRefreshesTheList() throws Exception {
        open(4);
        int sessions = asked("StartPPPPExt").size();
        // Only the server changes: the row still shows idle, so the tap must check the server
        // before doing anything.
        setStatus("1001", "1");
        row(0, R.id.imv_yellow).performClick();
        // The row's status icon follows the server, which shows the list was reloaded.
        TestSupport.idleUntil(() -> bg(0, R.id.imv_statue1) == R.mipmap.fighting, 10000);
        assertEquals("当先设备已在战斗中！", ShadowToast.getTextOfLatestToast());

        setStatus("1002", "0");
        row(1, R.id.imv_yellow).performClick();
        TestSupport.idleUntil(() -> bg(1, R.id.imv_statue1) == R.mipmap.easy, 10000);
        assertEquals("当先设备空闲中！", ShadowToast.getTextOfLatestToast());

        setStatus("1004", "2");
        row(3, R.id.imv_yellow).performClick();
        TestSupport.idleUntil(() -> bg(3, R.id.imv_statue1) == R.mipmap.unline, 10000);
        assertEquals("当先设备已离线！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // None of the three taps started a camera session.
        assertEquals(sessions, asked("StartPPPPExt").size());
    }

    @Test
    public void cameraFailures_closeTheWaitDialog_toast_resetTag_andStopTheSession() throws Exception {
        open(4);
        // Each pair is a status code for deliver and the toast text the app must show for it.
        Object[][] failures = {{3, "连接失败"}, {6, main.getString(R.string.device_not_on_line)},
                {7, main.getString(R.string.pppp_status_connect_timeout)}, {8, main.getString(R.string.pppp_status_pwd_error)}};
        for (Object[] failure : failures) {
            // With BridgeService not yet running, the started session stays unanswered: the app waits.
            int sessions = asked("StartPPPPExt").size();
            row(0, R.id.imv_yellow).performClick();
            TestSupport.idleUntil(() -> asked("StartPPPPExt").size() > sessions, 10000);
            Thread.sleep(100);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            // The bridge is created only after the tap, so the status below answers the session
            // already waiting.
            startBridge();
            deliver(YELLOW_CAMERA, (Integer) failure[0]);
            TestSupport.idleUntil(() -> failure[1].equals(ShadowToast.getTextOfLatestToast()), 10000);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, main.tag);
            // Each failure ends the session with StopPPPP for the same camera.
            assertEquals("StopPPPP " + YELLOW_CAMERA, last("StopPPPP"));
            // Destroyed and cleared each round, so the next round's tap again finds no bridge
            // running.
            bridge.destroy();
            bridge = null;
        }
        // No failure opened a screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void serverStringByIdPrefix_andVuidPath() throws Exception {
        // Rows: VSTB, vstc, VSTG, an unknown prefix, a VUID; all idle. No BridgeService: each tap starts one session only.
        server.stop();
        // A data file whose five rows carry camera ids of different forms.
        startServer("src/test/resources/camera-ids.json");
        open(5);
        List<String> servers = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            int sessions = asked("StartPPPPExt").size();
            row(i, R.id.imv_yellow).performClick();
            TestSupport.idleUntil(() -> asked("StartPPPPExt").size() > sessions, 10000);
            // The limit -1 keeps trailing empty fields, so an empty server string is kept as ""
            // even when it is the last field; index 3 follows the name, the id and the user.
            servers.add(last("StartPPPPExt").split(" ", -1)[3]);
        }
        // The VSTB and vstc rows get the same server string, the VSTG row another one, and an
        // unknown prefix an empty one.
        assertEquals(servers.get(0), servers.get(1));
        assertNotEquals(servers.get(0), servers.get(2));
        assertFalse(servers.get(2).isEmpty());
        assertEquals("", servers.get(3));

        int sessions = asked("StartPPPPExt").size();
        int vuids = asked("StartVUID").size();
        // The VUID row goes through StartVUID with the bare id and starts no StartPPPPExt session.
        row(4, R.id.imv_yellow).performClick();
        TestSupport.idleUntil(() -> asked("StartVUID").size() > vuids, 10000);
        assertEquals("StartVUID VE0005622QHOW", last("StartVUID"));
        assertEquals(sessions, asked("StartPPPPExt").size());
    }

    /** The camera SDK reports a status from its own thread, through BridgeService. */
    private void deliver(String did, int status) throws InterruptedException {
        // join waits only for the onStatus call itself; work that the app posts to the main looper
        // still needs an idle or idleUntil afterwards.
        Thread sdk = new Thread(() -> bridge.get().onStatus(did, 0, status));
        sdk.start();
        sdk.join();
    }

    private Intent opened() {
        // peek leaves the intent in place while waiting; get below removes it, so a later
        // getNextStartedActivity sees only newer starts.
        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000);
        return shadowOf(main).getNextStartedActivity();
    }

    private static List<String> asked(String call) {
        // The space after the name keeps one call from matching a longer name that starts with it.
        return NativeCaller.asked().stream().filter(s -> s.startsWith(call + " ")).collect(Collectors.toList());
    }

    private static String last(String call) {
        List<String> calls = asked(call);
        // Needs at least one recorded call of that name; with none, get(-1) throws.
        return calls.get(calls.size() - 1);
    }
}
