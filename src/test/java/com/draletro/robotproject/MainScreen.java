/*
 * Base class for the list tests. Before each test it starts a GameServer on the default data file
 * and records each line it prints in printed. open builds MainActivity and waits for its rows, and
 * row and bg read views of those rows. setStatus changes a device on the server directly. closeAll
 * destroys the last activity, clears BridgeService's static callbacks and stops the server. A
 * subclass may stop the server and call startServer again with another data file before it opens
 * the list.
 */
package com.draletro.robotproject;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draletro.robotproject.ipcamera.BridgeService;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Shared by the device-list tests: the server stand-in, MainActivity on it, its rows, and the cleanup. */
public abstract class MainScreen {
    protected GameServer server;
    /**
     * Server output lines in order, for tests that filter them, such as for setDevice.
     */
    protected final List<String> printed = new ArrayList<>();
    /**
     * Only the last opened activity is kept; a test that opens twice must destroy the first one
     * itself.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void startShippedServer() throws IOException {
        startServer("stubs/server/devices.json");
    }

    protected void startServer(String dataFile) throws IOException {
        server = TestSupport.startServer(dataFile);
        // Replaces the output that TestSupport.startServer set, keeping the echo to stdout and
        // adding the record.
        server.setOutput(line -> {
            System.out.println("[server] " + line);
            printed.add(line);
        });
    }

    /** Starts MainActivity and waits until the list holds the given number of rows. */
    protected MainActivity open(int rows) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        TestSupport.idleUntil(() -> list().getChildCount() == rows, 10000);
        return main;
    }

    protected RecyclerView list() {
        return main.findViewById(R.id.recycle_list);
    }

    protected View row(int i, int id) {
        // Only rows the RecyclerView has bound can be read; for any other row the holder is null
        // and this throws.
        return list().findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    /** The resource the view's background was made from. */
    protected int bg(int i, int id) {
        // Robolectric records the resource id a drawable was created from, which is what the tests
        // compare.
        return shadowOf(row(i, id).getBackground()).getCreatedFromResId();
    }

    /** Another client changes a device's status on the server. */
    protected void setStatus(String id, String status) throws IOException {
        URL url = new URL("http://127.0.0.1:" + server.httpPort() + "/app/common/setDevice");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // A form-encoded body; the checks below need HTTP 200 and the new status stored on the
            // server.
            out.write(("deviceId=" + id + "&status=" + status).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        assertEquals(status, server.statusOf(id));
    }

    @After
    public void closeAll() {
        // Main is null when a test never opened the list.
        if (main != null) {
            controller.pause().stop().destroy();
        }
        // The static callbacks set during a test are cleared so they do not carry into the next
        // test.
        BridgeService.setIpcamClientInterface(null);
        BridgeService.setAddCameraInterface(null);
        BridgeService.setCallBackMessage(null);
        if (server != null) {
            server.stop();
        }
    }
}
