/*
 * Tests MainActivity's device list against the local GameServer. It covers rows drawn from device
 * data, pull to refresh, error replies from a one-off HttpServer, an unreachable server, the live
 * button and PayEven events posted on EventBus. The server and the activity come from MainScreen.
 * The error tests repoint BaseHttpIP.getDevice before open(0), so the list loads from another
 * endpoint. pull plays the swipe and calls the refresh listener itself, and pullAndWait also waits
 * for the reload's dialog to open and close.
 */
package com.draletro.robotproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draletro.robotproject.activity.WatchingNewActivity;
import com.draletro.robotproject.event.PayEven;
import com.draletro.robotproject.nohttp.BaseHttpIP;
import com.draletro.robotproject.views.CustomProgress;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;

/** The device list (MainActivity) on the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MainScreen {

    @Test
    public void listLoadsOnStart_oneRowPerDevice_byColourAndStatus() {
        open(4);
        // The wait dialog shown while loading is a CustomProgress, and it is closed once the rows
        // are there.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof CustomProgress);
        assertFalse(wait.isShowing());

        // Per row: background, picture, status icon and button icon; 0 marks the offline row,
        // whose button is hidden instead.
        int[][] rows = {
                {R.mipmap.back_yellow, R.mipmap.yellow, R.mipmap.easy, R.mipmap.startfight},
                {R.mipmap.back_blue, R.mipmap.blue, R.mipmap.fighting, R.mipmap.watch},
                {R.mipmap.back_gray, R.mipmap.black, R.mipmap.unline, 0},
                {R.mipmap.back_red, R.mipmap.red, R.mipmap.easy, R.mipmap.startfight}};
        // Type labels, in the same row order as the data file.
        String[] types = {"类型：轮式", "类型：履带", "类型：锤式", "类型：翻转"};
        for (int i = 0; i < 4; i++) {
            assertEquals(rows[i][0], bg(i, R.id.li_background));
            assertEquals(rows[i][1], bg(i, R.id.imv_pic));
            assertEquals(rows[i][2], bg(i, R.id.imv_statue1));
            if (rows[i][3] == 0) {
                assertEquals(View.INVISIBLE, row(i, R.id.imv_yellow).getVisibility());
            } else {
                assertEquals(View.VISIBLE, row(i, R.id.imv_yellow).getVisibility());
                assertEquals(rows[i][3], bg(i, R.id.imv_yellow));
            }
            assertEquals(types[i], ((TextView) row(i, R.id.tv_type1)).getText().toString());
        }
    }

    @Test
    public void pullToRefresh_showsAStatusChangedOnTheServer() throws Exception {
        open(4);
        // Only the server has changed; row 2 keeps its old icon until the list reloads.
        setStatus("1003", "1");
        assertEquals(R.mipmap.unline, bg(2, R.id.imv_statue1));

        pull();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        TestSupport.idleUntil(() -> bg(2, R.id.imv_statue1) == R.mipmap.fighting, 10000);
        // The button changes to watch together with the fighting status.
        assertEquals(R.mipmap.watch, bg(2, R.id.imv_yellow));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void listErrors_showTheServersMessageAndStopTheSpinner_but401SkipsThat() throws Exception {
        // A one-element array, so the handler lambda can read the reply that the test swaps later.
        String[] answer = {"{\"code\":\"101\",\"message\":\"服务器维护中\"}"};
        // Port 0 lets the system pick a free port; the server binds to loopback only.
        HttpServer peer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        peer.createContext("/", ex -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            // Every path gets HTTP 200, so the error is carried only by the code in the JSON body.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        peer.start();
        try {
            BaseHttpIP.getDevice = "http://127.0.0.1:" + peer.getAddress().getPort() + "/app/common/getDevice";
            // With zero rows expected, open returns as soon as the list is empty, so the toast is
            // awaited separately.
            open(0);
            TestSupport.idleUntil(() -> "服务器维护中".equals(ShadowToast.getTextOfLatestToast()), 10000);
            SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);

            pullAndWait();
            // Two toasts: one from the first load and one from this pull.
            assertEquals(2, ShadowToast.shownToastCount());
            assertFalse(swipe.isRefreshing());

            answer[0] = "{\"code\":\"401\",\"message\":\"请登录\"}";
            // With code 401 the reload shows no toast and leaves the spinner running.
            pullAndWait();
            assertEquals(2, ShadowToast.shownToastCount());
            assertTrue(swipe.isRefreshing());
        } finally {
            // Stops the extra server even when an assertion failed.
            peer.stop(0);
        }
    }

    @Test
    public void noServer_shows网络不稳定() throws IOException {
        // The port is bound and then released right away, so the app's request finds nothing
        // listening there.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            BaseHttpIP.getDevice = "http://127.0.0.1:" + closed.getLocalPort() + "/app/common/getDevice";
        }
        open(0);
        TestSupport.idleUntil(() -> "网络不稳定".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The wait dialog is closed after the failed load as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void liveButton_opensTheLivePage_whoseBackCloses_andBackClosesTheList() {
        open(4);
        main.findViewById(R.id.imv_watch).performClick();
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchingNewActivity.class.getName(), live.getComponent().getClassName());
        String address = "http://127.0.0.1:" + server.httpPort() + "/live";
        assertEquals(address, live.getStringExtra("liveAddress"));

        // The started intent is fed to a real WatchingNewActivity to check which URL its WebView
        // loads.
        WatchingNewActivity watching = Robolectric.buildActivity(WatchingNewActivity.class, live).setup().get();
        assertEquals(address, shadowOf((android.webkit.WebView) watching.findViewById(R.id.webview)).getLastLoadedUrl());
        watching.findViewById(R.id.imv_watch_back).performClick();
        assertTrue(watching.isFinishing());

        main.findViewById(R.id.imv_watch_back).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void payEven刷新状态_freesTheDeviceOnTheServerAndReloads_aClosedListNoLonger_otherEventsToast() {
        // The first instance is destroyed so the test can check that it no longer receives events.
        MainActivity closed = open(4);
        controller.pause().stop().destroy();
        open(4);
        EventBus.getDefault().post(new PayEven("刷新状态", "1002"));
        TestSupport.idleUntil(() -> bg(1, R.id.imv_statue1) == R.mipmap.easy, 10000);
        // The single setDevice line shows that only the open list handled the event: one change of
        // device 1002 from 1 to 0.
        assertEquals("0", server.statusOf("1002"));
        assertEquals(Arrays.asList("setDevice 1002: status 1 -> 0"), printed.stream().filter(line -> line.startsWith("setDevice")).collect(Collectors.toList()));
        assertFalse(EventBus.getDefault().isRegistered(closed));

        // An unknown id gives a toast that names the id.
        EventBus.getDefault().post(new PayEven("刷新状态", "9999"));
        TestSupport.idleUntil(() -> "设备不存在：9999".equals(ShadowToast.getTextOfLatestToast()), 10000);

        EventBus.getDefault().post(new PayEven("服务器连接失败"));
        // Checked right after posting, without idling the looper.
        assertEquals("设备连接失败，请重试！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Drags the list down past the refresh distance, as a finger does. The widget tells its listener when the spinner's
     * animation ends on a drawn frame; Robolectric draws none, so that call is made here.
     */
    private void pull() throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        long t = SystemClock.uptimeMillis();
        // Down at y 20, then moves of 40 px up to y 400; the assertion below checks that this
        // passed the refresh distance.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 400; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(swipe.isRefreshing());
        // Reads the private mListener field, so this depends on SwipeRefreshLayout keeping that
        // field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Pulls, then waits until the reload's wait dialog was shown and hidden again. */
    private void pullAndWait() throws ReflectiveOperationException {
        // Remembered so the wait below needs a new dialog, not one left from an earlier load.
        Dialog before = ShadowDialog.getLatestDialog();
        pull();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }
}
