/*
 * Connects a WebSocket client to a fixed server and pushes binary data over it, with all state
 * held in static fields. mainA builds a new client and two latches, starts the connection and
 * blocks the caller, polling once a second until the socket is OPEN or CLOSED, then returns the
 * shared instance. send writes bytes through that same client, so mainA must run first. close
 * shuts the client and clears the instance; the library's onClose callback then counts down
 * connectClose. Text replies are handed to fastjson, and binary replies are logged as UTF-8.
 */
package com.draletro.robotproject.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.handshake.ServerHandshake;

public class RTASRTest {
    /**
     * Read by mainA both as the connection URI and as the argument to DraftWithOrigin, so a change
     * here only takes effect on the next mainA call.
     */
    public static String BASE_URL = "ws://10.10.100.254:8899/";
    private static final String ORIGIN = "https://10.10.100.254:8899/";
    private static final String HOST = "10.10.100.254:8899/";


    /**
     * Shared instance, created either by getInstance or by mainA and reset to null by close.
     */
    public static RTASRTest mRTASRTest = null;
    /**
     * The one socket used by send and close; each mainA call replaces it with a new client.
     */
    public static MyWebSocketClient client;
    public static CountDownLatch handshakeSuccess;
    public static CountDownLatch connectClose;



    //获取时间
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss.SSS");


    /**
     * Only creates the object and does not connect; send still needs a client from mainA.
     */
    public static RTASRTest getInstance() {
        if (mRTASRTest == null) {
            synchronized (RTASRTest.class) {
                if (mRTASRTest == null) {
                    mRTASRTest = new RTASRTest();
                }
            }
        }
        return mRTASRTest;
    }


    /**
     * Blocks the calling thread for as long as the connection is pending, so it must not run on
     * the Android main thread. It can also return with the socket CLOSED, for example after a
     * refused connection, so callers should check the client's state before sending.
     */
    public static synchronized RTASRTest mainA()throws Exception {
        Log.i("RTASRTest", getCurrentTimeStr() + "main");
        URI url = new URI(BASE_URL);
        handshakeSuccess = new CountDownLatch(1);
        //链接关闭时由onClose计数
        connectClose = new CountDownLatch(1);
        DraftWithOrigin draft = new DraftWithOrigin(BASE_URL);
        client = new MyWebSocketClient(url, draft, handshakeSuccess, connectClose);
        client.connect();
        //等待连接打开或关闭
        while(!client.getReadyState().equals(WebSocket.READYSTATE.OPEN) && !client.getReadyState().equals(WebSocket.READYSTATE.CLOSED)) {
            Log.i("RTASRTest",getCurrentTimeStr() + "\t连接中");
            // Because of this one-second poll, the method returns up to a second after the socket
            // opens.
            Thread.sleep(1000);
        }
        Log.i("RTASRTest",getCurrentTimeStr() + " 开始发送数据");
        // Ensures an instance exists even when getInstance was never called.
        if (mRTASRTest==null){
            mRTASRTest = new RTASRTest();

        }
        return mRTASRTest;
    }
    //发送数据
    public static void send(byte[] data) {
        //只有websocket连接未关闭时才能发送
        if (client.isClosed()){
            throw new RuntimeException("client connect closed!");
        }
        client.send(data);
    }



    /** SimpleDateFormat is not thread-safe, and the socket's thread logs too, so formatting is locked. */
    public static synchronized String getCurrentTimeStr() {
        return sdf.format(new Date());
    }

    /**
     * Only the instance is reset; the static client keeps its reference, and afterwards reports
     * isClosed, so send throws.
     */
    public static void close(){
        if (client!=null)client.close();
        mRTASRTest = null;
    }



    /**
     * The library calls these callbacks on its own thread, not on the caller of mainA.
     */
    public static class MyWebSocketClient extends WebSocketClient {

        private CountDownLatch handshakeSuccess;
        private CountDownLatch connectClose;

        public MyWebSocketClient(URI serverUri, Draft draft, CountDownLatch handshakeSuccess, CountDownLatch connectClose) {
            super(serverUri, draft);
            this.handshakeSuccess = handshakeSuccess;
            this.connectClose = connectClose;
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            Log.i("RTASRTest",getCurrentTimeStr() + "\t连接建立成功！");
        }

        @Override
        public void onMessage(String message) {
            JSON.parseObject(message);
        }


        @Override
        public void onError(Exception ex) {
            Log.i("RTASRTest",getCurrentTimeStr() + "\t连接发生错误：" + ex.getMessage() + ", " + new Date());
            ex.printStackTrace();
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Log.i("RTASRTest",getCurrentTimeStr() + "\t链接关闭");

            // Releases any thread waiting on the latch that mainA created for this connection.
            this.connectClose.countDown();
        }

        @Override
        public void onMessage(ByteBuffer buf) {
            try {
                // Only the bytes between position and limit are the message.
                byte[] bytes = new byte[buf.remaining()];
                // Copies the readable bytes and advances the buffer's position to its limit.
                buf.get(bytes);
                Log.i("RTASRTest",getCurrentTimeStr() + "\t服务端返回：" + new String(bytes, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

}
