package com.draletro.robotproject;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draletro.robotproject.nohttp.BaseHttpIP;
import com.draletro.robotproject.utils.SocketUtils;

import gameserver.GameServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the game-server stand-in on loopback, and waiting on the paused main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in on free loopback ports and points the app's settings at it. */
    public static GameServer startServer() throws IOException {
        return startServer("stubs/server/devices.json");
    }

    /** The same, on the given data file. */
    public static GameServer startServer(String dataFile) throws IOException {
        GameServer server = new GameServer(0, 0, dataFile);
        server.setOutput(line -> System.out.println("[server] " + line));
        server.start();
        String base = "http://127.0.0.1:" + server.httpPort() + "/app/";
        BaseHttpIP.Base_IpXX = base;
        BaseHttpIP.getDevice = base + "common/getDevice";
        BaseHttpIP.RefreshDevice = base + "common/setDevice";
        SocketUtils.HOST = "127.0.0.1";
        SocketUtils.PORT = server.tcpPort();
        return server;
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
