/*
 * Tests the app's helper classes under Robolectric, replacing each real network endpoint with a
 * loopback peer: a WebSocket server for the speech client, a TCP listener and a UDP loop on port
 * 8899, and a TCP server on a free port for the control socket. The classes under test take their
 * host, port or URL from static fields, and the tests share those fields, so each network test
 * sets what it needs before calling. Log output is read back through ShadowLog with the log
 * helper, and standard output is captured where a class prints. The other tests check frame
 * encoding, dialogs, an input filter, list paging and the time and text helpers by what they
 * return.
 */
package com.draletro.robotproject.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draletro.robotproject.R;
import com.draletro.robotproject.nohttp.WaitDialog;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The public utility calls without a screen of their own, each run against a local peer where it talks to one. */
@RunWith(RobolectricTestRunner.class)
public class UtilityCallsTest {

    /**
     * Joins the message of every ShadowLog entry under the tag, one per line, so a test can search
     * all a class has logged so far with contains or split.
     */
    private static String log(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void rtasrOpensWithOrigin_sendsBytes_parsesTextAsJson_closes() throws Exception {
        // Holds, in arrival order, what the server sees: the Origin header, the decoded binary
        // frames and the close; each poll waits up to 5 s for the next entry.
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        CountDownLatch started = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; the latch counted down in onStart makes the
        // test wait until the server is listening before the client is pointed at it.
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                got.add("origin " + handshake.getFieldValue("Origin"));
                // Answering the open with a JSON text gives the client one message it can parse,
                // ahead of the text that is not JSON sent below.
                conn.send("{\"action\":\"started\"}");
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer bytes) {
                // Binary frames are decoded as UTF-8 so the audio bytes can be compared as a
                // string; each one is answered with a text that is not JSON, to drive the client's
                // error path.
                got.add(StandardCharsets.UTF_8.decode(bytes).toString());
                conn.send("not json");
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                got.add("closed");
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // The client reads its address from this static field, so it must be set before mainA()
        // connects; the Origin header is expected to carry the same URL.
        RTASRTest.BASE_URL = "ws://127.0.0.1:" + server.getPort() + "/";
        try {
            // The ready state is checked straight after mainA() returns, with no wait, so the test
            // relies on mainA() finishing the handshake before it returns.
            assertNotNull(RTASRTest.mainA());
            assertEquals(WebSocket.READYSTATE.OPEN, RTASRTest.client.getReadyState());
            assertEquals("origin " + RTASRTest.BASE_URL, got.poll(5, TimeUnit.SECONDS));
            RTASRTest.send("音频".getBytes(StandardCharsets.UTF_8));
            assertEquals("音频", got.poll(5, TimeUnit.SECONDS));
            // the JSON greeting parsed; the text that is no JSON makes fastjson throw, reported through onError
            long end = System.currentTimeMillis() + 5000;
            // Polls every 20 ms for up to 5 s, because the reply to send() is handled on the
            // client's own thread after send() has returned.
            while (!log("RTASRTest").contains("连接发生错误") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // Parts minus one counts the occurrences, and the limit of -1 keeps trailing empty
            // parts: a log of x, the text and a newline splits into two parts, giving 1. Exactly
            // one shows the JSON greeting did not reach the error path.
            assertEquals(1, log("RTASRTest").split("连接发生错误", -1).length - 1);
            RTASRTest.close();
            // RTASRTest.close() is expected to count down connectClose once the connection has
            // shut, within 5 s.
            assertTrue(RTASRTest.connectClose.await(5, TimeUnit.SECONDS));
            assertEquals("closed", got.poll(5, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally frees the port and the server's threads even when an assertion
            // above fails; 1000 is the wait in ms for open connections to close.
            server.stop(1000);
        }
    }

    @Test
    public void appTcpBuildsTheLampFrame_greetsPort8899_readsOneReplyLine() throws Exception {
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The listener must own loopback port 8899, where App_Tcp connects, before main() runs;
        // setReuseAddress is set before bind so the port can be bound again soon after an earlier
        // run left it in TIME_WAIT.
        try (ServerSocket peer = new ServerSocket()) {
            peer.setReuseAddress(true);
            peer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8899));
            new Thread(() -> {
                try (Socket s = peer.accept()) {
                    ByteArrayOutputStream in = new ByteArrayOutputStream();
                    // The peer reads until end of stream before it answers, so main() must end its
                    // output and keep its input open, or the reply line would never reach it.
                    for (int b; (b = s.getInputStream().read()) != -1; ) {
                        in.write(b);
                    }
                    got.add(in.toString("UTF-8"));
                    s.getOutputStream().write("ok\n".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    got.add(e.toString());
                }
            }).start();
            // Both static targets are set and stdout swapped for a UTF-8 buffer before main()
            // runs; the finally block restores the real stream even if main() throws.
            App_Tcp.HOST = "127.0.0.1";
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            App_Tcp.main();
        } finally {
            System.setOut(stdout);
        }
        // The peer keeps every byte up to end of stream, so this shows the payload is the greeting
        // text alone, with no line ending.
        assertEquals("你好你好", got.poll(5, TimeUnit.SECONDS));
        // The reply is printed as the last line, after a newline that ends what main() printed
        // before it.
        assertTrue(printed.toString("UTF-8").endsWith("\nok" + System.lineSeparator()));
        // 1846, 1360, an empty lamp, 1466 and twelve empty lamps: 16 x 11 bits in 22 bytes (e6 d5 40 00 5b a0 00...)
        assertEquals("endString=0fe6d540005ba0000000000000000000000000000000000000\n", log("App_Tcp=="));
    }

    @Test
    public void udpDatagramsGoToTheUdpHostOn8899_untilClosed() throws Exception {
        // udpConnect binds port 8899 and sends to UDP_HOST on the same port, so on loopback each
        // datagram comes back to the sending socket: that is why receive is called on udpSocket
        // itself and the sender port is 8899.
        SocketUtils.UDP_HOST = "127.0.0.1";
        SocketUtils.udpConnect();
        try {
            // Without the 5 s timeout a lost datagram would block receive for good.
            SocketUtils.udpSocket.setSoTimeout(5000);
            SocketUtils.udpSend(new byte[]{0x0f, 1, 2});
            DatagramPacket packet = new DatagramPacket(new byte[16], 16);
            SocketUtils.udpSocket.receive(packet);
            assertEquals(8899, packet.getPort());
            assertEquals("127.0.0.1", packet.getAddress().getHostAddress());
            assertEquals(3, packet.getLength());
            assertEquals(2, packet.getData()[2]);
        } finally {
            SocketUtils.udpClose();
        }
        // After udpClose the field still holds the closed socket, and a later send reports it as a
        // RuntimeException with the message checked below, not as a socket error.
        assertTrue(SocketUtils.udpSocket.isClosed());
        try {
            SocketUtils.udpSend(new byte[]{1});
            fail();
        } catch (RuntimeException expected) {
            assertEquals("client connect closed!", expected.getMessage());
        }
        // at a fresh start with port 8899 taken, no socket opens: sending says so in the same words
        SocketUtils.udpSocket = null;
        // taken holds port 8899 until the try ends, so udpConnect cannot bind it.
        try (DatagramSocket taken = new DatagramSocket(8899)) {
            SocketUtils.udpConnect();
            SocketUtils.udpSend(new byte[]{1});
            fail();
        } catch (RuntimeException expected) {
            assertEquals("client connect closed!", expected.getMessage());
        }
    }

    @Test
    public void controlSocketClosedBeforeAnySend_isClosedAtTheServer() throws Exception {
        // Port 0 picks a free port and a backlog of 1 is enough for the single connection; binding
        // first means the connect from connetToServer is accepted.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketUtils.HOST = "127.0.0.1";
            SocketUtils.PORT = server.getLocalPort();
            SocketUtils.outputStream = null; // as at a fresh start: nothing sent yet
            new SocketUtils().connetToServer();
            try (Socket accepted = server.accept()) {
                // Closing right after accept, with nothing written, must still close the socket:
                // read() returning -1 means the server saw end of stream, and the 5 s timeout
                // makes a socket left open fail the test instead of hanging it.
                SocketUtils.close();
                accepted.setSoTimeout(5000);
                assertEquals(-1, accepted.getInputStream().read());
            }
        }
    }

    @Test
    public void getrulesMakesTheFrameItsCommentsDescribe() {
        // "0f", 16 channels of 11 bits (1, 2 and 5 given) cut into 22 bytes, two hex digits each, then "0000"
        assertEquals("0fe6d54000000b740000000000000000000000000000000000",
                new String(MessageRuleUtils.INSTANCE.getrules$robotproject(1846, 1360, 1466), StandardCharsets.UTF_8));
        // With all three at 1 the bits are packed most significant first: channel 1 ends at bit
        // 10, giving 20 in byte 1; channel 2 ends at bit 21, giving 04 in byte 2; channel 5 ends
        // at bit 54, giving 02 in byte 6.
        assertEquals("0f002004000000020000000000000000000000000000000000",
                new String(MessageRuleUtils.INSTANCE.getrules$robotproject(1, 1, 1), StandardCharsets.UTF_8));
        assertEquals("0f000000000000000000000000000000000000000000000000",
                new String(MessageRuleUtils.INSTANCE.getrules$robotproject(0, 0, 0), StandardCharsets.UTF_8));
    }

    @Test
    public void settingsDialogShowsFullWidth_liPopTapCloses_setDismissCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PopupWindowSetUtils popup = PopupWindowSetUtils.Companion.getInstance();
        // getShareDialog both builds and shows the dialog, so the latest dialog recorded by
        // Robolectric must be the one the utility hands back from getDialog().
        popup.getShareDialog(activity, null);
        Dialog dialog = popup.getDialog();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        // The dialog window spans the whole display width in pixels, not a share of it.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, dialog.getWindow().getAttributes().width);
        // li_pop2 is tapped first to show that a tap on it leaves the dialog open and only li_pop
        // closes it.
        dialog.findViewById(R.id.li_pop2).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.li_pop).performClick();
        assertFalse(dialog.isShowing());

        // A second call shows the dialog again after it was closed, and setDismiss closes it
        // without any tap.
        popup.getShareDialog(activity, null);
        assertTrue(popup.getDialog().isShowing());
        popup.setDismiss();
        assertFalse(popup.getDialog().isShowing());
    }

