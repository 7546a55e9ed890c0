/*
 * Runs a fighting-robot screen that shows a camera's live feed and streams drive commands over a
 * socket. A joystick view feeds getSpeed and setSpeed, which turn the stick position into left and
 * right wheel values around centerSpeed. Two sliders pick the weapon value and the sensitivity
 * gear. mHandlerUpdate1 then sends all three values every 300 ms while the socket reports
 * connected. Camera video, audio and status arrive through BridgeService callbacks and are passed
 * to main-thread handlers, which feed VideoFramePool, the audio buffer, the wait dialog,
 * reconnects after a network change and a 121-second match clock.
 */
package com.draletro.robotproject.activity

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.opengl.GLSurfaceView
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.os.StrictMode
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.draletro.robotproject.R
import com.draletro.robotproject.event.PayEven
import com.draletro.robotproject.ipcamera.AudioPlayer
import com.draletro.robotproject.ipcamera.BridgeService
import com.draletro.robotproject.ipcamera.CustomBuffer
import com.draletro.robotproject.ipcamera.CustomBufferData
import com.draletro.robotproject.ipcamera.CustomBufferHead
import com.draletro.robotproject.ipcamera.MyRender
import com.draletro.robotproject.ipcamera.SystemValue
import com.draletro.robotproject.ipcamera.VideoFramePool
import com.draletro.robotproject.ipcamera.VuidUtils
import com.draletro.robotproject.model.CommonM
import com.draletro.robotproject.nohttp.BaseHttpIP
import com.draletro.robotproject.nohttp.CallServer
import com.draletro.robotproject.nohttp.CustomHttpListener
import com.draletro.robotproject.receiver.NetworkChangeReceiver
import com.draletro.robotproject.utils.App_Tcp2
import com.draletro.robotproject.utils.Params
import com.draletro.robotproject.utils.PopupWindowWaitingUtils
import com.draletro.robotproject.utils.ScreenUtils
import com.draletro.robotproject.utils.SocketUtils
import com.draletro.robotproject.utils.ToastUtils
import com.draletro.robotproject.utils.ToolUtils
import com.draletro.robotproject.views.CustomProgress
import com.draletro.robotproject.views.MySurfaceView2
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams
import com.yolanda.nohttp.NoHttp

import java.io.IOException
import java.util.concurrent.CountDownLatch

import org.greenrobot.eventbus.EventBus

import vstc2.nativecaller.NativeCaller

/**
 * Listens to its own buttons, to the video view's touches and flings, and to both BridgeService
 * callback sets. init must run before init_Listener, because init creates mSocketUtils.
 */
class FightingActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener,
    GestureDetector.OnGestureListener, BridgeService.PlayInterface, BridgeService.IpcamClientInterface {
    /**
     * PCM queue filled by callBackAudioData and shared with audioPlayer, which init builds on it.
     * StartAudio and StopAudio both empty it.
     */
    private var AudioBuffer: CustomBuffer? = null
    /**
     * Touch mode value for no gesture. mode starts with this value, and ACTION_DOWN switches it to
     * DRAG.
     */
    private var NONE = 0
    /**
     * 0 while the joystick is shown and the settings panel li_pop2 is hidden, 1 the other way
     * round. The settings icon toggles it.
     */
    var Set_Tag = 0
    /**
     * 0 means sound on and 1 means muted. onResume restarts audio only when it is 0.
     */
    var Voice_Tag = 0
    private var audioPlayer: AudioPlayer? = null
    private var strName: String? = null
    /**
     * Latch created by getDismissTime and counted down by PPPPMsgHandler on the online and failure
     * statuses. Each reconnect replaces it.
     */
    var await: CountDownLatch? = null

    var isConnect = false

    var isControlDevice = false

    var isJpeg = false
    var isH264 = false
    private var bManualExit = false
    private var controlWindow: PopupWindow? = null
    private var control_item: TextView? = null
    private var intentbrod: Intent? = null

    /**
     * Set from msgType 2 in callBackMessageNotify.
     */
    private var nStreamCodecType = 0
    private var strDID: String? = null
    /**
     * Frame size passed to framePool with H264 data. For JPEG frames it is read from the decoded
     * bitmap instead.
     */
    var nVideoWidths = 0
    var nVideoHeights = 0
    private var myRender: MyRender? = null

    private val matrix = Matrix()
    private val savedMatrix = Matrix()
    var tag = 0

    /**
     * Orientation at creation. onConfigurationChanged pins the screen to it.
     */
    var miOriention = 0
    var isFirstDialog = true
    /**
     * Resolution flags, set by the frame handler, the HD and SD buttons and getReslution. setFbl
     * reads only ismax.
     */
    private var isqvga = false
    private var isvga = false
    private var isqvga1 = false
    private var isvga1 = false
    private var isp720 = false
    private var ishigh = false
    private var ismiddle = false
    private var ismax = false
    /**
     * Resolution index from callBackCameraParamNotify, also set to 0 or 3 by the HD and SD
     * buttons. The H264 frame handler maps 0 to 5 onto max, high, middle, p720, vga1 and qvga1.
     * The JPEG handler maps 0 and 1 onto qvga and vga.
     */
    private var nResolution = 0


    /**
     * Cleared only when leaving for WatchingActivity, so that onPause does not stop the stream and
     * audio on that path.
     */
    var isNeedStopVideo = true
    private val start = PointF()
    private var mode = NONE
    var originalScale = 0f
    private val DRAG = 1
    /**
     * Never changed in this class, so getScale reads the identity matrix and returns 1.0.
     */
    protected var mSuppMatrix = Matrix()
    private var bProgress = true
    /**
     * Scratch array that getValue reuses for the nine matrix entries.
     */
    private val mMatrixValues = FloatArray(9)
    /**
     * Receives every touch from onTouch and calls onFling and the other listener methods of this
     * class.
     */
    private val gestureDetector = GestureDetector(this)
    /**
     * Minimum travel in pixels along the dominant axis before a fling moves the camera.
     */
    private val MINLEN = 80
    /**
     * Resolution names, used as keys in the per-device maps of reslutionlist and matched again in
     * getReslution.
     */
    private val stqvga = "qvga"
    private val stvga = "vga"
    private val stqvga1 = "qvga1"
    private val stvga1 = "vga1"
    private val stp720 = "p720"
    private val sthigh = "high"
    private val stmiddle = "middle"
    private val stmax = "max"
    /**
     * Assigned in the init block, before any video callback can post to it.
     */
    private var mHandler: Handler? = null
    /**
     * Latest frame handed over by callBackVideoData. Only one frame is in flight at a time because
     * of bDisplayFinished.
     */
    private var videodata: ByteArray? = null
    private var videoDataLen = 0
    private var framePool: VideoFramePool? = null
    private var mWaitDialog: CustomProgress? = null
    /**
     * Lets the first handled frame dismiss the wait dialog opened by init_Data, once.
     */
    private var firstFrameShown = false
    /**
     * Lets the first connected report from the network receiver pass without a reconnect.
     */
    var isFirst = true
    var netStatue = "NO"
    var mSocketUtils: SocketUtils? = null

    /**
     * Neutral value for both wheel channels. setSpeed adds or subtracts the scaled stick distances
     * from it; by setSpeed's log, ch1Speed is the left wheel and ch2Speed the right one.
     */
    var centerSpeed: Double = 961.0
    var ch1Speed: Double = 961.0
    var ch2Speed: Double = 961.0

    /**
     * Min and max bounds for each sensitivity gear. getRealSpeed uses half their difference, so
     * gear 1 moves a wheel up to 150 either side of 961, gear 2 up to 300 and gear 3 up to 450.
     */
    var sensitivityLow1: Int = 811
    var sensitivityLow2: Int = 1111
    var sensitivityCenter1: Int = 661
    var sensitivityCenter2: Int = 1261
    var sensitivityTop1: Int = 511
    var sensitivityTop2: Int = 1411
    /**
     * 1 to 3, set by the seekbarset slider. getSpeed treats any value other than 1 or 2 as 3.
     */
    var sensitivityGears: Int = 1
    /**
     * Sent unchanged in every packet. The default 445 matches weapon slider position 0.
     */
    var weaponSpeed: Int = 445

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, or the framework rejects the
        // feature request.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_fighting)
        miOriention = resources.configuration.orientation
        strName = SystemValue.deviceName
        strDID = SystemValue.deviceId
        // Registered before init starts the live stream, so the first video and audio callbacks
        // reach this activity.
        BridgeService.setPlayInterface(this)
        if (Build.VERSION.SDK_INT > 9) {
            // Lifts the strict-mode thread rules, so network and disk work may run on the main
            // thread.
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }
        // True while this screen exists. onDestroy resets it.
        Params.IsNotDistory = true
        // init must come first, because it creates mSocketUtils, which init_Listener dereferences
        // with !!.
        init()
        init_Listener()
        init_Listener()
        // init_Data opens the wait dialog and starts the socket and its send loop. init_Net comes
        // last, so the receiver's first callback finds both in place.
        init_Data()
        init_Net()
    }

    private val myNetReceiver = NetworkChangeReceiver()

    /**
     * Registers for connectivity changes for the life of the screen; onDestroy unregisters. A
     * report of "NO" highlights the disconnected label. Any other value highlights the connected
     * label and, except for the first such report, restarts the camera and the socket.
     */
    fun init_Net() {
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(myNetReceiver, filter)

        myNetReceiver.setCallBackNetWork(object : NetworkChangeReceiver.CallBackNetWork {
            override fun callBack(str: String) {
                if (str == "NO") {
                    findViewById<TextView>(R.id.tv_set_connect).setTextColor(resources.getColor(R.color.white))
                    findViewById<TextView>(R.id.tv_set_disconnect).setTextColor(resources.getColor(R.color.Color_80C41C))
                } else {
                    findViewById<TextView>(R.id.tv_set_connect).setTextColor(resources.getColor(R.color.Color_80C41C))
                    findViewById<TextView>(R.id.tv_set_disconnect).setTextColor(resources.getColor(R.color.white))
                    if (isFirst) {
                        isFirst = false
                    } else {
                        // A showing wait dialog means a connect or reconnect is still pending, so
                        // repeated network events are dropped here.
                        if (mWaitDialog != null) {
                            if (mWaitDialog!!.isShowing) {
                                return
                            }
                        }
                        Log.i("SocketUtils==", "断网重连摄像头")
                        // This dialog is dismissed by the latch that reConnectVideo arms, once
                        // PPPPMsgHandler reports online or a failure.
                        onShowDialog()
                        reConnectVideo()
                        connectSocket()
                    }
                }
            }

        })

    }

    /**
     * Binds the panel buttons to onClick and the joystick to getSpeed, which updates the values
     * the send loop reads.
     */
    fun init_Listener() {
        findViewById<ImageView>(R.id.imv_fight_set).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.li_voice).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.li_pop2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.li_set_bd).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.li_set_hd).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.li_playagain).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.li_set_reconnect).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_playagain).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_continuewatch).setOnClickListener(this)
        findViewById<MySurfaceView2>(R.id.remote1).setRudderListener { x, y, distanceR, distanceY, angle ->
            Log.i("RudderListener==", "x==" + x + "y==" + y + "distanceR==" + distanceR + "distanceY==" + distanceY)
            getSpeed(x, y, distanceR, distanceY, angle)
        }
        // FightingConnectListener handles the socket's connect callbacks, while the send loop asks
        // mSocketUtils directly instead.
        mSocketUtils!!.setConnectListener(FightingConnectListener(this))
    }

    /**
     * Picks the min and max pair for the current gear and passes it to setSpeed. For example, gear
     * 2 uses 661 and 1261.
     */
    fun getSpeed(x: Double, y: Double, distanceR: Double, distanceY: Double, angle: Double) {
        if (sensitivityGears == 1) {
            setSpeed(x, y, distanceR, distanceY, sensitivityLow1, sensitivityLow2, angle)
        } else if (sensitivityGears == 2) {
            setSpeed(x, y, distanceR, distanceY, sensitivityCenter1, sensitivityCenter2, angle)
        } else {
            setSpeed(x, y, distanceR, distanceY, sensitivityTop1, sensitivityTop2, angle)
        }
    }

    /**
     * Turns the two stick distances into wheel values: each quadrant pairs one scaled distance
     * with each wheel and gives them opposite signs around centerSpeed. Example: gear 1, stick at
     * x 200, y 100, distanceR 1.0 and distanceY 0.5 gives realSpeed 150 and realSpeed1 75, so
     * ch1Speed is 811 and ch2Speed is 1036. A point on an axis line but away from the center
     * matches no branch, and both values stay as they were.
     */
    fun setSpeed(
        x: Double,
        y: Double,
        distanceR: Double,
        distanceY: Double,
        minSpeed: Int,
        maxSpeed: Int,
        angle: Double
    ) {

        val realSpeed = getRealSpeed(distanceR, minSpeed, maxSpeed)
        val realSpeed1 = getRealSpeed(distanceY, minSpeed, maxSpeed)

        // The joystick quadrant around its center (150, 150) decides how both wheels deviate from centerSpeed
        if (x > 150 && y < 150) {
            ch1Speed = centerSpeed - realSpeed
            ch2Speed = centerSpeed + realSpeed1
        }
        if (x < 150 && y < 150) {
            ch1Speed = centerSpeed - realSpeed1
            ch2Speed = centerSpeed + realSpeed
        }
        if (x < 150 && y > 150) {
            ch1Speed = centerSpeed + realSpeed1
            ch2Speed = centerSpeed - realSpeed
        }
        if (x > 150 && y > 150) {
            ch1Speed = realSpeed + centerSpeed
            ch2Speed = centerSpeed - realSpeed1
        }
        if (x == 150.0 && y == 150.0) {
            ch1Speed = centerSpeed
            ch2Speed = centerSpeed
        }

        Log.i("获取转速==", "左轮ch1Speed==" + ch1Speed + "右轮ch2Speed==" + ch2Speed + "武器weaponSpeed==" + weaponSpeed)

    }

    // 设置最大值 最小值
    fun setLimit(minSpeed: Int, maxSpeed: Int) {
        var lower = minSpeed.toDouble()
        var upper = maxSpeed.toDouble()
        if (ch1Speed < lower) {
            ch1Speed = lower
        }
        if (ch1Speed > upper) {
            ch1Speed = upper
        }
        if (ch2Speed < lower) {
            ch2Speed = lower
        }
        if (ch2Speed > upper) {
            ch2Speed = upper
        }
    }

    // 获取标准的值
    fun getRealSpeed(ratio: Double, minSpeed: Int, maxSpeed: Int): Double {
        val halfSpan = ((maxSpeed - minSpeed) / 2).toDouble()

        // 将speed乘以那个百分比 算出真是的数值
        return halfSpan * ratio
    }

    /**
     * Builds everything the screen owns, and the order matters. The socket singleton comes before
     * init_Listener, the renderer and frame pool before setRenderer, and the audio buffer before
     * StartAudio.
     */
    fun init() {
        mSocketUtils = SocketUtils().getInstance()
        // 121-second countdown that ticks once a second. It is started from waitFor's callback.
        time = TimeCount(121000, 1000)// 构造CountDownTimer对象
        // The top bar is width/12 tall and the bottom bar width/22. On a 1920-pixel-wide screen
        // that gives 160 and 87 pixels.
        ScreenUtils.setWidth(findViewById<RelativeLayout>(R.id.re_fighttop), ScreenUtils.getWidth(this), ScreenUtils.getWidth(this) / 12)
        ScreenUtils.setWidth(findViewById<RelativeLayout>(R.id.re_fightbottom), ScreenUtils.getWidth(this), ScreenUtils.getWidth(this) / 22)

        val params =
            RelativeLayout.LayoutParams(ToolUtils.sp2px(this, 30f), ToolUtils.sp2px(this, 30f))

        // Centers the 30 sp settings icon at 93 % of the width and halfway down the top bar
        // (width/24), by taking half its size, 15 sp, off both margins.
        params.setMargins(
            (ScreenUtils.getWidth(this) * 0.93 - ToolUtils.sp2px(this, 15f)).toInt(),
            ScreenUtils.getWidth(this) / 24 - ToolUtils.sp2px(this, 15f), 0, 0
        )
        val imv_fight_set = findViewById<ImageView>(R.id.imv_fight_set)
        imv_fight_set.layoutParams = params


        val params2 =
            RelativeLayout.LayoutParams(ToolUtils.sp2px(this, 50f), ToolUtils.sp2px(this, 50f))

        // The 50 sp voice button is centered on the same 93 % line, and its top sits 20 sp below
        // the top bar.
        params2.setMargins(
            (ScreenUtils.getWidth(this) * 0.93 - ToolUtils.sp2px(this, 25f)).toInt(),
            ScreenUtils.getWidth(this) / 12 + ToolUtils.sp2px(this, 20f),
            0, 0
        )
        val linear_voice = findViewById<LinearLayout>(R.id.li_voice)
        linear_voice.layoutParams = params2
        // Starts the live stream at once for the device id from SystemValue. PPPPMsgHandler starts
        // it again whenever the connection comes online.
        NativeCaller.StartPPPPLivestream(strDID, 10, 4)
        getCameraParams()
        myRender = MyRender(findViewById(R.id.mysurfaceview1))
        // Frames pushed by the video handler are drawn through this pool at 15 frames per second.
        framePool = VideoFramePool(
            findViewById(R.id.mysurfaceview1),
            myRender
        )
        framePool!!.setFrameRate(15)
        framePool!!.start()
        val glv = findViewById<GLSurfaceView>(R.id.mysurfaceview1)
        glv.setOnTouchListener(this)
        // Lets the view claim the touch stream, so onTouch keeps getting move and up events even
        // though onDown returns false.
        glv.isLongClickable = true
        // Must run before any fling, because ControlDeviceTask uses control_item and
        // controlWindow.
        initControlDailog()
        glv.setRenderer(myRender)
        AudioBuffer = CustomBuffer()
        audioPlayer = AudioPlayer(AudioBuffer!!)
        // Sound starts on, matching Voice_Tag 0.
        StartAudio()
        // Reused by BSMsgNotifyData for every status broadcast.
        intentbrod = Intent("drop")
    }

    fun init_Data() {
        // The first handled video frame dismisses this dialog.
        onShowDialog()
        connectSocket()
        Log.i("ip==", "init_Data")
        setSeekBar()
    }

    /**
     * Shows the waiting popup. Its doWork callback reveals the match-time label and starts the
     * 121-second clock.
     */
    fun waitFor() {
        PopupWindowWaitingUtils.instance!!.getShareDialog(this, object : PopupWindowWaitingUtils.PopupYearWindowCallBack {
            override fun doWork() {
                findViewById<TextView>(R.id.tv_watch_fighttime).visibility = View.VISIBLE

                time?.start();
            }
        })

    }

    /**
     * Replaces the latch with a new one of the given count and parks a background thread on it.
     * When PPPPMsgHandler has counted down num times, that thread dismisses the wait dialog.
     * reConnectVideo passes 1, so the first online, failed, timeout or password-error status ends
     * the wait.
     */
    fun getDismissTime(num: Int) {
        if (await != null) {
            await = null
        }
        await = CountDownLatch(num)
        Thread(Runnable {
            await!!.await() //等待线程
            onDissmissDialog() //全部完成执行
        }).start()
    }

    var Tag = "FightingActivity"
    /**
     * Handles connection status on the main thread, posted by BSMsgNotifyData and by done for an
     * invalid VUID. msg.what picks the status family (0 or 7), and msgparam holds the status. tag
     * becomes 2 while connecting, 1 when online and 0 on failure. Online counts down the latch,
     * queries the device status and restarts the stream. Statuses 3, 5, 6, 7 and 8 stop the
     * connection.
     */
    private val PPPPMsgHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val bd = msg.data
            val msgParam = bd.getInt(STR_MSG_PARAM)
            val msgType = msg.what
            Log.i("aaa", "====" + msgType + "--msgParam:" + msgParam)
            val did = bd.getString(STR_DID)
            when (msgType) {
                0 -> {
                    when (msgParam) {
                        1 -> {
                            Log.i(Tag, "1-PPPP_STATUS_INITIALING")
                            tag = 2
                        }
                        0 -> {
                            Log.i(Tag, "1-PPPP_STATUS_CONNECTING")
                            tag = 2
                        }
                        2 -> {
                            Log.i(Tag, "1-PPPP_STATUS_ON_LINE")
                            // Counted down before any request, so the wait dialog can close as
                            // soon as the device is reachable.
                            await!!.countDown()
                            NativeCaller.TransferMessage(did,
                                "get_status.cgi?loginuse=admin&loginpas="
                                    + SystemValue.devicePass.toString()
                                    + "&user=admin&pwd=" + SystemValue.devicePass, 1)
                            tag = 1
                            NativeCaller.StartPPPPLivestream(strDID, 10, 4)
                        }
                        4 -> {
                            Log.i(Tag, "1-PPPP_STATUS_DISCONNECT")
                            tag = 0
                        }
                        5 -> {
                            Log.i(Tag, "1-PPPP_STATUS_INVALID_ID")
                            tag = 0
                        }
                        6 -> {
                            Log.i(Tag, "1-PPPP_STATUS_DEVICE_NOT_ON_LINE")
                            ToastUtils.show(this@FightingActivity, R.string.device_not_on_line)
                            tag = 0
                        }
                        3 -> {
                            Log.i(Tag, "1-PPPP_STATUS_CONNECT_FAILED")
                            await!!.countDown()
                            ToastUtils.show(this@FightingActivity, "连接失败")
                            tag = 0
                        }
                        7 -> {
                            ToastUtils.show(this@FightingActivity, R.string.pppp_status_connect_timeout)
                            Log.i(Tag, "1-PPPP_STATUS_CONNECT_TIMEOUT")
                            await!!.countDown()
                            tag = 0
                        }
                        8 -> {
                            await!!.countDown()
                            ToastUtils.show(this@FightingActivity, R.string.pppp_status_pwd_error)
                            tag = 0
                        }
                    }
                    // Runs after the status switch, so the parameter requests follow the status
                    // query and the stream restart.
                    if (msgParam == 2) {
                        NativeCaller.PPPPGetSystemParams(did, 4)
                        NativeCaller.TransferMessage(
                            did,
                            "get_factory_param.cgi?loginuse=admin&loginpas=" + SystemValue.devicePass
                                + "&user=admin&pwd=" + SystemValue.devicePass, 1
                        )
                    }
                    // Disconnect (4) is not in this list, so it only clears tag.
                    if (msgParam == 5
                        || msgParam == 3
                        || msgParam == 6
                        || msgParam == 7
                        || msgParam == 8
                    ) {
                        NativeCaller.StopPPPP(did)
                    }
                }
                // Same handling for the what-7 family, plus -2 for an invalid VUID posted by done.
                // This branch also shows a toast when the device comes online.
                7 -> {
                    when (msgParam) {
                        -2 -> {
                            Log.i(Tag, "PPPP_STATUS_INVALID_VUID")
                            tag = 0
                        }
                        0 -> {
                            Log.i(Tag, "PPPP_STATUS_CONNECTING")
                            tag = 2
                        }
                        1 -> {
                            Log.i(Tag, "PPPP_STATUS_INITIALING")
                            tag = 2
                        }
                        2 -> {
                            Log.i(Tag, "PPPP_STATUS_ON_LINE")
                            await!!.countDown()
                            NativeCaller.TransferMessage(did,
                                "get_status.cgi?loginuse=admin&loginpas="
                                    + SystemValue.devicePass.toString()
                                    + "&user=admin&pwd=" + SystemValue.devicePass, 1)
                            ToastUtils.show(this@FightingActivity, R.string.pppp_status_online)
                            tag = 1
                            NativeCaller.StartPPPPLivestream(strDID, 10, 4)
                        }
                        3 -> {
                            Log.i(Tag, "PPPP_STATUS_CONNECT_FAILED")
                            await!!.countDown()
                            ToastUtils.show(this@FightingActivity, R.string.pppp_status_connect_failed)
                            tag = 0
                        }
                        4 -> {
                            Log.i(Tag, "PPPP_STATUS_DISCONNECT")
                            tag = 0
                        }
                        5 -> {
                            Log.i(Tag, "PPPP_STATUS_INVALID_ID")
                            tag = 0
                        }
                        6 -> {
                            Log.i(Tag, "PPPP_STATUS_DEVICE_NOT_ON_LINE")
                            tag = 0
                        }
                        7 -> {
                            Log.i(Tag, "PPPP_STATUS_CONNECT_TIMEOUT")
                            await!!.countDown()
                            ToastUtils.show(this@FightingActivity, R.string.pppp_status_connect_timeout)
                            tag = 0
                        }
                        8 -> {
                            Log.i(Tag, "PPPP_STATUS_CONNECT_ERRER")
                            await!!.countDown()
                            ToastUtils.show(this@FightingActivity, R.string.pppp_status_pwd_error)
                            tag = 0
                        }
                    }
                    if (msgParam == 2) {
                        NativeCaller.PPPPGetSystemParams(did, 4)
                        NativeCaller.TransferMessage(
                            did,
                            "get_factory_param.cgi?loginuse=admin&loginpas=" + SystemValue.devicePass
                                + "&user=admin&pwd=" + SystemValue.devicePass, 1
                        )
                    }
                    if (msgParam == 5
                        || msgParam == 3
                        || msgParam == 6
                        || msgParam == 7
                        || msgParam == 8
                    ) {
                        NativeCaller.StopPPPP(did)
                    }
                }
            }
        }
    }

    private var time: TimeCount? = null

    /**
     * Connects on a worker thread and restarts the send loop 2 s later. Removing pending what-0
     * messages first keeps a single loop when this is called again after a network change.
     */
    fun connectSocket() {
        Thread(Runnable {
            // 开始连接
            mSocketUtils!!.connetToServer()
        }).start()
        mHandlerUpdate1.removeMessages(0)
        mHandlerUpdate1.sendEmptyMessageDelayed(0, 2000)
    }

    // 不停的发送消息
    var mHandlerUpdate1: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (mSocketUtils != null) {
                if (mSocketUtils!!.isconnect()) {
                    mSocketUtils!!.send(App_Tcp2.main(ch1Speed.toInt(), ch2Speed.toInt(), weaponSpeed), intent.getStringExtra("deviceIp"))
                    Log.i("handleMessage==", "ch1Speed==" + ch1Speed + "ch2Speed==" + ch2Speed+"weaponSpeed=="+weaponSpeed)
                }
            }
            removeMessages(0)
            sendEmptyMessageDelayed(0, 300)
        }
    }

    /**
     * Match clock: onTick shows the time left, formatted by ToolUtils.HmToTime, and onFinish ends
     * the round.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            findViewById<TextView>(R.id.tv_watch_fighttime).text = "比赛结束"
            // Shows the play-again panel and hides the settings panel, so only the end-of-match
            // choices stay open.
            findViewById<LinearLayout>(R.id.li_playagain).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.li_pop2).visibility = View.GONE
            time!!.cancel()
            SocketUtils.close()
            // Reports status "0" for this device without a progress dialog.
            refreshDeviceData(false, "0")
            Params.IsFinish = true
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.tv_watch_fighttime).text = "对战时间   " + ToolUtils.HmToTime(millisUntilFinished)

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imv_fight_set -> {
                // Restores this device's saved resolution flags before the panel opens.
                if (reslutionlist.size != 0) {
                    getReslution()
                }
                if (Set_Tag == 0) {
                    Set_Tag = 1
                    findViewById<ImageView>(R.id.imv_fight_set).setBackgroundResource(R.mipmap.setyellow)
                    findViewById<LinearLayout>(R.id.li_pop2).visibility = View.VISIBLE
                    findViewById<MySurfaceView2>(R.id.remote1).visibility = View.GONE
                } else {
                    Set_Tag = 0
                    findViewById<ImageView>(R.id.imv_fight_set).setBackgroundResource(R.mipmap.setwhite)
                    findViewById<LinearLayout>(R.id.li_pop2).visibility = View.GONE
                    findViewById<MySurfaceView2>(R.id.remote1).visibility = View.VISIBLE
                }
            }
            R.id.li_voice -> {
                if (Voice_Tag == 0) {
                    Voice_Tag = 1
                    findViewById<ImageView>(R.id.imv_fight_voice).setBackgroundResource(R.mipmap.voice02)
                    StopAudio()
                } else {
                    Voice_Tag = 0
                    findViewById<ImageView>(R.id.imv_fight_voice).setBackgroundResource(R.mipmap.voice01)
                    StartAudio()
                }

            }
            // HD sends resolution index 0 and records max for this device; SD below sends 3 and
            // records p720. Both paint the buttons at once instead of waiting for setFbl on the
            // next frame.
            R.id.li_set_hd -> {
                Log.i("FightingActivity==", "点击高清")
                ismax = true;
                ismiddle = false;
                ishigh = false;
                isp720 = false;
                isqvga1 = false;
                isvga1 = false
                addReslution(stmax, true)
                nResolution = 0
                setResolution(0)
                findViewById<TextView>(R.id.tv_set_bd).setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.tv_set_bd).setBackgroundResource(R.mipmap.buttontoi)
                findViewById<TextView>(R.id.tv_set_hd).setTextColor(resources.getColor(R.color.black))
                findViewById<TextView>(R.id.tv_set_hd).setBackgroundResource(R.mipmap.buttonback)
            }
            R.id.li_set_bd -> {
                Log.i("FightingActivity==", "点击标清")
                ismax = false;
                ismiddle = false;
                ishigh = false;
                isp720 = true
                isqvga1 = false;
                isvga1 = false
                addReslution(stp720, true)
                nResolution = 3
                setResolution(3)

                findViewById<TextView>(R.id.tv_set_bd).setTextColor(resources.getColor(R.color.black))
                findViewById<TextView>(R.id.tv_set_bd).setBackgroundResource(R.mipmap.buttonback)
                findViewById<TextView>(R.id.tv_set_hd).setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.tv_set_hd).setBackgroundResource(R.mipmap.buttontoi)
            }

            R.id.tv_playagain -> {
                finish()
            }
            R.id.tv_continuewatch -> {
                // Keeps onPause from stopping the stream and audio while this screen gives way to
                // WatchingActivity.
                isNeedStopVideo=false
                val intent = Intent(this, WatchingActivity::class.java)
                startActivity(intent)
                finish()
            }
            R.id.li_set_reconnect -> {
                val wifiSettings = Intent()
                // Opens the system Wi-Fi settings: the nested settings activity from API 11 on,
                // the older activity below that.
                if (Build.VERSION.SDK_INT >= 11) {

                    val pn = "com.android.settings"
                    val actName = "com.android.settings.Settings\$WifiSettingsActivity"
                    wifiSettings.setClassName(pn, actName)

                } else {

                    wifiSettings.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings")
                }

                startActivity(wifiSettings)
            }
        }
    }

    /**
     * Builds the popup that names the camera move while a ControlDeviceTask runs. control_item is
     * its label, and a touch outside the popup dismisses it.
     */
    private fun initControlDailog() {
        val view = LayoutInflater.from(this).inflate(R.layout.control_device_view, null)
        control_item = view.findViewById<TextView>(R.id.textView1_play)
        val window = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        controlWindow = window
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setOnDismissListener {
            controlWindow!!.dismiss()
        }
        window.setTouchInterceptor(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                controlWindow!!.dismiss()
                return@OnTouchListener false
            }
            false
        })
    }

    /**
     * Called at start and once more on the first handled frame, through setViewVisible.
     */
    private fun getCameraParams() {
        NativeCaller.PPPPGetSystemParams(strDID, 2)
    }

    private var x1 = 0f
    private var y1 = 0f
    private var x2 = 0f
    private var y2 = 0f
    private var isDown = false
    private var isSecondDown = false
    /**
     * Records where the first finger landed, resets on up, and passes every event to the gesture
     * detector, returning its result. onFling decides the actual move.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (!isDown) {
            x1 = event.x
            y1 = event.y
            isDown = true
        }
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                savedMatrix.set(matrix)
                start[event.x] = event.y
                mode = DRAG
                originalScale = getScale()
            }
            MotionEvent.ACTION_UP -> {
                if (Math.abs(x1 - x2) < 25) {
                    if (Math.abs(y1 - y2) < 25) {
                    }
                }
                x1 = 0f
                x2 = 0f
                y1 = 0f
                y2 = 0f
                isDown = false
            }
            MotionEvent.ACTION_POINTER_DOWN -> isSecondDown = true
        }
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Reads the x scale entry through getValue, which overwrites mMatrixValues on each call.
     */
    protected fun getScale(matrix: Matrix): Float {
        return getValue(matrix, Matrix.MSCALE_X)
    }

    protected fun getScale(): Float {
        return getScale(mSuppMatrix)
    }

    protected fun getValue(matrix: Matrix, whichValue: Int): Float {
        matrix.getValues(mMatrixValues)
        return mMatrixValues[whichValue]
    }

    override fun onDown(e: MotionEvent?): Boolean {
        Log.d("tag", "onDown")
        return false
    }

    /**
     * Moves the camera along the fling's dominant axis, but only when it travels more than MINLEN
     * pixels. Example: from (300, 200) to (150, 230) gives disX 150 and disY 30, a long horizontal
     * fling to the left, so type 6 runs. A fling to the right runs 4, upward 2 and downward 0. A
     * fling while a task is running is ignored.
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        var disX = 0f
        var disY = 0f

        val x1 = e1.x
        val x2 = e2.x
        val y1 = e1.y
        val y2 = e2.y

        if (x1 > x2) {
            disX = x1 - x2
        } else {
            disX = x2 - x1
        }

        if (y1 > y2) {
            disY = y1 - y2
        } else {
            disY = y2 - y1
        }

        //swipe horizontal?
        if (disX > disY) {
            //right and left
            if (x1 > x2 && disX > MINLEN) {
                if (!isControlDevice) {
                    ControlDeviceTask(6).execute()
                }
            } else if (x1 < x2 && disX > MINLEN) {
                if (!isControlDevice) {
                    ControlDeviceTask(4).execute()
                }
            }
            //Swipe vertical
        } else {
            if (y1 > y2 && disY > MINLEN) {
                if (!isControlDevice) {
                    ControlDeviceTask(2).execute()
                }
            } else if (y1 < y2 && disY > MINLEN) {
                if (!isControlDevice) {
                    ControlDeviceTask(0).execute()
                }
            }
        }
        return false
    }

    /**
     * Shows the direction popup, sends the PTZ code for type, waits one second, sends type + 1,
     * then hides the popup. The labels are 6 right, 4 left, 0 up and 2 down.
     */
    inner class ControlDeviceTask(val type: Int) : AsyncTask<Void, Void, Int>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // Raised on the main thread as the task starts, so a second fling queues no task; it
            // is cleared in onPostExecute.
            isControlDevice = true
            if (type == 6) {
                control_item!!.setText(R.string.right)
            } else if (type == 4) {
                control_item!!.setText(R.string.left)
            } else if (type == 0) {
                control_item!!.setText(R.string.up)
            } else if (type == 2) {
                control_item!!.setText(R.string.down)
            }
            // Dismissing and showing again puts a leftover popup back at the center of the video
            // view.
            if (controlWindow != null) {
                if (controlWindow!!.isShowing) {
                    controlWindow!!.dismiss()
                }
            }
            if (controlWindow != null) {
                if (!controlWindow!!.isShowing) {
                    controlWindow!!.showAtLocation(findViewById<View>(R.id.mysurfaceview1), Gravity.CENTER, 0, 0)
                }
            }
        }

        override fun onPostExecute(result: Int) {
            super.onPostExecute(result)
            isControlDevice = false
            if (controlWindow != null) {
                if (controlWindow!!.isShowing) {
                    controlWindow!!.dismiss()
                }
            }
        }

        /**
         * Runs on a worker thread, so the one-second sleep between the two codes does not block
         * the UI. A type other than 0, 2, 4 or 6 sends nothing.
         */
        override fun doInBackground(vararg params: Void): Int? {
            if (type == 6) {
                NativeCaller.PPPPPTZControl(
                    strDID, 6
                )
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                NativeCaller.PPPPPTZControl(
                    strDID, 7
                )
            } else if (type == 4) {
                NativeCaller.PPPPPTZControl(
                    strDID, 4
                )
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                NativeCaller.PPPPPTZControl(
                    strDID, 5
                )
            } else if (type == 0) {
                NativeCaller.PPPPPTZControl(
                    strDID, 0
                )
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                NativeCaller.PPPPPTZControl(
                    strDID, 1
                )
            } else if (type == 2) {
                NativeCaller.PPPPPTZControl(
                    strDID, 2
                )
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                NativeCaller.PPPPPTZControl(
                    strDID, 3
                )
            }
            return 0
        }
    }

    /**
     * Consumes the menu key. Back stops the frame pool and then lets the default handling finish
     * the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            framePool!!.exit()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Stops the match clock and the send loop, releases the network receiver, the frame pool and
     * the wait dialog, closes the socket, then posts PayEven with the "deviceId" extra so
     * subscribers refresh that device's status.
     */
    override fun onDestroy() {
        Params.IsNotDistory = false
        //销毁定时器
        time?.cancel()
        mHandlerUpdate1.removeMessages(0)
        unregisterReceiver(myNetReceiver)
        framePool?.exit()
        // Dismissed before the reference is dropped, so no dialog outlives the activity window.
        onDissmissDialog()
        if (mWaitDialog != null) {
            mWaitDialog = null
        }
        Params.IsFinish = false
        SocketUtils.close()
        EventBus.getDefault().post(PayEven("刷新状态", intent.getStringExtra("deviceId")))
        super.onDestroy()
    }

    /**
     * Stops the stream and audio unless the screen is leaving for WatchingActivity, and marks them
     * so onResume can restart both.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (isNeedStopVideo) {
                NativeCaller.StopPPPPLivestream(strDID)
                StopAudio()
                isStreamPaused = true
            }
            Log.i("Audio关闭流程", "onDestroy")
        } catch (e1: IOException) {
            e1.printStackTrace()
        }
        Log.i("Audio关闭流程", "onPause")
    }

    private var isStreamPaused = false

    /**
     * Starts again what onPause stopped: the live stream, and the sound unless it was muted.
     */
    override fun onResume() {
        super.onResume()
        // False on the first resume after onCreate, because init already started the stream and
        // audio.
        if (isStreamPaused) {
            isStreamPaused = false
            NativeCaller.StartPPPPLivestream(strDID, 10, 4)
            if (Voice_Tag == 0) {
                StartAudio()
            }
        }
    }

    private val LOG_TAG = "WatchingActivity"
    /**
     * Marker that callBackAudioData writes into each audio chunk header.
     */
    private val AUDIO_BUFFER_START_CODE = 0xff00ff
    /**
     * Gate between the video callback and mHandler. It is true once the last frame has been
     * handled, and frames that arrive while it is false are dropped.
     */
    private var bDisplayFinished = true
    /**
     * Shows a disconnect toast and finishes the screen when callBackMessageNotify posts what 1.
     */
    private val msgHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) { // 收到断开的消息
                Log.d("tag", "断线了")

                Toast.makeText(applicationContext, R.string.pppp_status_disconnect, Toast.LENGTH_SHORT)
                    .show()
                finish()
            }
        }
    }

    /**
     * Wraps each PCM chunk with its length and the start code and queues it. Chunks that arrive
     * while the player is stopped are dropped.
     */
    override fun callBackAudioData(pcm: ByteArray?, len: Int) {
        Log.d(LOG_TAG, "AudioData: len :+ $len")
        if (audioPlayer!!.isAudioPlaying) {
            val head = CustomBufferHead()
            val data = CustomBufferData()
            head.length = len
            head.startcode = AUDIO_BUFFER_START_CODE
            data.head = head
            data.data = pcm
            AudioBuffer!!.addData(data)
        }
    }

    /**
     * msgType 2 stores the stream codec. msgType 0 for this device with any other status posts
     * what 1 to msgHandler, which closes the screen. Other types and other devices are ignored,
     * and nothing is handled while bManualExit is set.
     */
    override fun callBackMessageNotify(did: String, msgType: Int, param: Int) {
        Log.d("tag", "MessageNotify did: $did msgType: $msgType param: $param")
        if (bManualExit) return
        when (msgType) {
            2 -> {
                nStreamCodecType = param
                return
            }
            0 -> {
                // Connecting (0), initialing (1) and online (2) keep the screen open.
                if (did == strDID && param != 0 && param != 1 && param != 2) {
                    val message = Message()
                    message.what = 1
                    msgHandler.sendMessage(message)
                }
                return
            }
        }
    }

    /**
     * Drops the frame if the previous one is still being handled. Otherwise it stores the buffer
     * and posts what 1 for H264, with width and height taken from the callback, or what 2 for
     * JPEG.
     */
    override fun callBackVideoData(videobuf: ByteArray, h264Data: Int, len: Int, width: Int, height: Int) {

        if (!bDisplayFinished) return
        bDisplayFinished = false // 取下一帧进行显示
        videodata = videobuf
        videoDataLen = len
        val msg = Message()
        if (h264Data == 1) {
            nVideoWidths = width
            nVideoHeights = height
            isH264 = true
            msg.what = 1
        } else {
            msg.what = 2
        }
        mHandler!!.sendMessage(msg)
    }

    /**
     * Creates mHandler while the activity object is being built on the main thread, so it is bound
     * to the main looper before any callback arrives.
     */
    init {
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == 1 || msg.what == 2) {
                    setViewVisible()
                }
                // The first frame of either type closes the wait dialog opened at start or by a
                // reconnect.
                if (!firstFrameShown) {
                    firstFrameShown = true
                    onDissmissDialog()
                }
                val w = windowManager.defaultDisplay.width
                val h = windowManager.defaultDisplay.height
                when (msg.what) {
                    1 -> {
                        // For H264, records the camera's current resolution in reslutionlist,
                        // unless this device already has an entry. In that case getReslution
                        // restores the flags from the entry instead.
                        if (reslutionlist.size == 0) {
                            if (nResolution == 0) {
                                ismax = true;ismiddle = false;ishigh = false;isp720 = false;isqvga1 = false;isvga1 = false
                                addReslution(stmax, ismax)
                            } else if (nResolution == 1) {
                                ismax = false;ismiddle = false;ishigh = true;isp720 = false;isqvga1 = false;isvga1 = false
                                addReslution(sthigh, ishigh)
                            } else if (nResolution == 2) {
                                ismax = false;ismiddle = true;ishigh = false;isp720 = false;isqvga1 = false;isvga1 = false
                                addReslution(stmiddle, ismiddle)
                            } else if (nResolution == 3) {
                                ismax = false;ismiddle = false;ishigh = false;isp720 = true;isqvga1 = false;isvga1 = false
                                addReslution(stp720, isp720)
                                nResolution = 3
                            } else if (nResolution == 4) {
                                ismax = false;ismiddle = false;ishigh = false;isp720 = false;isqvga1 = false;isvga1 = true
                                addReslution(stvga1, isvga1)
                            } else if (nResolution == 5) {
                                ismax = false;ismiddle = false;ishigh = false;isp720 = false;isqvga1 = true;isvga1 = false
                                addReslution(stqvga1, isqvga1)
                            }
                        } else {
                            if (reslutionlist.containsKey(strDID)) {
                                getReslution()
                            } else {
                                if (nResolution == 0) {
                                    ismax = true;ismiddle = false;ishigh = false;isp720 = false;isqvga1 = false;isvga1 = false
                                    addReslution(stmax, ismax)
                                } else if (nResolution == 1) {
                                    ismax = false;ismiddle = false;ishigh = true;isp720 = false;isqvga1 = false;isvga1 = false
                                    addReslution(sthigh, ishigh)
                                } else if (nResolution == 2) {
                                    ismax = false;ismiddle = true;ishigh = false;isp720 = false;isqvga1 = false;isvga1 = false
                                    addReslution(stmiddle, ismiddle)
                                } else if (nResolution == 3) {
                                    ismax = false;ismiddle = false;ishigh = false;isp720 = true;isqvga1 = false;isvga1 = false
                                    addReslution(stp720, isp720)
                                    nResolution = 3
                                } else if (nResolution == 4) {
                                    ismax = false;ismiddle = false;ishigh = false;isp720 = false;isqvga1 = false;isvga1 = true
                                    addReslution(stvga1, isvga1)
                                } else if (nResolution == 5) {
                                    ismax = false;ismiddle = false;ishigh = false;isp720 = false;isqvga1 = true;isvga1 = false
                                    addReslution(stqvga1, isqvga1)
                                }
                            }
                        }
                        // Portrait uses a full-width 4:3 box, so 1080 wide gives 810 tall.
                        // Landscape fills the screen.
                        if (resources
                                .configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                        ) {
                            val mParams1: RelativeLayout.LayoutParams
                            mParams1 = RelativeLayout.LayoutParams(w, w * 3 / 4)
                            val glView =
                                findViewById<GLSurfaceView>(R.id.mysurfaceview1)
                            glView.layoutParams = mParams1
                        } else if (resources
                                .configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                        ) {
                            val mParams1: RelativeLayout.LayoutParams
                            mParams1 = RelativeLayout.LayoutParams(w, h)
                            val glView =
                                findViewById<GLSurfaceView>(R.id.mysurfaceview1)
                            glView.layoutParams = mParams1
                        }
                        // Only H264 frames are passed to the frame pool for drawing.
                        framePool!!.pushBytes(videodata, videoDataLen, nVideoWidths, nVideoHeights)
                    }
                    2 -> {
                        // For JPEG, only nResolution 0 and 1 are recorded, as qvga and vga.
                        if (reslutionlist.size == 0) {
                            if (nResolution == 1) {
                                isvga = true;isqvga = false;addReslution(stvga, isvga)
                            } else if (nResolution == 0) {
                                isqvga = true;isvga = false;addReslution(stqvga, isqvga)
                            }
                        } else {
                            if (reslutionlist.containsKey(strDID)) {
                                getReslution()
                            } else {
                                if (nResolution == 1) {
                                    isvga = true;isqvga = false;addReslution(stvga, isvga)
                                } else if (nResolution == 0) {
                                    isqvga = true;isvga = false;addReslution(stqvga, isqvga)
                                }
                            }
                        }
                        // JPEG data is decoded only to learn its size. A failed decode reopens the
                        // gate and returns before setFbl.
                        val bitmap: Bitmap? = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen)
                        if (bitmap == null) {
                            bDisplayFinished = true
                            return
                        }
                        nVideoWidths = bitmap.getWidth()
                        nVideoHeights = bitmap.getHeight()
                        if (resources
                                .configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                        ) {
                        } else if (resources
                                .configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                        ) {
                        }
                    }
                }
                // Reopening the gate lets callBackVideoData accept the next frame.
                if (msg.what == 1 || msg.what == 2) {
                    bDisplayFinished = true
                }
                // Repaints the HD and SD buttons on every handled frame.
                setFbl()
            }
        }
    }

    /**
     * Only the resolution is kept. The frame handler maps it on the next frame.
     */
    override fun callBackCameraParamNotify(did: String?, resolution:
    Int, brightness: Int, contrast: Int, hue: Int, saturation: Int, flip: Int, mode: Int) {
        nResolution = resolution
    }

    /**
     * H264 data, user parameters and camera status need no handling on this screen.
     */
    override fun callBackH264Data(
        h264: ByteArray?, type: Int, size: Int
    ) {
    }

    override fun callBackUserParams(
        did: String?, user1: String?, pwd1: String?,
        user2: String?, pwd2: String?, user3: String?,
        pwd3: String?
    ) {
    }

    override fun CameraStatus(did: String?, status: Int) {
    }

    /**
     * One-shot: the first handled frame asks the camera for its parameters again.
     */
    private fun setViewVisible() {
        if (bProgress) {
            bProgress = false
            getCameraParams()
        }
    }

    /**
     * Paints HD as selected when ismax is true, and SD in every other case.
     */
    fun setFbl() {
        if (ismax) {
            findViewById<TextView>(R.id.tv_set_hd).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.tv_set_hd).setBackgroundResource(R.mipmap.buttonback)
            findViewById<TextView>(R.id.tv_set_bd).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.tv_set_bd).setBackgroundResource(R.mipmap.buttontoi)
        } else {
            findViewById<TextView>(R.id.tv_set_bd).setTextColor(resources.getColor(R.color.black))
            findViewById<TextView>(R.id.tv_set_bd).setBackgroundResource(R.mipmap.buttonback)
            findViewById<TextView>(R.id.tv_set_hd).setTextColor(resources.getColor(R.color.white))
            findViewById<TextView>(R.id.tv_set_hd).setBackgroundResource(R.mipmap.buttontoi)
        }
    }

    /**
     * Creates the cancelable wait dialog once and afterwards only shows it again. init_Data and
     * the network reconnect both use it.
     */
    fun onShowDialog() {
        if (mWaitDialog == null) {//if的作用防止等待dialog多次出现
            mWaitDialog = CustomProgress.setDialog(this, getString(R.string.wait), null)
            mWaitDialog!!.setCancelable(true)
            mWaitDialog!!.show()
        } else {
            if (!mWaitDialog!!.isShowing) {
                mWaitDialog!!.show()
            }
        }
    }

    /**
     * Safe to call when no dialog exists or it is already hidden.
     */
    fun onDissmissDialog() {
        if (mWaitDialog != null) {
            if (mWaitDialog!!.isShowing) {
                mWaitDialog!!.dismiss()
            }
        }
    }

    /**
     * Empties stale PCM before starting playback and the device's audio. It shares the activity
     * lock with StopAudio, so the two never run at the same time.
     */
    private fun StartAudio() {
        synchronized(this) {
            AudioBuffer!!.ClearAll()
            audioPlayer!!.AudioPlayStart()
            NativeCaller.PPPPStartAudio(strDID)
        }
    }

    /**
     * Used by the mute button and by onPause. Stops the player, empties the queue and stops the
     * device's audio under the same lock as StartAudio.
     */
    private fun StopAudio() {
        synchronized(this) {
            audioPlayer!!.AudioPlayStop()
            AudioBuffer!!.ClearAll()
            NativeCaller.PPPPStopAudio(strDID)
        }
    }

    /**
     * Maps a device id to a one-entry map from resolution name to selected flag. Only strDID's
     * entry is ever written here.
     */
    var reslutionlist = HashMap<String, Map<Any, Any>>()
    /**
     * Replaces strDID's entry with a new single-name map. Throws if strDID is null.
     */
    private fun addReslution(resolutionName: String, isSelected: Boolean) {
        if (reslutionlist.size != 0) {
            if (reslutionlist.containsKey(strDID)) {
                reslutionlist.remove(strDID)
            }
        }
        val reslutionmap = HashMap<Any, Any>()
        reslutionmap[resolutionName] = isSelected
        reslutionlist[strDID!!] = reslutionmap
    }

    //当打开同一个摄像机时，赋值为上次设置的值;不同一个摄像机时，分辨率由摄像机自己默认
    private fun getReslution() {
        if (reslutionlist.containsKey(strDID)) {//Returns true if this map
            val map: Map<Any, Any>? = reslutionlist[strDID]
            if (map!!.containsKey("qvga")) {
                isqvga = true
            } else if (map.containsKey("vga")) {
                isvga = true
            } else if (map.containsKey("qvga1")) {
                isqvga1 = true
            } else if (map.containsKey("vga1")) {
                isvga1 = true
            } else if (map.containsKey("p720")) {
                isp720 = true
            } else if (map.containsKey("high")) {
                ishigh = true
            } else if (map.containsKey("middle")) {
                ismiddle = true
            } else if (map.containsKey("max")) {
                ismax = true
            }
        }
        Log.i("FightingActivity==", "getReslution=ismax" + ismax)
    }

    //设置分辨率
    protected fun setResolution(resolution: Int) {
        Log.d("tag", "setResolution resolution:$resolution")
        NativeCaller.PPPPCameraControl(strDID, 16, resolution)
    }

    /**
     * 65535 marks that no option was chosen; done turns it into 1.
     */
    private var option = 65535

    private val CameraType = 1
    private var STR_DID = "did"
    private val STR_MSG_PARAM = "msgparam"
    /**
     * Whenever the device rotates away from the creation orientation, pins the screen back to it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        if (newConfig.orientation != miOriention) {
            setRequestedOrientation(if (miOriention == Configuration.ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Arms a one-count latch for the wait dialog, then reconnects the camera.
     */
    fun reConnectVideo() {
        getDismissTime(1)
        done()
    }

    /**
     * Registers this activity for client callbacks again and reinitialises the native layer. After
     * 100 ms on a worker thread, it starts either a VUID session or a PPPP one. A VUID result of
     * -2 is posted to PPPPMsgHandler as what 7, which clears tag.
     */
    private fun done() {
        val intent = Intent()
        if (option == 65535) {
            option = 1
        }
        intent.putExtra("camera_option", option)
        intent.putExtra("cameraid", strDID)
        intent.putExtra("camera_user", SystemValue.deviceName)
        intent.putExtra("camera_pwd", SystemValue.devicePass)
        intent.putExtra("camera_type", CameraType)
        BridgeService.setIpcamClientInterface(this)
        NativeCaller.Init()
        Thread {
            try {
                Thread.sleep(100)
                if (VuidUtils.isVuid(SystemValue.deviceId)) {
                    val vuidStatus = NativeCaller.StartVUID(
                        "0",
                        SystemValue.devicePass, 1, "", "", 0, SystemValue.deviceId, 0
                    )
                    Log.e("vst", "vuidStatus$vuidStatus")
                    if (vuidStatus == -2) {
                        val bd = Bundle()
                        val msgNotify = PPPPMsgHandler.obtainMessage()
                        msgNotify.what = 7
                        bd.putInt(STR_MSG_PARAM, -2)
                        bd.putString(STR_DID, SystemValue.deviceId)
                        msgNotify.data = bd
                        PPPPMsgHandler.sendMessage(msgNotify)
                    }
                } else {
                    startCameraPPPP()
                }
            } catch (e: Exception) {
            }
        }.start()
    }

    /**
     * Picks the extra StartPPPPExt arguments by the lower-cased prefix of the device id. Two
     * prefixes share one branch, and an id that matches no prefix goes to the last call.
     */
    private fun startCameraPPPP() {
        try {
            Thread.sleep(100)
        } catch (e: Exception) {
        }
        val did = SystemValue.deviceId.toLowerCase()
        if (did.startsWith("vsta")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue.devicePass, 1, "",
                "EFGFFBBOKAIEGHJAEDHJFEEOHMNGDCNJCDFKAKHLEBJHKEKMCAFCDLLLHAOCJPPMBHMNOMCJKGJEBGGHJHIOMFBDNPKNFEGCEGCBGCALMFOHBCGMFK",
                0
            )
        } else if (did.startsWith("vstd")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue.devicePass, 1, "",
                "HZLXSXIALKHYEIEJHUASLMHWEESUEKAUIHPHSWAOSTEMENSQPDLRLNPAPEPGEPERIBLQLKHXELEHHULOEGIAEEHYEIEK-\$\$",
                1
            )
        } else if (did.startsWith("vstf")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue.devicePass, 1, "",
                "HZLXEJIALKHYATPCHULNSVLMEELSHWIHPFIBAOHXIDICSQEHENEKPAARSTELERPDLNEPLKEILPHUHXHZEJEEEHEGEM-\$\$",
                1
            )
        } else if (did.startsWith("vste")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue
                    .devicePass, 1, "",
                "EEGDFHBAKKIOGNJHEGHMFEEDGLNOHJMPHAFPBEDLADILKEKPDLBDDNPOHKKCIFKJBNNNKLCPPPNDBFDL",
                0
            )
        } else if (did.startsWith("pisr")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue.devicePass, 1, "",
                "EFGFFBBOKAIEGHJAEDHJFEEOHMNGDCNJCDFKAKHLEBJHKEKMCAFCDLLLHAOCJPPMBHMNOMCJKGJEBGGHJHIOMFBDNPKNFEGCEGCBGCALMFOHBCGMFK",
                0
            )
        } else if (did.startsWith("vstg")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue.devicePass, 1, "",
                "EEGDFHBOKCIGGFJPECHIFNEBGJNLHOMIHEFJBADPAGJELNKJDKANCBPJGHLAIALAADMDKPDGOENEBECCIK:vstarcam2018",
                0
            )
        } else if (did.startsWith("vsth")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue.devicePass, 1, "",
                "EEGDFHBLKGJIGEJLEKGOFMEDHAMHHJNAGGFABMCOBGJOLHLJDFAFCPPHGILKIKLMANNHKEDKOINIBNCPJOMK:vstarcam2018",
                0
            )
        } else if (did.startsWith("vstb") || did.startsWith("vstc")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue.devicePass, 1, "",
                "ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL",
                0
            )
        } else if (did.startsWith("vstj")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue.devicePass, 1, "",
                "EEGDFHBLKGJIGEJNEOHEFBEIGANCHHMBHIFEAHDEAMJCKCKJDJAFDDPPHLKJIHLMBENHKDCHPHNJBODA:vstarcam2019",
                0
            )
        } else if (did.startsWith("vstk")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue.devicePass, 1, "",
                "EBGDEJBJKGJFGJJBEFHPFCEKHGNMHNNMHMFFBICPAJJNLDLLDHACCNONGLLPJGLKANMJLDDHODMEBOCIJEMA:vstarcam2019",
                0
            )
        } else if (did.startsWith("vstm")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue.devicePass, 1,
                "",
                "EBGEEOBOKHJNHGJGEAGAEPEPHDMGHINBGIECBBCBBJIKLKLCCDBBCFODHLKLJJKPBOMELECKPNMNAICEJCNNJH:vstarcam2019",
                0
            )
        } else if (did.startsWith("vstn")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue.devicePass, 1, "",
                "EEGDFHBBKBIFGAIAFGHDFLFJGJNIGEMOHFFPAMDMAAIIKBKNCDBDDMOGHLKCJCKFBFMPLMCBPEMG:vstarcam2019",
                0
            )
        } else if (did.startsWith("vstl")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue.devicePass, 1, "",
                "EEGDFHBLKGJIGEJIEIGNFPEEHGNMHPNBGOFIBECEBLJDLMLGDKAPCNPFGOLLJFLJAOMKLBDFOGMAAFCJJPNFJP:vstarcam2019",
                0
            )
        } else if (did.startsWith("vstp")) {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue.devicePass, 1, "",
                "EEGDFHBLKGJIGEJLEIGJFLENHLNBHCNMGAFGBNCOAIJMLKKODNALCCPKGBLHJLLHAHMBKNDFOGNGBDCIJFMB:vstarcam2019",
                0
            )
        } else {
            NativeCaller.StartPPPPExt(
                SystemValue.deviceId, SystemValue.deviceName,
                SystemValue
                    .devicePass, 1, "", "", 0
            )
        }
    }

    /**
     * Only logs the snapshot length.
     */
    override fun BSSnapshotNotify(did: String?, bImage: ByteArray?, len: Int) {
        Log.i("ip==", "BSSnapshotNotify---len" + len)
    }

    /**
     * Passes each status callback to PPPPMsgHandler, with the type as what. For type 0 it also
     * broadcasts the status as the ifdrop extra of the drop intent.
     */
    override fun BSMsgNotifyData(did: String?, type: Int, param: Int) {
        Log.d("ip==", "type:$type param:$param")
        val bd = Bundle()
        val msgNotify = PPPPMsgHandler.obtainMessage()
        msgNotify.what = type
        bd.putInt(STR_MSG_PARAM, param)
        bd.putString(STR_DID, did)
        msgNotify.data = bd
        PPPPMsgHandler.sendMessage(msgNotify)
        if (type == 0) {
            intentbrod!!.putExtra("ifdrop", param)
            sendBroadcast(intentbrod)
        }
    }


    /**
     * Weapon slider: only the stops 0, 33, 66 and 100 change weaponSpeed, to 445, 700, 1000 and
     * 1300. Any other position keeps the last value.
     */
    fun setSeekBar() {
        findViewById<IndicatorSeekBar>(R.id.seekbar).setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                if (seekParams.progress.equals(0)) {
                    weaponSpeed = 445
                } else if (seekParams.progress.equals(33)) {
                    weaponSpeed = 700
                } else if (seekParams.progress.equals(66)) {
                    weaponSpeed = 1000
                } else if (seekParams.progress.equals(100)) {
                    weaponSpeed = 1300
                }
                Log.i("SeekbarPoi==", "poi=" + seekParams.progress.toString() + "weaponSpeed=" + weaponSpeed)
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {

            }
        })

        // Sensitivity slider: 0 to 33 gives gear 1, 34 to 66 gear 2 because the first range is
        // tested first, and anything higher gear 3. getSpeed uses it on the next joystick move.
        findViewById<IndicatorSeekBar>(R.id.seekbarset).setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                Log.i("SeekbarPoi==", seekParams.progress.toString())
                if (seekParams.progress in 0..33) {
                    sensitivityGears = 1
                } else if (seekParams.progress in 1..66) {
                    sensitivityGears = 2
                } else {
                    sensitivityGears = 3
                }
                Log.i("SeekbarPoi==", "poi=" + seekParams.progress.toString() + "sensitivityGears=" + sensitivityGears)
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {

            }
        })


    }

    /**
     * POSTs the device id from the launch intent and a status string to the refresh endpoint, and
     * passes the result to FightingStatusUpdateListener. onFinish sends status "0" with no dialog.
     */
    fun refreshDeviceData(showDlg: Boolean, status: String) {
        val request = NoHttp.createStringRequest(BaseHttpIP.RefreshDevice, BaseHttpIP.POST)
        request.add("deviceId", intent.getStringExtra("deviceId"))
        request.add("status", status)

        CallServer.getRequestInstance().add(
            this,
            0,
            request,
            FightingStatusUpdateListener(this, status, this, request, true, CommonM::class.java), true, showDlg
        )
    }

    /**
     * The remaining gesture callbacks do nothing. Those that return a value return false, so the
     * detector reports them as not handled.
     */
    override fun onLongPress(e: MotionEvent?) {
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return false
    }
}
