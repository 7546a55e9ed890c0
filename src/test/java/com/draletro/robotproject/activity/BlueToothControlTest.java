/*
 * Tests the Bluetooth path from IndexActivity to BlueToothActivity's scan list and on to
 * ControlActivity, with BluetoothLeService bound and the board played by Robolectric's shadow
 * GATT. openControl walks through the screens and feeds them scan results. boardConnects adds the
 * serial service, wraps the service's GATT callback so each write is recorded as hex in written,
 * and reports the connection. push and progress clear written, drive the rocker or a seek bar and
 * return the writes. Expected writes are compared as uppercase hex strings.
 */
package com.draletro.robotproject.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draletro.robotproject.R;
import com.example.ble.BluetoothLeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Bluetooth remote: the list screen, and ControlActivity driving the board (the shadow GATT) through the service. */
@RunWith(RobolectricTestRunner.class)
public class BlueToothControlTest {
    /**
     * The five writes expected after services are discovered, and again when the setting button is
     * pressed while connected.
     */
    private static final List<String> INIT = Arrays.asList("E8A132", "E8A201", "E8A313", "E8A413", "E8A50C");

    /**
     * The hex of each write the board received, in order; push and progress clear it first.
     */
    private final List<String> written = new ArrayList<>();
    private Application app;
    private BluetoothDevice board;
    private ActivityController<BlueToothActivity> list;
    private ActivityController<ControlActivity> remote;
    private ControlActivity control;
    private View rocker;

    @Before
    public void setUp() {
        // Android 14's rule for receivers: at target 34 ControlActivity's registerReceiver would throw
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        app = RuntimeEnvironment.getApplication();
        // The service is created directly and its binder registered, so ControlActivity's
        // bindService connects to this instance.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        board = device("00:11:22:33:44:55", "PWM-Board");
    }

    @After
    public void tearDown() {
        // Cleared so the property does not reach later test classes in the same JVM.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // The name is set on the shadow because the scan list shows it.
        shadowOf(device).setName(name);
        return device;
    }

