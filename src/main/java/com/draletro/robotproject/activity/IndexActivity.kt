/*
 * Start screen shown full screen with two image buttons, one opening MainActivity and one opening
 * BlueToothActivity. On creation it sizes the top bar, registers click handling and asks for
 * coarse and fine location through EasyPermissions, whose results reach the callbacks at the end
 * of the class. The back key goes through a two-press exit: the first press arms a flag that a
 * timer clears after two seconds.
 */
package com.draletro.robotproject.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.draletro.robotproject.MainActivity
import com.draletro.robotproject.R
import com.draletro.robotproject.utils.ScreenUtils
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_index.*
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class IndexActivity : AppCompatActivity(), View.OnClickListener, EasyPermissions.PermissionCallbacks {

    //权限描述语言
    var PERMISSION_LOCATION_MSG: String = "请授予权限，否则影响部分使用功能"

    //请求权限码
    var PERMISSION_LOCATION_CODE: Int = 10001

    //需要授予的权限
    var PERMS = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * Set true when the location permissions are already held or are granted later.
     */
    private var isGrant = false
    /**
     * Armed by the first back press and cleared from the timer's thread.
     */
    private var isExit: Boolean? = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_index)
        init_title()
        init_Listener()
        init_BlueToothPermission()
    }

    fun init_title(){
        // Passes the screen width and a seventh of it, so a 1080 px wide screen gives 154 after
        // integer division.
        ScreenUtils.setWidth(re_indextop, ScreenUtils.getWidth(this), ScreenUtils.getWidth(this) / 7)
    }

    fun init_Listener(){
        imv_index1.setOnClickListener(this)
        imv_index2.setOnClickListener(this)
    }

    fun init_BlueToothPermission(){
        if (EasyPermissions.hasPermissions(this, *PERMS)) {
            isGrant = true
        } else {
            // When either permission is missing, both are requested together under code 10001 with
            // the message above.
            EasyPermissions.requestPermissions(this, PERMISSION_LOCATION_MSG, PERMISSION_LOCATION_CODE, *PERMS)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imv_index1 -> {
                startActivity(Intent(this, MainActivity::class.java))
            }
            R.id.imv_index2 -> {
                startActivity(Intent(this, BlueToothActivity::class.java))
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click()        //调用双击退出函数
        }
        // Returns false for every key, back included, after the two-press check.
        return false
    }


    private fun exitBy2Click() {
        val mTimer : Timer
        // A second press inside the two-second window reaches onBackPressed, and otherwise a new
        // Timer is created for this press.
        if (isExit == false) {
            isExit = true // 准备退出
            Toast.makeText(this, "再按一次退出程序",Toast.LENGTH_SHORT).show()
            mTimer = Timer()
            mTimer.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false // 取消退出
                }
            }, 2000) // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            onBackPressed()
        }
    }

    //将结果转发到EasyPermissions
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing this lets EasyPermissions route the result to onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this)
    }
    //被拒绝后再次提醒
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // The settings dialog appears only when a permission was permanently refused, and an
        // ordinary denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
        {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        isGrant = true
    }

}
