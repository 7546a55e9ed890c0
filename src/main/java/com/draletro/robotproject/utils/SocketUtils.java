/*
 * Manages one TCP connection to a game server and one UDP socket, all in static fields, so every
 * SocketUtils object shares the same sockets and listener. connetToServer opens the TCP socket,
 * resets Params.connectNum and reports the state to the listener as a status string. send writes a
 * payload followed by a key string. On an I/O failure the socket is closed and reConnect counts
 * the attempt, sleeps and reports "重连", or after three attempts resets the count and reports "断开".
 * reConnect itself opens no socket. udpConnect must run before udpSend, and udpClose ends the UDP
 * side.
 */
package com.draletro.robotproject.utils;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketUtils {
    static SocketUtils mSocketUtils;
    static Socket client;
    static OutputStream outputStream;
    static DataOutputStream out;
    static ConnectListener mListener;
    static DatagramSocket udpSocket;
    static InetAddress serverAddress;
    /** The game server's control socket and the robot's UDP peer; a setting, so runs and tests can point them elsewhere. */
    public static String HOST = "203.0.113.10";
    /**
     * The TCP port used with HOST.
     */
    public static int PORT = 8891;
    public static String UDP_HOST = "10.10.100.254";



    /**
     * This is an instance method, so a caller needs some object to reach the shared one; it
     * creates a new object again after close has cleared it.
     */
    public  SocketUtils getInstance(){
        if (mSocketUtils==null){
            mSocketUtils = new SocketUtils();
        }
        return mSocketUtils;
    }

    //建立连接
    public   void connetToServer() throws IOException, InterruptedException {
        try {
            client = new Socket(HOST, PORT);
            // A successful connect starts the retry budget in reConnect over from zero.
            Params.connectNum = 0;
            Log.i("SocketUtils==","connetToServer连接成功");
            // Params.IsNotDistory gates every listener call, so no status strings are delivered
            // while it is false.
            if (mListener!=null && Params.IsNotDistory){
                mListener.onConnectChanged("连接成功");
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.i("SocketUtils==","UnknownHostException处于断开状态");
            if (mListener!=null && Params.IsNotDistory){
                mListener.onConnectChanged("断开");
            }

        }catch (IOException e){
            e.printStackTrace();
            Log.i("SocketUtils==","IOException处于断开状态");
            // Only I/O failures lead to a retry; an unresolvable host reports "断开" straight away.
            if (!Params.IsFinish){
                reConnect();
            }
        }
    }

    //发送
    public  void send(byte[] data,String keyValue) throws InterruptedException {
        // Socket.isConnected stays true after a local close, so isClosed is checked as well. A
        // peer that went away is only noticed when a write fails.
        if (client!=null && client.isConnected()&&!client.isClosed()){
            try {
                outputStream = client.getOutputStream();
                outputStream.write(data);
                // keyValue goes out right after data with no separator, as the platform-default
                // bytes; a null keyValue throws NullPointerException.
                outputStream.write(keyValue.getBytes());
                outputStream.flush();

                Log.i("SocketUtils==","send=连接成功");

            } catch (IOException e) {
                e.printStackTrace();
                Log.i("SocketUtils==","send=异常-断开连接");


                // Closes first so the listener never sees a half-open socket. reConnect then
                // sleeps five seconds on this same thread.
                close();
                if (!Params.IsFinish){
                    reConnect();

                }
            }

        }else {
            Log.i("SocketUtils==","send=连接失败或未连接成功");

        }



    }
    //断开连接
    public static void close(){
        // outputStream is only assigned in send, so before the first send only the socket is
        // closed.
        if (client!=null){
            try {
                if (outputStream!=null) outputStream.close();
                client.close();
                // Clearing the instance has no effect on the static socket fields; it only makes
                // getInstance build a new object.
                mSocketUtils = null;
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    //判断是否断开连接
    public boolean isconnect(){
        // A peer drop is not reflected here until a send fails and close runs.
        return (client !=null   && !client.isClosed())?client.isConnected():false;
    }


    //重连
    public static void reConnect()throws InterruptedException{
        // Worked count: after a successful connect the counter is 0, and failures raise it to 1, 2
        // and 3, each sleeping and reporting "重连". The next call finds 3, resets it to 0, closes
        // and reports "断开".
        if (Params.connectNum!=3){
            Params.connectNum++;
            Thread.sleep(5000);
            if (mListener!=null && Params.IsNotDistory){
                mListener.onConnectChanged("重连");
                Log.i("SocketUtils==","reConnect=重连");
                Log.i("SocketUtils==","connectNum="+Params.connectNum);
            }

        }else {
            Params.connectNum=0;
            close();
            if (mListener!=null && Params.IsNotDistory){
                mListener.onConnectChanged("断开");
                Log.i("SocketUtils==","reConnect=断开");
                Log.i("SocketUtils==","connectNum="+Params.connectNum);
            }
        }

    }

    public interface ConnectListener{
        void onConnectChanged(String msg);
    }

    public void setConnectListener(ConnectListener l){
        mListener = l;
    }





    /**
     * Binds local UDP port 8899 and resolves UDP_HOST. If either step fails, the exception is only
     * printed and udpSocket or serverAddress can stay null.
     */
    public static void udpConnect(){
        try {
            udpSocket = new DatagramSocket(8899);
            serverAddress = InetAddress.getByName(UDP_HOST);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public static void udpSend(byte[] data) {
        //只有udp套接字未关闭时才能发送
        // A socket that never opened, because port 8899 was taken, counts as closed.
        if (udpSocket == null || udpSocket.isClosed()){
            throw new RuntimeException("client connect closed!");
        }
        try {

            // Sends to port 8899 on the remote host, the same number as the local bound port.
            DatagramPacket packet= new DatagramPacket(data, data.length, serverAddress,8899);
            udpSocket.send(packet);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is not reset, so udpSend throws from now on until udpConnect binds a new socket.
     */
    public static void udpClose(){
        if (udpSocket!=null)udpSocket.close();
    }


}