    /** IndexActivity's Bluetooth button, the list with the reported devices, a tap on row {@code row}. */
    private void openControl(int row, BluetoothDevice... reported) {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The Bluetooth button on the index screen starts the list screen; that intent is taken
        // from the shadow.
        index.findViewById(R.id.imv_index2).performClick();
        list = Robolectric.buildActivity(BlueToothActivity.class, shadowOf(index).getNextStartedActivity()).setup();
        for (ScanCallback callback : scanner().getScanCallbacks()) {
            for (BluetoothDevice device : reported) {
                // Every registered callback gets each reported device, repeats included, with RSSI
                // -50 and no scan record.
                callback.onScanResult(1, new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
            }
        }
        RecyclerView recycler = list.get().findViewById(R.id.recycle_ble);
        // Measured and laid out by hand so the RecyclerView creates its child views; otherwise
        // getChildAt finds no row.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 320, 480);
        recycler.getChildAt(row).performClick();
        // The tapped row's started intent opens the control screen.
        remote = Robolectric.buildActivity(ControlActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        control = remote.get();
        rocker = control.findViewById(R.id.rockerView);
        // The idle runs the posted work after setup, such as the service connection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowBluetoothLeScanner scanner() {
        BluetoothLeScanner scanner = ((BluetoothManager) list.get().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        return shadowOf(scanner);
    }

    /** The board answers: it offers its serial service and reports the connection; every write it receives is kept. */
    private void boardConnects() {
        // The first GATT that the service opened for the board.
        BluetoothGatt gatt = shadowOf(board).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // Uses the UUIDs the service looks for, with write and notify set.
        BluetoothGattService serial = new BluetoothGattService(BluetoothLeService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        serial.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(serial);
        // The service's callback is kept: connection and discovery are passed on, while writes are
        // only recorded and never passed to it.
        BluetoothGattCallback service = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                service.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                service.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                StringBuilder hex = new StringBuilder();
                for (byte b : shadow.getLatestWrittenBytes()) {
                    // The mask turns the signed byte into 0 to 255, so -24 becomes 232 and prints
                    // as E8.
                    hex.append(String.format("%02X", b & 0xFF));
                }
                written.add(hex.toString());
            }
        });
        // After the idle, the status text shows success and the INIT writes have arrived, as the
        // connect test checks.
        shadow.notifyConnection(board.getAddress());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and event times are 0; the rocker gets only the action and the position.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Pushes the rocker from its centre by (dx, dy) px (dy up), holds there and lets go; returns the writes. */
    private List<String> push(float dx, float dy, boolean release) {
        written.clear();
        // The centre comes from the width, so the rocker must already be laid out; y grows
        // downward, hence c - dy.
        float c = rocker.getWidth() / 2f;
        touch(rocker, MotionEvent.ACTION_DOWN, c, c);
        touch(rocker, MotionEvent.ACTION_MOVE, c + dx, c - dy);
        if (release) {
            // On release two more writes follow; in the tests they are E8A313 and E8A413, as in
            // INIT.
            touch(rocker, MotionEvent.ACTION_UP, c + dx, c - dy);
        }
        // A copy, so the next clear does not empty the list that was returned.
        return new ArrayList<>(written);
    }

    private List<String> progress(int id, int progress) {
        written.clear();
        ((SeekBar) control.findViewById(id)).setProgress(progress);
        return new ArrayList<>(written);
    }

    @Test
    public void scanListsEachDeviceOnceByName_tapOpensControlForIt_closingStopsTheScan() {
        BluetoothDevice other = device("66:77:88:99:AA:BB", "Other");
        // The other device is reported twice; the list must keep each device once in first-seen
        // order, which puts the board at row 1.
        openControl(1, other, board, other);

        RecyclerView recycler = list.get().findViewById(R.id.recycle_ble);
        assertEquals(2, recycler.getChildCount());
        assertEquals("Other", ((TextView) recycler.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("PWM-Board", ((TextView) recycler.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(board, control.getIntent().getParcelableExtra("blue"));
        // Exactly one GATT was opened for the chosen board.
        assertEquals(1, shadowOf(board).getBluetoothGatts().size());

        assertEquals(1, scanner().getScanCallbacks().size());
        list.pause().stop().destroy();
        // Destroying the list screen removes its scan callback.
        assertTrue(scanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void connectShowsSuccess_andDiscoveredServicesGetTheInitSequence() {
        openControl(0, board);
        TextView status = control.findViewById(R.id.tv_connect_status);
        assertEquals("等待连接...", status.getText().toString());
        boardConnects();
        assertEquals("连接成功", status.getText().toString());
        assertEquals(INIT, written);
    }

    @Test
    public void rockerAndSeekBarsDriveThePwmChannels() {
        openControl(0, board);
        boardConnects();
        // Full deflection writes one value per channel: up 0F and 0F, down 18 and 18, left 15 and
        // 00, right 00 and 15.
        assertEquals(Arrays.asList("E8A30F", "E8A40F", "E8A313", "E8A413"), push(0, 100, true));
        assertEquals(Arrays.asList("E8A318", "E8A418"), push(0, -100, false));
        assertEquals(Arrays.asList("E8A315", "E8A400"), push(-100, 0, false));
        assertEquals(Arrays.asList("E8A300", "E8A415", "E8A313", "E8A413"), push(100, 0, true));

        View vertical = control.findViewById(R.id.seek_bar);
        written.clear();
        // A touch at the top of the vertical bar writes E8A519, the same as progress 25 on that
        // bar.
        touch(vertical, MotionEvent.ACTION_DOWN, 5, vertical.getPaddingTop());
        assertEquals(Arrays.asList("E8A519"), written);
        assertEquals(Arrays.asList("E8A313"), progress(R.id.seek_bar1, 19));
        // 19 / 255 × 100 = 7.4509807 as a float, and 19 is 0x13, which is the last byte of the
        // write.
        assertEquals("占空比:7.4509807    十六进制:E8A313", ((TextView) control.findViewById(R.id.tv_seek1)).getText().toString());
        assertEquals(Arrays.asList("E8A4C8"), progress(R.id.seek_bar2, 200));
        // 200 / 255 × 100 = 78.43137, and 200 is 0xC8.
        assertEquals("占空比:78.43137    十六进制:E8A4C8", ((TextView) control.findViewById(R.id.tv_seek2)).getText().toString());
        assertEquals(Arrays.asList("E8A514"), progress(R.id.seek_bar3, 20));
        // 20 / 255 × 100 = 7.8431377; bar 3 writes under E8A5 with 20 as 0x14.
        assertEquals("占空比:7.8431377    十六进制:E8A514", ((TextView) control.findViewById(R.id.tv_seek3)).getText().toString());
    }

    @Test
    public void settingResendsInitWhenConnected_elseSaysNotConnected_backCloses() {
        openControl(0, board);
        // Before a connection, the setting button shows a toast and writes nothing.
        control.findViewById(R.id.v_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // utilcode's ToastUtils shows its own view around the message
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("连接没有成功", toast.getText().toString());

        boardConnects();
        written.clear();
        control.findViewById(R.id.v_setting).performClick();
        assertEquals(INIT, written);

        // the board drops: 初始化 says not connected again, as before a connect
        shadowOf(shadowOf(board).getBluetoothGatts().get(0)).notifyDisconnection(board.getAddress());
        shadowOf(Looper.getMainLooper()).idle();
        control.findViewById(R.id.v_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two toasts in all: one before the connection and one after the drop.
        assertEquals(2, ShadowToast.shownToastCount());

        control.findViewById(R.id.v_back).performClick();
        assertTrue(control.isFinishing());
    }

    @Test
    public void closingBeforeTheBoardAnswers_releasesTheReceiverAndTheService() {
        openControl(0, board);
        Intent connected = new Intent("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        // While the screen is open, a receiver for the connected broadcast is registered.
        assertTrue(shadowOf(app).hasReceiverForIntent(connected));
        remote.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(connected));
        // The single unbound connection shows that the service was unbound on destroy.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void aSliderMovedBeforeTheServiceIsBound_onlyShowsItsValue() {
        Intent open = new Intent(app, ControlActivity.class).putExtra("blue", board);
        // create() only, so the service is not bound yet; the label must still follow the slider.
        ControlActivity early = Robolectric.buildActivity(ControlActivity.class, open).create().get();
        ((SeekBar) early.findViewById(R.id.seek_bar1)).setProgress(19);
        assertEquals("占空比:7.4509807    十六进制:E8A313", ((TextView) early.findViewById(R.id.tv_seek1)).getText().toString());
    }

    @Test
    public void rockerBandsAndRatioClamp_seekBarRanges() {
        openControl(0, board);
        boardConnects();
        // half way up and down: ratio 0.5, the int cast truncates toward the middle (19)
        assertEquals(Arrays.asList("E8A311", "E8A411"), push(0, 50, false));
        // Half down gives 15 (21), between the centre 13 (19) and full down 18 (24).
        assertEquals(Arrays.asList("E8A315", "E8A415"), push(0, -50, false));
        // dragged past the edge: clamped to the radius, as at full deflection
        assertEquals(Arrays.asList("E8A30F", "E8A40F"), push(0, 300, false));
        // bands: 46 and 134 degrees are up, 136 left, 224 left, 226 down, 314 down, 316 and 44 right
        assertEquals("E8A30F", push(cos(46), sin(46), false).get(0));
        assertEquals("E8A30F", push(cos(134), sin(134), false).get(0));
        assertEquals("E8A315", push(cos(136), sin(136), false).get(0));
        assertEquals("E8A315", push(cos(224), sin(224), false).get(0));
        assertEquals("E8A318", push(cos(226), sin(226), false).get(0));
        assertEquals("E8A318", push(cos(314), sin(314), false).get(0));
        assertEquals("E8A300", push(cos(316), sin(316), false).get(0));
        assertEquals("E8A300", push(cos(44), sin(44), false).get(0));

        // Bar 0 writes E8A50C at 5 and E8A519 at 25; bar 3 writes E8A50C at 11, 12 and 26 and
        // E8A519 at 25.
        assertEquals(Arrays.asList("E8A50C"), progress(R.id.seek_bar, 5));
        assertEquals(Arrays.asList("E8A519"), progress(R.id.seek_bar, 25));
        assertEquals(Arrays.asList("E8A50C"), progress(R.id.seek_bar3, 11));
        assertEquals(Arrays.asList("E8A50C"), progress(R.id.seek_bar3, 12));
        assertEquals(Arrays.asList("E8A519"), progress(R.id.seek_bar3, 25));
        assertEquals(Arrays.asList("E8A50C"), progress(R.id.seek_bar3, 26));
    }

    /**
     * An offset of length 100 at the angle, counted anticlockwise from the right; with sin below,
     * y is positive upward, as push expects.
     */
    private static float cos(double degrees) {
        return (float) (100 * Math.cos(Math.toRadians(degrees)));
    }

    private static float sin(double degrees) {
        return (float) (100 * Math.sin(Math.toRadians(degrees)));
    }
}
