/*
 * Routes camera SDK callbacks to whichever screen registered for them. onCreate hands this service
 * to NativeCaller as the callback and onDestroy withdraws it. In between, each SDK callback is
 * forwarded to the listener held in one of four static fields, and dropped when that field is
 * null. Status goes to the client listener, CGI replies go to the message listener, and stream
 * parameters, messages, video and audio go to the play listener.
 */
package com.draletro.robotproject.ipcamera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import vstc2.nativecaller.NativeCaller;

/**
 * Receives every callback of the camera SDK, on the SDK's own threads, and hands each to the interface registered for
 * it. The SDK reaches this service only while it runs, so MainActivity starts it before the first session.
 */
public class BridgeService extends Service implements NativeCaller.Callback {

    /**
     * Static so screens can register through the setters without binding. Each setter replaces the
     * previous listener, so only the last screen of each kind receives events; setting null stops
     * them.
     */
    private static AddCameraInterface addCameraInterface;
    private static IpcamClientInterface ipcamClientInterface;
    private static CallBackMessageInterface callBackMessageInterface;
    private static PlayInterface playInterface;

    public static void setAddCameraInterface(AddCameraInterface i) {
        addCameraInterface = i;
    }

    public static void setIpcamClientInterface(IpcamClientInterface i) {
        ipcamClientInterface = i;
    }

    public static void setCallBackMessage(CallBackMessageInterface i) {
        callBackMessageInterface = i;
    }

    public static void setPlayInterface(PlayInterface i) {
        playInterface = i;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here until onDestroy the SDK delivers into this instance. Clearing it in onDestroy
        // keeps the SDK from calling a destroyed service.
        NativeCaller.SetCallback(this);
    }

    @Override
    public void onDestroy() {
        NativeCaller.SetCallback(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; clients use the static setters instead.
        return null;
    }

    @Override
    public void onStatus(String did, int type, int param) {
        if (ipcamClientInterface != null) {
            ipcamClientInterface.BSMsgNotifyData(did, type, param);
        }
    }

    @Override
    public void onCgiResult(String did, String result, int cmd) {
        if (callBackMessageInterface != null) {
            callBackMessageInterface.CallBackGetStatus(did, result, cmd);
        }
    }

    @Override
    public void onCameraParams(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip, int mode) {
        if (playInterface != null) {
            playInterface.callBackCameraParamNotify(did, resolution, brightness, contrast, hue, saturation, flip, mode);
        }
    }

    @Override
    public void onStreamMessage(String did, int msgType, int param) {
        if (playInterface != null) {
            playInterface.callBackMessageNotify(did, msgType, param);
        }
    }

    @Override
    public void onVideoData(String did, byte[] buf, int h264Data, int len, int width, int height) {
        // The camera id is not passed on, so the play listener cannot tell cameras apart in video
        // or audio calls.
        if (playInterface != null) {
            playInterface.callBackVideoData(buf, h264Data, len, width, height);
        }
    }

    @Override
    public void onAudioData(String did, byte[] pcm, int len) {
        if (playInterface != null) {
            playInterface.callBackAudioData(pcm, len);
        }
    }

    /**
     * Receives one camera found by a search: its type, MAC, name, id, IP address and port.
     */
    public interface AddCameraInterface {
        void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port);
    }

    public interface IpcamClientInterface {
        void BSMsgNotifyData(String did, int type, int param);

        void BSSnapshotNotify(String did, byte[] bImage, int len);

        void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3);

        void CameraStatus(String did, int status);
    }

    /**
     * Receives a camera's reply text along with the command number it answers.
     */
    public interface CallBackMessageInterface {
        void CallBackGetStatus(String did, String resultPbuf, int cmd);
    }

    public interface PlayInterface {
        void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast, int hue, int saturation, int flip, int mode);

        void callBackVideoData(byte[] videobuf, int h264Data, int len, int width, int height);

        void callBackMessageNotify(String did, int msgType, int param);

        void callBackAudioData(byte[] pcm, int len);

        void callBackH264Data(byte[] h264, int type, int size);
    }
}