    /** A list of {@code count} rows, 100 px each. */
    private static RecyclerView rows(Activity activity, int count) {
        RecyclerView list = new RecyclerView(activity);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        return list;
    }

    @Test
    public void helperRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WaitDialog wait = new WaitDialog(activity);
        wait.show();
        assertTrue(wait.isShowing());
        assertEquals("正在请求，请稍候…", shadowOf(wait).getMessage().toString());

        EditText edit = new EditText(activity);
        // With these string bounds, 5 and 50 are kept, a third 0 making 500 is refused as above
        // 100, a minus sign is refused, and a lone 0 is refused as below 1; a refused edit leaves
        // the earlier text as it was.
        edit.setFilters(new InputFilter[]{new InputFilterMinMax("100", "1")});
        edit.append("5");
        edit.append("0");
        edit.append("0");
        edit.append("-");
        assertEquals("50", edit.getText().toString());
        edit.setText("");
        edit.append("0");
        assertEquals("", edit.getText().toString());
        // the text that the edit makes is checked: 3 typed before 25 would make 325
        edit.setFilters(new InputFilter[]{new InputFilterMinMax(1, 255)});
        edit.setText("25");
        edit.getText().insert(0, "3");
        assertEquals("25", edit.getText().toString());
        edit.getText().insert(0, "1");
        assertEquals("125", edit.getText().toString());

