/*
 * Shows a live stream from the camera whose id and name are read from SystemValue, plays its
 * audio, and turns fling gestures on the video surface into timed pan/tilt commands. onCreate
 * registers the activity as the BridgeService play interface before init starts the native stream,
 * asks for camera parameters and builds the GL renderer, frame pool and audio player. Native
 * callbacks then feed it: video frames pass through mHandler, gated by bDisplayFinished so only
 * one frame is pending at a time; audio is queued into the shared CustomBuffer; status messages
 * may close the screen. onDestroy stops the stream, audio and frame pool before the activity goes
 * away.
 */
package com.draletro.robotproject.activity

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.drawable.ColorDrawable
import android.opengl.GLSurfaceView
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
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
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.draletro.robotproject.R
import com.draletro.robotproject.ipcamera.AudioPlayer
import com.draletro.robotproject.ipcamera.BridgeService
import com.draletro.robotproject.ipcamera.CustomBuffer
import com.draletro.robotproject.ipcamera.CustomBufferData
import com.draletro.robotproject.ipcamera.CustomBufferHead
import com.draletro.robotproject.ipcamera.MyRender
import com.draletro.robotproject.ipcamera.SystemValue
import com.draletro.robotproject.ipcamera.VideoFramePool
import com.draletro.robotproject.utils.ScreenUtils
import com.draletro.robotproject.views.CustomProgress

import kotlinx.android.synthetic.main.activity_watching.*

import vstc2.nativecaller.NativeCaller

/**
 * Implements the click, touch and gesture listeners and BridgeService.PlayInterface, so one object
 * receives both user input and the device's parameter, message, video and audio callbacks.
 */
