/*
 * Shows the device list screen and drives a peer-to-peer camera connection through NativeCaller
 * and BridgeService. onCreate sets up the window, registers with EventBus, starts BridgeService,
 * initializes the native library on a background thread, and loads the first page of devices over
 * NoHttp. done() copies the credential fields into SystemValue and starts a connection on a worker
 * thread. Native status callbacks arrive in BSMsgNotifyData, which repackages them as Messages for
 * PPPPMsgHandler. The handler updates tag, dismisses the wait dialog, shows toasts and, once
 * online, opens WatchingNewActivity or FightingActivity if the matching click flag is set;
 * onDestroy frees the native library and stops the service.
 */
package com.draletro.robotproject

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.draletro.robotproject.activity.FightingActivity
import com.draletro.robotproject.activity.WatchingNewActivity
import com.draletro.robotproject.event.PayEven
import com.draletro.robotproject.ipcamera.BridgeService
import com.draletro.robotproject.ipcamera.MySharedPreferenceUtil
import com.draletro.robotproject.ipcamera.SystemValue
import com.draletro.robotproject.ipcamera.VuidUtils
import com.draletro.robotproject.model.CommonM
import com.draletro.robotproject.model.DeviceM
import com.draletro.robotproject.nohttp.BaseHttpIP
import com.draletro.robotproject.nohttp.CallServer
import com.draletro.robotproject.utils.LoadUtils
import com.draletro.robotproject.utils.NotchScreenUtils
import com.draletro.robotproject.utils.ScreenUtils
import com.draletro.robotproject.utils.SocketUtils
import com.draletro.robotproject.utils.SystemBarTintManager
import com.draletro.robotproject.utils.ToastUtils
import com.draletro.robotproject.utils.ToolUtils
import com.draletro.robotproject.views.CustomProgress
import com.yolanda.nohttp.NoHttp

import java.util.ArrayList

import net.idik.lib.slimadapter.SlimAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import vstc2.nativecaller.NativeCaller

class MainActivity : AppCompatActivity(), View.OnClickListener, BridgeService.AddCameraInterface, BridgeService.IpcamClientInterface, BridgeService.CallBackMessageInterface {

    @JvmField
    var tag: Int = 0
    /**
     * Credentials read by done(), which refuses to continue on an empty device id or user and then
     * copies all three into SystemValue for the native calls.
     */
    var strUser = "admin"
    var strPwd = "88888888"
    var strDID = "VSTG-342954-RCJGU"
    /**
     * done() treats 0xFFFF (65535) as unset and replaces it with 1 before putting it in the
     * camera_option extra.
     */
    private var option = 0xFFFF

    private val CameraType = 1
    /**
     * Bundle keys shared by done(), BSMsgNotifyData and PPPPMsgHandler. If one side renames a key,
     * the handler reads a null did, and a missing param reads as 0, which the handler takes as
     * "connecting".
     */
    internal var STR_DID = "did"
    private val STR_MSG_PARAM = "msgparam"
    var Tag = "MainActivityTag"
    var deviceIp = ""
    /**
     * The Kotlin getter is emitted under the JVM name getDeviceId_2, so Java callers must use that
     * name.
     */
    @get:JvmName("getDeviceId_2")
    var deviceId = ""

    private var intentbrod: Intent? = null
    /**
     * One-shot launch flags read in the handler's online branches. Each flag is cleared before its
     * activity starts, so a later online status does not open the screen a second time.
     */
    var isWatchClickConnecting = false
    var isFightClickConnecting = false
    private var mWaitDialog: CustomProgress? = null
    var mAdapter: SlimAdapter? = null
    var list_Data = ArrayList<DeviceM.DataBean.ListBean>()
    var liveAddress = ""

    /**
     * A Handler built without a Looper binds to the thread that creates it, which is the main
     * thread for an activity field. Status that arrives from native callbacks is therefore moved
     * onto the UI thread before any dialog, toast or startActivity call runs.
     */
    private val PPPPMsgHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val bd = msg.data
            // getInt returns 0 when the key is absent, which the switch below would treat as
            // "connecting".
            val msgParam = bd.getInt(STR_MSG_PARAM)