        assertEquals(7, HexUtils.length("0b", "12"));

        // two lists with load-more: each one is measured by its own manager
        int[] loads = new int[2];
        // longList holds 30 rows of 100 px, 3000 px of content; otherList holds 100 rows, 10000
        // px.
        RecyclerView longList = rows(activity, 30), otherList = rows(activity, 100);
        LoadUtils.loading(activity, null, longList, false, () -> loads[0]++);
        LoadUtils.loading(activity, null, otherList, false, () -> loads[1]++);
        for (RecyclerView each : new RecyclerView[]{longList, otherList}) {
            // Measuring and laying out each list at 320 x 480 gives it a viewport and visible
            // rows, so that scrolling has something to move.
            each.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            each.layout(0, 0, 320, 480);
        }
        // A 3000 px scroll stops at the bottom, 2520 px down (3000 minus the 480 px viewport),
        // where the last row shows, and the load-more callback runs once.
        longList.scrollBy(0, 30 * 100);
        assertEquals(1, loads[0]);
        // 100 px down the 10000 px list is nowhere near its end, so no load is asked for.
        otherList.scrollBy(0, 100);
        assertEquals(0, loads[1]);

        RecyclerView list = new RecyclerView(activity);
        // loadingasGridview gives the list a GridLayoutManager with the span count passed, and
        // loadingasJGridview then replaces it with a manager of its own count.
        LoadUtils.loadingasGridview(activity, null, list, 3, null);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        LoadUtils.loadingasJGridview(activity, list, 2);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // 3723500 ms is 1 h 2 min 3.5 s and the half second is dropped; below an hour the hour
        // field is left out, as 123000 ms, 2 min 3 s, gives 02:03.
        assertEquals("01:02:03", ToolUtils.HmToTime(3723500));
        assertEquals("02:03", ToolUtils.HmToTime(123000));
        // formatTime takes seconds as an int or as a numeric string: 3725 s is 1 h 2 min 5 s and
        // 65 s is 1 min 5 s.
        assertEquals("01:02:05", ToolUtils.formatTime(3725));
        assertEquals("00:01:05", ToolUtils.formatTime("65"));
        assertEquals("00:00:05", ToolUtils.formatTime(5));
        assertEquals("00:00:00", ToolUtils.formatTime(5L));
        // timeParse takes milliseconds and gives minutes and seconds: 61000 ms is 1 min 1 s.
        assertEquals("01:01", ToolUtils.timeParse(61000));
        assertEquals(3722999, ToolUtils.timeToHm("01:02:03 x"));
        // Text not in hh:mm:ss form gives 0.
        assertEquals(0, ToolUtils.timeToHm("1:2"));
        // spitValue returns the text after key= up to the next semicolon, and the string -1 when
        // the key is absent.
        assertEquals("192.168.1.2", ToolUtils.spitValue("var ip=192.168.1.2; var mask=255", "ip"));
        assertEquals("-1", ToolUtils.spitValue("var ip=1", "gw"));
        // isMobileNO accepts an 11-digit number beginning 13 and a landline with an area code and
        // a dash, and rejects one beginning 12.
        assertTrue(ToolUtils.isMobileNO("13812345678"));
        assertTrue(ToolUtils.isMobileNO("010-12345678"));
        assertFalse(ToolUtils.isMobileNO("12812345678"));
        assertTrue(ToolUtils.isEmail("a.b@c-d.com"));
        assertFalse(ToolUtils.isEmail("a@b"));
        // getAngle gives the direction in degrees from the first point to the second: toward (1,
        // 1) is 45, straight toward negative y is -90.
        assertEquals(45.0, ToolUtils.getAngle(0, 0, 1, 1), 1e-9);
        assertEquals(-90.0, ToolUtils.getAngle(0, 0, 0, -1), 1e-9);
        // Ispassed compares a yyyy-MM-dd HH:mm:ss time with now; an empty string gives false.
        assertTrue(ToolUtils.Ispassed("2000-01-01 00:00:00"));
        assertFalse(ToolUtils.Ispassed("2999-01-01 00:00:00"));
        assertFalse(ToolUtils.Ispassed(""));
    }
}
