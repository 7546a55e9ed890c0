package com.draletro.robotproject;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.draletro.robotproject.ipcamera.SystemValue;
import com.draletro.robotproject.nohttp.BaseHttpIP;
import com.draletro.robotproject.utils.Params;
import com.draletro.robotproject.utils.SocketUtils;

import gameserver.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the game-server stand-in on loopback, and waiting on the paused main looper. */
public final class TestSupport {
    /** The camera of device 1001, the yellow robot of stubs/server/devices.json. */
    public static final String CAMERA = "VSTG-342954-RCJGU";

    private TestSupport() {
    }

    /** Starts the stand-in on free loopback ports and points the app's settings at it. */
    public static GameServer startServer() throws IOException {
        return startServer("stubs/server/devices.json");
    }

    /** The same, on the given data file. */
    public static GameServer startServer(String dataFile) throws IOException {
        // Ports 0 and 0 leave the choice to the server. The actual ports are read back from
        // httpPort and tcpPort.
        GameServer server = new GameServer(0, 0, dataFile);
        server.setOutput(line -> System.out.println("[server] " + line));
        server.start();
        // These app settings are static and stay set after the test. Start the server before any
        // activity reads them.
        String base = "http://127.0.0.1:" + server.httpPort() + "/app/";
        BaseHttpIP.Base_IpXX = base;
        BaseHttpIP.getDevice = base + "common/getDevice";
        BaseHttpIP.RefreshDevice = base + "common/setDevice";
        SocketUtils.HOST = "127.0.0.1";
        SocketUtils.PORT = server.tcpPort();
        return server;
    }

    /** What MainActivity leaves behind before it opens a screen of device 1001: its camera, the socket flags cleared. */
    public static void selectDevice1001() {
        // Params and SystemValue are static and outlive a test, so each test sets them afresh.
        Params.IsFinish = false;
        Params.IsNotDistory = false;
        Params.connectNum = 0;
        SystemValue.deviceId = CAMERA;
        SystemValue.deviceName = "admin";
        SystemValue.devicePass = "88888888";
    }

    /** The fight or watch screen of device 1001, opened as MainActivity opens it (extras deviceIp and deviceId). */
    public static <T extends Activity> ActivityController<T> openScreen(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("deviceIp", "192.168.4.11").putExtra("deviceId", "1001");
        // setup takes the screen through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        // Wall-clock deadline, since the server and camera threads run in real time and not on the
        // paused looper.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // The looper is idled before every check, so even a timeout of 0 checks the condition
            // once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met at the deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            try {
                // The pause gives background threads time to post more work to the looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test; the interrupt flag is not restored.
                throw new AssertionError(e);
            }
        }
    }
}