            Log.i("aaa", "====" + msg.what + "--msgParam:" + msgParam)


            val did = bd.getString(STR_DID)

            // msg.what 0 and 7 use the same status values in msgParam. The what == 7 branch also
            // accepts -2, which done() posts itself, and it adds a toast when the device comes
            // online. Any other what value skips this switch and the block after it.
            when (msg.what) {
                0 -> when (msgParam) {
                    0 -> {
                        Log.i(Tag, "1-PPPP_STATUS_CONNECTING")
                        tag = 2
                    }
                    1 -> {
                        Log.i(Tag, "1-PPPP_STATUS_INITIALING")
                        tag = 2
                    }
                    2 -> {
                        Log.i(Tag, "1-PPPP_STATUS_ON_LINE")
                        onDissmissDialog()
                        // Queries device status with SystemValue.devicePass, which done() set,
                        // sent as both loginpas and pwd.
                        NativeCaller.TransferMessage(did, "get_status.cgi?" + "loginuse=admin&loginpas=" + SystemValue.devicePass.toString() + "&user=admin&pwd=" + SystemValue.devicePass, 1)//获取一下状态
                        tag = 1
                        // The online event is what opens the screen the user asked for.
                        // liveAddress or deviceIp and deviceId are passed on exactly as they are
                        // at this moment.
                        if (isWatchClickConnecting) {
                            isWatchClickConnecting = false
                            startActivity(Intent(this@MainActivity, WatchingNewActivity::class.java).putExtra("liveAddress", liveAddress))
                        }

                        if (isFightClickConnecting) {
                            isFightClickConnecting = false
                            startActivity(Intent(this@MainActivity, FightingActivity::class.java)
                                    .putExtra("deviceIp", deviceIp)
                                    .putExtra("deviceId", deviceId)
                            )
                        }
                    }
                    4 -> {
                        Log.i(Tag, "1-PPPP_STATUS_DISCONNECT")
                        tag = 0
                    }
                    5 -> {
                        Log.i(Tag, "1-PPPP_STATUS_INVALID_ID")
                        tag = 0
                    }
                    // Connect failure shows a literal toast here, while the what == 7 branch uses
                    // a string resource for the same status.
                    3 -> {
                        Log.i(Tag, "1-PPPP_STATUS_CONNECT_FAILED")
                        onDissmissDialog()
                        ToastUtils.show(this@MainActivity, "连接失败")
                        tag = 0
                    }
                    6 -> {
                        Log.i(Tag, "1-PPPP_STATUS_DEVICE_NOT_ON_LINE")
                        ToastUtils.show(this@MainActivity, R.string.device_not_on_line)
                        onDissmissDialog()
                        tag = 0
                    }
                    7 -> {
                        ToastUtils.show(this@MainActivity, R.string.pppp_status_connect_timeout)
                        Log.i(Tag, "1-PPPP_STATUS_CONNECT_TIMEOUT")
                        onDissmissDialog()
                        tag = 0
                    }
                    8 -> {
                        onDissmissDialog()
                        ToastUtils.show(this@MainActivity, R.string.pppp_status_pwd_error)
                        tag = 0
                    }
                    else -> {
                    }
                }
//                拿到上线设备的状态
                7 -> when (msgParam) {
                    5 -> {
                        Log.i(Tag, "PPPP_STATUS_INVALID_ID")
                        tag = 0
                    }
                    3 -> {
                        Log.i(Tag, "PPPP_STATUS_CONNECT_FAILED")
                        onDissmissDialog()
                        ToastUtils.show(this@MainActivity, R.string.pppp_status_connect_failed)
                        tag = 0
                    }
                    6 -> {
                        Log.i(Tag, "PPPP_STATUS_DEVICE_NOT_ON_LINE")
                        onDissmissDialog()
                        ToastUtils.show(this@MainActivity, R.string.device_not_on_line)
                        tag = 0
                    }
                    7 -> {
                        Log.i(Tag, "PPPP_STATUS_CONNECT_TIMEOUT")
                        onDissmissDialog()
                        ToastUtils.show(this@MainActivity, R.string.pppp_status_connect_timeout)

                        tag = 0
                    }
                    -2 -> {
                        // Reached only through done() when StartVUID returns -2. It is not in the
                        // StopPPPP list below, so no stop call is made for it.
                        Log.i(Tag, "PPPP_STATUS_INVALID_VUID")
                        tag = 0
                    }
                    8 -> {
                        Log.i(Tag, "PPPP_STATUS_CONNECT_ERRER")
                        onDissmissDialog()
                        ToastUtils.show(this@MainActivity, R.string.pppp_status_pwd_error)
                        tag = 0
                    }
                    1 -> {
                        Log.i(Tag, "PPPP_STATUS_INITIALING")
                        tag = 2
                    }
                    4 -> {
                        Log.i(Tag, "PPPP_STATUS_DISCONNECT")
                        tag = 0
                    }
                    2 -> {
                        Log.i(Tag, "PPPP_STATUS_ON_LINE")
                        onDissmissDialog()
                        NativeCaller.TransferMessage(did, "get_status.cgi?" + "loginuse=admin&loginpas=" + SystemValue.devicePass.toString() + "&user=admin&pwd=" + SystemValue.devicePass, 1)//获取一下状态
                        // Unlike the what == 0 branch, this online case also tells the user
                        // through a toast.
                        ToastUtils.show(this@MainActivity, R.string.pppp_status_online)
                        tag = 1
                        if (isWatchClickConnecting) {
                            isWatchClickConnecting = false
                            startActivity(Intent(this@MainActivity, WatchingNewActivity::class.java).putExtra("liveAddress", liveAddress))
                        }

                        if (isFightClickConnecting) {
                            isFightClickConnecting = false

                            startActivity(Intent(this@MainActivity, FightingActivity::class.java)
                                    .putExtra("deviceIp", deviceIp)
                                    .putExtra("deviceId", deviceId))
                        }

                    }
                    0 -> {
                        Log.i(Tag, "PPPP_STATUS_CONNECTING")
                        tag = 2
                    }
                }
            }
            // Runs after the switch for both status types. For example, what = 0 and param = 7
            // shows the timeout toast, sets tag to 0 and then calls StopPPPP(did). Disconnect (4)
            // and -2 do not stop the session, and param 2 requests system and factory parameters.
            if (msg.what == 0 || msg.what == 7) {
                if (msgParam == 2) {
                    NativeCaller.PPPPGetSystemParams(did, 4)

                    NativeCaller.TransferMessage(did, "get_factory_param.cgi?" + "loginuse=admin&loginpas=" + SystemValue.devicePass + "&user=admin&pwd=" + SystemValue.devicePass, 1)
                }
                if (msgParam == 5 || msgParam == 3 || msgParam == 6 || msgParam == 7 || msgParam == 8) {
                    NativeCaller.StopPPPP(did)
                }
            }


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView. Android throws if a window feature
        // is requested after content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_main)
        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (Build.VERSION.SDK_INT > 9) {
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }
        // Order matters: init_title must run before any type 0 status reaches BSMsgNotifyData,
        // because that method dereferences intentbrod with !!.
        initSystemBar()
        init_Listener()
        init_IpCamera()
        init_title()
        getDeviceData(true)
        // layoutInDisplayCutoutMode exists only from API 28, hence the P check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            initScreen()
        }
        SocketUtils.close()


    }

    /**
     * Sizes the top bar to the full screen width and one seventh of it in height; for example,
     * 1080 px wide gives 1080 / 7 = 154 px with integer division. Registers this activity for
     * BridgeService's add-camera and message callbacks, creates the reusable "drop" broadcast
     * intent, and wires pull-to-refresh, load-more and the SlimAdapter.
     */
    fun init_title() {
        val re_top = findViewById<RelativeLayout>(R.id.re_top)
        ScreenUtils.setWidth(re_top, ScreenUtils.getWidth(this), ScreenUtils.getWidth(this) / 7)
        BridgeService.setAddCameraInterface(this)
        BridgeService.setCallBackMessage(this)
        intentbrod = Intent("drop")
        // Pull-to-refresh always reloads page 1 with the loading indicator shown.
        LoadUtils.refresh(this, findViewById(R.id.swipe_refresh), object : LoadUtils.WindowCallBack {
            override fun doWork() {
                getDeviceData(true)
            }

        })
        LoadUtils.loading(this, findViewById(R.id.swipe_refresh), findViewById(R.id.recycle_list), false, DeviceListLoadMore)
        // Rows of DeviceM.DataBean.ListBean are bound to item_device by DeviceRowInjector, and the
        // adapter is attached directly to recycle_list.
        mAdapter = SlimAdapter.create()
                .register<DeviceM.DataBean.ListBean>(R.layout.item_device, DeviceRowInjector(this))
                .attachTo(findViewById<RecyclerView>(R.id.recycle_list))

    }

    fun init_Listener() {
        findViewById<ImageView>(R.id.imv_watch).setOnClickListener(this)
        findViewById<ImageView>(R.id.imv_watch_back).setOnClickListener(this)
    }

    /**
     * * 让界面按照挖孔屏，或者刘海屏的的区域适配变化，耳边，底部，等
     */
    fun initScreen() {
        // NEVER keeps window content out of the cutout area, so the layout sits below or beside
        // the notch rather than under it.
        if (NotchScreenUtils.hasNotchScreen(this)) {
            val layoutParams = window.attributes
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER

            window.attributes = layoutParams
        }
    }

    /**
     * Starts BridgeService, then initializes the P2P library and gives it the app's filesDir as
     * its data path on a background thread. An UnsatisfiedLinkError from a missing native library
     * is caught, so the activity keeps running.
     */
    fun init_IpCamera() {
        var intent = Intent()
        intent.setClass(this, BridgeService::class.java)
        startService(intent)
        Thread(Runnable {
            try {
                // Uses the same server string as the vstb/vstc branch of startCameraPPPP.
                NativeCaller.PPPPInitialOther("ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL")
                Log.e("vst", "path" + applicationContext.filesDir.absolutePath)
                //设置到动态库中
                NativeCaller.SetAPPDataPath(applicationContext.filesDir.absolutePath)

            } catch (e: UnsatisfiedLinkError) {

            }
        }).start()
    }

    /**
     * The watch button opens WatchingNewActivity straight away, without going through done() or
     * the online check. The back button closes this list.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
//            直播按钮
            R.id.imv_watch -> {
                startActivity(Intent(this, WatchingNewActivity::class.java).putExtra("liveAddress", liveAddress))

            }
            R.id.imv_yellow -> {
                startActivity(Intent(this, FightingActivity::class.java))
            }
//            返回按钮
            R.id.imv_watch_back -> {
                finish()

            }

        }
    }

    ///设置状态栏透明///
    fun initSystemBar() {
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // API 19 and above get a translucent status bar, and the tint view stays disabled.
            setTranslucentStatus(true)
        }
        val tintManager = SystemBarTintManager(this)
        tintManager.setStatusBarTintEnabled(false)
    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS with bitwise or / and-not. It then assigns the
     * attributes back, because changes to the copy take effect only when passed back to the
     * window.
     */
    @TargetApi(19)
    private fun setTranslucentStatus(on: Boolean) {
        val win = window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    /**
     * The first call builds the dialog through CustomProgress.setDialog and makes it
     * non-cancelable, with no show() call here. Later calls show it again only when it is hidden.
     */
    fun onShowDialog() {
        if (mWaitDialog == null) {
            mWaitDialog = CustomProgress.setDialog(this, getString(R.string.wait), null)
            mWaitDialog!!.setCancelable(false)
        } else if (!mWaitDialog!!.isShowing()) {
            mWaitDialog!!.show()
        }
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so every handler branch can call
     * it without checks.
     */
    fun onDissmissDialog() {
        if (mWaitDialog != null && mWaitDialog!!.isShowing()) {
            mWaitDialog!!.dismiss()
        }
    }

    /**
     * Validates the credentials, turns the unset option into 1, and publishes user, id and
     * password into SystemValue, where startCameraPPPP and the handler's queries read them. It
     * registers this activity as the IpcamClientInterface before NativeCaller.Init, so status
     * callbacks reach BSMsgNotifyData. It then connects on a worker thread, and any exception
     * there is swallowed.
     */
    internal fun done() {
        onShowDialog()
        var `in`: Intent
        `in` = Intent()


        if (strDID.length == 0) {
            Toast.makeText(this, getResources().getString(R.string.input_camera_id), Toast.LENGTH_SHORT).show()
            return
        }
        if (strUser.length == 0) {
            Toast.makeText(this, getResources().getString(R.string.input_camera_user), Toast.LENGTH_SHORT).show()
            return
        }
        if (option == 65535) {
            option = 1
        }

        `in`.putExtra("camera_option", option)
        `in`.putExtra("cameraid", strDID)
        `in`.putExtra("camera_user", strUser)
        `in`.putExtra("camera_pwd", strPwd)
        `in`.putExtra("camera_type", CameraType)
        // These assignments must come before the thread starts, because the worker reads
        // SystemValue and not the fields.
        SystemValue.deviceName = strUser
        SystemValue.deviceId = strDID
        SystemValue.devicePass = strPwd

        BridgeService.setIpcamClientInterface(this)
        NativeCaller.Init()
        Thread(Runnable {
            try {
                // Pauses 100 ms after Init before starting a session; the non-VUID path waits
                // another 100 ms in startCameraPPPP.
                Thread.sleep(100);
                if (VuidUtils.isVuid(SystemValue.deviceId)) {
                    val vuidStatus = NativeCaller.StartVUID("0", SystemValue.devicePass, 1, "", "", 0, SystemValue.deviceId, 0)
                    Log.e("vst", "vuidStatus" + vuidStatus)
                    // A -2 result produces no native callback, so a what = 7 / param -2 message is
                    // built by hand to go through the same handler path.
                    if (vuidStatus == -2) {
                        val bd = Bundle()
                        val msg = PPPPMsgHandler.obtainMessage()
                        msg.what = 7
                        bd.putInt(STR_MSG_PARAM, -2)
                        bd.putString(STR_DID, SystemValue.deviceId)
                        msg.data = bd
                        PPPPMsgHandler.sendMessage(msg)
                    }
                } else {
                    startCameraPPPP()
                }

            } catch (e: Exception) {

            }
        }).start()
    }

    // 按设备ID前缀选择对应的P2P服务器串
    private fun startCameraPPPP() {
        try {
            Thread.sleep(100)
        } catch (e: Exception) {
        }

        // Matches on the lowercased id, so an id starting with "VSTG-" takes the vstg branch. The
        // first matching prefix wins. vsta and pisr share one server string, vstb and vstc share
        // another, and only vstd and vstf pass 1 as the last argument. Any other prefix passes an
        // empty server string.
        if (SystemValue.deviceId.toLowerCase().startsWith("vsta")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "EFGFFBBOKAIEGHJAEDHJFEEOHMNGDCNJCDFKAKHLEBJHKEKMCAFCDLLLHAOCJPPMBHMNOMCJKGJEBGGHJHIOMFBDNPKNFEGCEGCBGCALMFOHBCGMFK", 0)
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vstd")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "HZLXSXIALKHYEIEJHUASLMHWEESUEKAUIHPHSWAOSTEMENSQPDLRLNPAPEPGEPERIBLQLKHXELEHHULOEGIAEEHYEIEK-\$\$", 1)
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vstf")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "HZLXEJIALKHYATPCHULNSVLMEELSHWIHPFIBAOHXIDICSQEHENEKPAARSTELERPDLNEPLKEILPHUHXHZEJEEEHEGEM-\$\$", 1)

        } else if (SystemValue.deviceId.toLowerCase().startsWith("vste")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "EEGDFHBAKKIOGNJHEGHMFEEDGLNOHJMPHAFPBEDLADILKEKPDLBDDNPOHKKCIFKJBNNNKLCPPPNDBFDL", 0)

        } else if (SystemValue.deviceId.toLowerCase().startsWith("pisr")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "EFGFFBBOKAIEGHJAEDHJFEEOHMNGDCNJCDFKAKHLEBJHKEKMCAFCDLLLHAOCJPPMBHMNOMCJKGJEBGGHJHIOMFBDNPKNFEGCEGCBGCALMFOHBCGMFK", 0)
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vstg")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "EEGDFHBOKCIGGFJPECHIFNEBGJNLHOMIHEFJBADPAGJELNKJDKANCBPJGHLAIALAADMDKPDGOENEBECCIK:vstarcam2018", 0)
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vsth")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "EEGDFHBLKGJIGEJLEKGOFMEDHAMHHJNAGGFABMCOBGJOLHLJDFAFCPPHGILKIKLMANNHKEDKOINIBNCPJOMK:vstarcam2018", 0)
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vstb") || SystemValue.deviceId.toLowerCase().startsWith("vstc")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "ADCBBFAOPPJAHGJGBBGLFLAGDBJJHNJGGMBFBKHIBBNKOKLDHOBHCBOEHOKJJJKJBPMFLGCPPJMJAPDOIPNL", 0)
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vstj")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "EEGDFHBLKGJIGEJNEOHEFBEIGANCHHMBHIFEAHDEAMJCKCKJDJAFDDPPHLKJIHLMBENHKDCHPHNJBODA:vstarcam2019", 0)
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vstk")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "EBGDEJBJKGJFGJJBEFHPFCEKHGNMHNNMHMFFBICPAJJNLDLLDHACCNONGLLPJGLKANMJLDDHODMEBOCIJEMA:vstarcam2019", 0)
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vstm")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "EBGEEOBOKHJNHGJGEAGAEPEPHDMGHINBGIECBBCBBJIKLKLCCDBBCFODHLKLJJKPBOMELECKPNMNAICEJCNNJH:vstarcam2019", 0)
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vstn")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "EEGDFHBBKBIFGAIAFGHDFLFJGJNIGEMOHFFPAMDMAAIIKBKNCDBDDMOGHLKCJCKFBFMPLMCBPEMG:vstarcam2019", 0)
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vstl")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "EEGDFHBLKGJIGEJIEIGNFPEEHGNMHPNBGOFIBECEBLJDLMLGDKAPCNPFGOLLJFLJAOMKLBDFOGMAAFCJJPNFJP:vstarcam2019", 0)
        } else if (SystemValue.deviceId.toLowerCase().startsWith("vstp")) {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "EEGDFHBLKGJIGEJLEIGJFLENHLNBHCNMGAFGBNCOAIJMLKKODNALCCPKGBLHJLLHAHMBKNDFOGNGBDCIJFMB:vstarcam2019", 0)
        } else {
            NativeCaller.StartPPPPExt(SystemValue.deviceId, SystemValue.deviceName, SystemValue.devicePass, 1, "", "", 0)
        }
    }

    /**
     * Search results are only logged and are not added to the list.
     */
    override fun callBackSearchResultData(cameraType: Int, strMac: String?, strName: String?, strDeviceID: String?, strIpAddr: String?, port: Int) {
        Log.e(Tag, strDeviceID + strName)
    }


    override fun CameraStatus(did: String?, status: Int) {

    }

    override fun BSSnapshotNotify(did: String?, bImage: ByteArray?, len: Int) {
        Log.i("ip", "BSSnapshotNotify---len" + len)
    }

    /**
     * Forwards every native status as a Message whose what is the callback type, so PPPPMsgHandler
     * does all UI work. For type 0 it also broadcasts param as "ifdrop" on the single reused
     * "drop" intent, overwriting the previous value.
     */
    override fun BSMsgNotifyData(did: String?, type: Int, param: Int) {
        Log.d("ip", "type:" + type + " param:" + param)

        val bd = Bundle()
        val msg = PPPPMsgHandler.obtainMessage()
        msg.what = type
        bd.putInt(STR_MSG_PARAM, param)
        bd.putString(STR_DID, did)
        msg.data = bd
        PPPPMsgHandler.sendMessage(msg)
        if (type == 0) {
            intentbrod!!.putExtra("ifdrop", param)
            sendBroadcast(intentbrod)
        }


    }

    override fun callBackUserParams(did: String?, user1: String?, pwd1: String?, user2: String?, pwd2: String?, user3: String?, pwd3: String?) {
    }

    /**
     * Only cmd 24577 is parsed, and its sys_ver value is stored per did. upnp_status is read as a
     * number, null when it is not one; the result is not used.
     */
    override fun CallBackGetStatus(did: String?, resultPbuf: String?, cmd: Int) {
        if (cmd == 24577) {
            val upnpStatus = ToolUtils.spitValue(resultPbuf, "upnp_status=")
            val nSystemVer = ToolUtils.spitValue(resultPbuf, "sys_ver=")
            MySharedPreferenceUtil.saveSystemVer(this, did, nSystemVer)
            upnpStatus.toIntOrNull()
        }
    }

    /**
     * NativeCaller.Free() runs before the service is stopped. tag goes back to 0 so no connected
     * state remains. The EventBus registration from onCreate is removed, so a closed list gets no
     * more events.
     */
    override fun onDestroy() {

        super.onDestroy()
        NativeCaller.Free()
        var intent = Intent()
        intent.setClass(this, BridgeService::class.java)
        stopService(intent)
        tag = 0
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMess(even: PayEven) {
        if ("刷新状态" == even.getEven()) {
            val mess: String = even.getMess()
            refreshDeviceData(false, mess)
            Log.i("刷新状态", "123123")
        }
        if ("服务器连接失败" == even.getEven()) {
            ToastUtils.show(this, "设备连接失败，请重试！", 2000)
        }
    }

    // 获取设备列表
    fun getDeviceData(showLoading: Boolean) {
        // Always asks for page 1, and the DeviceM response goes to DeviceListListener. showLoading
        // is passed through to CallServer.
        val request = NoHttp.createStringRequest(BaseHttpIP.getDevice, BaseHttpIP.POST)
        request.add("page", 1)
        CallServer.getRequestInstance().add(this, 0, request, DeviceListListener(this, this, request, true, DeviceM::class.java), true, showLoading)
    }

    fun refreshDeviceData(showLoading: Boolean, id: String) {
        // Posts the given deviceId with status 0, and the reply is parsed as CommonM by
        // DeviceStatusUpdateListener.
        val request = NoHttp.createStringRequest(BaseHttpIP.RefreshDevice, BaseHttpIP.POST)
        request.add("deviceId", id)
        request.add("status", 0)
        CallServer.getRequestInstance().add(this, 0, request, DeviceStatusUpdateListener(this, this, request, true, CommonM::class.java), true, showLoading)
    }

    fun getDeviceStatueData(showLoading: Boolean, id: String, statue: String) {
        // Sends the same page-1 request as getDeviceData, but DeviceStatusListener also receives
        // the id and statue values.
        val request = NoHttp.createStringRequest(BaseHttpIP.getDevice, BaseHttpIP.POST)
        request.add("page", 1)
        CallServer.getRequestInstance().add(this, 0, request, DeviceStatusListener(this, id, statue, this, request, true, DeviceM::class.java), true, showLoading)
    }
}