class WatchingActivity : AppCompatActivity(), View.OnClickListener, View.OnTouchListener,
        GestureDetector.OnGestureListener, BridgeService.PlayInterface {

    /**
     * Device id taken from SystemValue in onCreate, passed to every NativeCaller call and compared
     * with the did of status callbacks.
     */
    private var strDID: String? = null
    private var strName: String? = null
    /**
     * Set by the first frame message so the wait dialog is dismissed only once.
     */
    private var firstFrameShown = false
    private var mWaitDialog: CustomProgress? = null
    private var controlWindow: PopupWindow? = null
    /**
     * Frame handed from callBackVideoData to mHandler; it is replaced only while bDisplayFinished
     * is true, so a pending frame is not overwritten before the handler reads it.
     */
    private var videodata: ByteArray? = null
    private var videoDataLen: Int = 0
    /**
     * Queue shared between callBackAudioData, which appends, and the AudioPlayer that was given it
     * at construction.
     */
    private var AudioBuffer: CustomBuffer? = null
    private var audioPlayer: AudioPlayer? = null
    private var nStreamCodecType: Int = 0
    private var control_item: TextView? = null
    private var framePool: VideoFramePool? = null
    private var myRender: MyRender? = null
    var nVideoWidths: Int = 0
    var nVideoHeights: Int = 0
    /**
     * While true, callBackMessageNotify returns before handling any message.
     */
    private var bManualExit = false
    /**
     * Lets setViewVisible request camera parameters again only on the first frame message.
     */
    private var bProgress = true
    /**
     * True while a ControlDeviceTask runs; onFling starts no new task while it is set.
     */
    var isControlDevice = false
    var isH264 = false
    var isJpeg = false

    var reslutionlist: Map<String, Map<Any, Any>> = HashMap()

    private var nResolution: Int = 0
    private val LOG_TAG = "WatchingActivity"
    private val AUDIO_BUFFER_START_CODE = 0xff00ff

    /**
     * Gate between the video callback and mHandler: cleared when a frame is accepted and set again
     * once the handler is done, so frames arriving in between are dropped instead of queued.
     */
    private var bDisplayFinished = true

    /**
     * The fullscreen flag and no-title request come before setContentView because a window feature
     * must be requested before content is added; the device id is read before init, which passes
     * it to the native calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.
        LayoutParams.FLAG_FULLSCREEN)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_watching)

        strName = SystemValue.deviceName
        strDID = SystemValue.deviceId

        BridgeService.setPlayInterface(this)

        init()

        init_Listener()

        onShowDialog()

        Log.i("Audio关闭流程","WatchingActivity==onCreate")
    }


    @SuppressLint("ClickableViewAccessibility", "WrongConstant")
    fun init() {
        // Integer division on the screen width: on a 1080-pixel-wide screen the third argument is
        // 90 for the top bar and 49 for the bottom bar.
        ScreenUtils.setWidth(re_watchtop, ScreenUtils.getWidth(this),
                ScreenUtils.getWidth(this) / 12)
        ScreenUtils.setWidth(re_watchbottom, ScreenUtils.getWidth(this),
                ScreenUtils.getWidth(this) / 22)

        mysurfaceview.setOnTouchListener(this)
        // Being long-clickable makes the view's own touch handling claim ACTION_DOWN even though
        // onTouch returns false there, so the later events GestureDetector needs in order to
        // report a fling keep arriving.
        mysurfaceview.setLongClickable(true)

        // Frames from this stream reach callBackVideoData; the frame pool is only used from
        // mHandler.
        NativeCaller.StartPPPPLivestream(strDID, 10, 1)

        getCameraParams()
        /*  前后左右控制窗口    */
        initControlDailog()
        myRender = MyRender(mysurfaceview)
        framePool = VideoFramePool(mysurfaceview, myRender)

        //设置视频刷新帧率
        framePool!!.setFrameRate(15)

        framePool!!.start()

        mysurfaceview.setRenderer(myRender)

        // The buffer must exist before AudioPlayer, which takes it; StartAudio then clears it and
        // starts playback.
        AudioBuffer = CustomBuffer()

        audioPlayer = AudioPlayer(AudioBuffer!!)

        StartAudio()
    }

    fun init_Listener() {
        imv_watch_back!!.setOnClickListener(this)
    }

    /**
     * Builds the popup that ControlDeviceTask shows during a move, with control_item as the text
     * it sets to the direction. The touch interceptor closes the popup on a touch outside it and
     * returns false, so the event is still handled normally.
     */
    private fun initControlDailog() {
        val view = LayoutInflater.from(this).inflate(
                R.layout.control_device_view, null)
        control_item = view.findViewById<TextView>(R.id.textView1_play)
        controlWindow = PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        controlWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        controlWindow!!.setOnDismissListener {
            controlWindow!!.dismiss()
        }
        controlWindow!!.setTouchInterceptor(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                controlWindow!!.dismiss()
            }
            false
        })
    }

    /* 获取摄像机参数 */
    private fun getCameraParams() {
        NativeCaller.PPPPGetSystemParams(strDID, 2)
    }

    override fun callBackCameraParamNotify(did: String?, resolution: Int, brightness: Int,
                                           contrast: Int, hue: Int, saturation: Int, flip: Int, mode: Int) {

    }

    private val NONE = 0
    private val DRAG = 1

    private var x1 = 0f
    private var x2 = 0f
    private var y1 = 0f
    private var y2 = 0f
    private var isDown = false
    private var isSecondDown = false

    private val matrix = Matrix()
    private val savedMatrix = Matrix()
    private val start = PointF()
    private var mode = NONE

    /**
     * Starts as the identity matrix, so scale reads MSCALE_X = 1 unless the matrix is changed.
     */
    protected var mSuppMatrix: Matrix = Matrix()

    var originalScale: Float = 0f

    /**
     * Records the first coordinates of a gesture only once, using isDown. Every event is then
     * passed to gestureDetector, whose return value becomes the result, so flings are detected
     * there.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {

        if (!isDown) {
            x1 = event.x
            y1 = event.y
            isDown = true
        }

        // Masking removes the pointer-index bits, so ACTION_POINTER_DOWN from a second finger is
        // matched.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                savedMatrix.set(matrix)

                start.set(event.x, event.y)

                mode = DRAG

                originalScale = scale
            }

            MotionEvent.ACTION_UP -> {
                val offsetX = Math.abs(x1 - x2)
                val offsetY = Math.abs(y1 - y2)
                if (offsetX < 25) {
                }

                // Clearing the points and isDown lets the next gesture record a new start point.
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


    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.imv_watch_back -> finish()

            else -> {

            }
        }
    }

    private fun setViewVisible() {
        if (bProgress) {
            bProgress = false
            getCameraParams()
        }
    }

    protected fun getScale(matrix: Matrix): Float {
        return getValue(matrix, Matrix.MSCALE_X)
    }

    protected val scale: Float
        get() = getScale(mSuppMatrix)

    /**
     * Copies all nine matrix entries into one reused array and returns the requested one.
     */
    protected fun getValue(matrix: Matrix, whichValue: Int): Float {
        matrix.getValues(mMatrixValues)
        return mMatrixValues[whichValue]
    }

    /**
     * Though declared after getValue, this property is initialised during construction, before any
     * touch event can call getValue.
     */
    private val mMatrixValues = FloatArray(9)


    override fun onDown(e: MotionEvent?): Boolean {

        Log.d("tag", "onDown")
        return false
    }

    /**
     * The larger of the horizontal and vertical distances between the down and up events picks the
     * axis, and that distance must exceed MINLEN. Example: e1 (300,200), e2 (150,230) gives lenx
     * 150 > leny 30, x > x2 and 150 > 80, so ControlDeviceTask(6) runs; with e2 (260,230) lenx is
     * 40 and nothing is sent. On the vertical axis, y > y2 sends type 2 and y < y2 sends type 0.
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

        val x = e1.x
        val x2 = e2.x
        val y = e1.y
        val y2 = e2.y
        val lenx = if (x > x2) x - x2 else x2 - x
        val leny = if (y > y2) y - y2 else y2 - y
        if (lenx > leny) { // 左右滑动
            if (x > x2 && lenx > MINLEN) {
                if (!isControlDevice) {
                    ControlDeviceTask(6).execute() // 右转
                }
            } else if (x < x2 && lenx > MINLEN) {
                if (!isControlDevice) {
                    ControlDeviceTask(4).execute() // 左转
                }
            }
        } else { // 上下滑动
            if (y > y2 && leny > MINLEN) {
                if (!isControlDevice) {
                    ControlDeviceTask(2).execute()
                }
            } else if (y < y2 && leny > MINLEN) {
                if (!isControlDevice) {
                    ControlDeviceTask(0).execute()
                }
            }
        }
        return false
    }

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

    private val MINLEN = 80

    /**
     * The activity is its own gesture listener; onTouch feeds it every touch event on the surface.
     */
    private val gestureDetector = GestureDetector(this)

    /**
     * The menu key is consumed by returning true; back first exits the frame pool, then super
     * handles the key as usual.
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
     * Stops the native stream, then audio, then the frame pool, and closes the dialog before
     * super.onDestroy.
     */
    override fun onDestroy() {

        NativeCaller.StopPPPPLivestream(strDID)
        StopAudio()
        framePool?.exit()
        onDissmissDialog()

        super.onDestroy()
    }

    /**
     * A status change is not handled here but posted as what = 1 to msgHandler, which shows the
     * toast and finishes. Example: matching did with param 3 closes the screen; param 2 returns.
     */
    override fun callBackMessageNotify(did: String, msgType: Int, param: Int) {

        Log.d("tag", "MessageNotify did: $did msgType: $msgType param: $param")

        if (bManualExit) return

        // msgType 2 only stores the codec type. msgType 0 is a connection status change for the
        // watched device; the activity closes for any status but connecting (0), initialing (1)
        // and online (2).
        if (msgType == 2) {
            nStreamCodecType = param

        } else if (msgType == 0) {

            // PPPP Status
            if (did != strDID || param == 0 || param == 1 || param == 2) return

            val msg = Message()
            msg.what = 1
            msgHandler.sendMessage(msg)
        }
    }

    /**
     * Handler() binds to the looper of the thread that builds the activity, so the toast and
     * finish run there.
     */
    private val msgHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                Log.d("tag", "断线了")
                Toast.makeText(applicationContext,
                        R.string.pppp_status_disconnect, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * The do/while(false) exists only so break can skip the rest. An H.264 frame (h264Data == 1)
     * brings its own width and height and becomes what = 1; any other frame becomes what = 2 and
     * gets its size from decoding.
     */
    override fun callBackVideoData(videobuf: ByteArray, h264Data: Int, len: Int,
                                   width: Int, height: Int) {
        do {

            if (!bDisplayFinished)
                break

            bDisplayFinished = false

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
            mHandler.sendMessage(msg)

        } while (false)

    }

    /**
     * Shown-once work (parameter request, dialog dismissal) runs first, then the frame is handled
     * by type. In portrait an H.264 frame resizes the surface to width by width*3/4, such as 1080
     * by 810; in landscape it fills the display. The frame is then pushed to the frame pool with
     * the stored size.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {


            if (msg.what == 1 || msg.what == 2) {
                setViewVisible()
            }

            if (!firstFrameShown) {
                firstFrameShown = true
                onDissmissDialog()

            }

            val width = windowManager.defaultDisplay.width
            val height = windowManager.defaultDisplay.height

            when (msg.what) {

                1 -> {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

                        val lp = RelativeLayout.LayoutParams(
                                width, width * 3 / 4)

                        findViewById<GLSurfaceView>(R.id.mysurfaceview).layoutParams = lp
                    } else if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        val lp = RelativeLayout.LayoutParams(
                                width, height)
                        findViewById<GLSurfaceView>(R.id.mysurfaceview).layoutParams = lp
                    }


                    framePool!!.pushBytes(videodata, videoDataLen, nVideoWidths, nVideoHeights)
                }


                2 -> {
                    // If decoding fails, the gate is reopened before returning; otherwise it would
                    // stay closed and every later frame would be dropped.
                    val bm = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen) ?: run {
                        bDisplayFinished = true
                        return
                    }
                    nVideoWidths = bm.width
                    nVideoHeights = bm.height

                    if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                        resources.configuration.orientation
                    }

                }
            }

            // Reopens the gate so callBackVideoData accepts the next frame.
            if (msg.what == 1 || msg.what == 2) {
                bDisplayFinished = true
            }
        }
    }


    /**
     * Creates the cancelable dialog once and reuses it, showing it again only if it is hidden.
     */
    fun onShowDialog() {

        if (mWaitDialog == null) {
            mWaitDialog = CustomProgress.setDialog(this,
                    getString(R.string.wait), null)
            mWaitDialog!!.setCancelable(true)
            mWaitDialog!!.show()
        } else if (!mWaitDialog!!.isShowing) {
            mWaitDialog!!.show()
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden; called on the first frame
     * and from onDestroy.
     */
    fun onDissmissDialog() {
        if (mWaitDialog != null) {
            if (mWaitDialog!!.isShowing) {
                mWaitDialog!!.dismiss()
            }
        }

    }

    override fun callBackH264Data(h264: ByteArray?, type: Int, size: Int) {

    }

    /**
     * Audio that arrives while the player is not playing is dropped. Otherwise each chunk is
     * wrapped with a head holding its length and the start code and appended for AudioPlayer to
     * consume.
     */
    override fun callBackAudioData(pcm: ByteArray?, len: Int) {

        Log.d(LOG_TAG, "AudioData: len :+ $len")

        if (!audioPlayer!!.isAudioPlaying)
            return

        val head = CustomBufferHead()
        val data = CustomBufferData()
        head.length = len
        head.startcode = AUDIO_BUFFER_START_CODE
        data.head = head
        data.data = pcm

        AudioBuffer!!.addData(data)
    }

    /**
     * Each known type sends its command, sleeps 1000 ms on the background thread and then sends
     * the next code: 6 then 7, 4 then 5, 0 then 1, 2 then 3. Any other type sends nothing and
     * still returns 0.
     */
    inner class ControlDeviceTask(private val type: Int) : AsyncTask<Void, Void, Int>() {

        override fun doInBackground(vararg params: Void): Int? {
            do {
                if (type == 6) {
                    NativeCaller.PPPPPTZControl(strDID, 6)
                    try {
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    NativeCaller.PPPPPTZControl(strDID, 7)
                } else if (type == 4) {
                    NativeCaller.PPPPPTZControl(strDID, 4)
                    try {
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    NativeCaller.PPPPPTZControl(strDID, 5)
                } else if (type == 0) {
                    NativeCaller.PPPPPTZControl(strDID, 0)
                    try {
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    NativeCaller.PPPPPTZControl(strDID, 1)
                } else if (type == 2) {
                    NativeCaller.PPPPPTZControl(strDID, 2)
                    try {
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    NativeCaller.PPPPPTZControl(strDID, 3)
                }
            } while (false)
            return 0
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // The flag is set here, on the main thread as the task starts, and cleared in
            // onPostExecute, so it covers the whole one-second move and a second fling queues none.
            isControlDevice = true

            // Sets the popup text for the direction, then hides the popup if it is showing and
            // shows it again centred on the video surface.
            do {
                if (type == 6) {
                    control_item!!.setText(R.string.right)
                } else if (type == 4) {
                    control_item!!.setText(R.string.left)
                } else if (type == 0) {
                    control_item!!.setText(R.string.up)
                } else if (type == 2) {
                    control_item!!.setText(R.string.down)
                }

                if (controlWindow != null && controlWindow!!.isShowing) {
                    controlWindow!!.dismiss()
                }
                if (controlWindow != null && !controlWindow!!.isShowing) {
                    controlWindow!!.showAtLocation(findViewById<View>(R.id.mysurfaceview),
                            Gravity.CENTER, 0, 0)
                }
            } while (false)

        }

        /**
         * Runs after the second command, clearing the flag so onFling accepts a new move, and
         * hides the popup.
         */
        override fun onPostExecute(result: Int) {
            super.onPostExecute(result)
            isControlDevice = false
            do {
                if (controlWindow != null && controlWindow!!.isShowing) {
                    controlWindow!!.dismiss()
                }
            } while (false)
        }
    }

    /**
     * Synchronised with StopAudio so a start and a stop sequence cannot interleave. The buffer is
     * cleared and the player started before the native audio is requested.
     */
    private fun StartAudio() {
        synchronized(this) {
            AudioBuffer!!.ClearAll()

            audioPlayer!!.AudioPlayStart()

            NativeCaller.PPPPStartAudio(strDID)

        }

    }
    /**
     * Stops the player first, so callBackAudioData starts dropping chunks, then empties the buffer
     * and stops the native audio.
     */
    private fun StopAudio() {
        synchronized(this) {
            audioPlayer!!.AudioPlayStop()
            AudioBuffer!!.ClearAll()
            NativeCaller.PPPPStopAudio(strDID)
        }
    }


}
