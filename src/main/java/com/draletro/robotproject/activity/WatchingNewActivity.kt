/*
 * Full-screen page that shows the address passed in the "liveAddress" intent extra inside a
 * WebView, keeping every clicked link in that view. It scales the top and bottom bars from the
 * screen width, enables JavaScript and zoom, and finishes when the back image is tapped.
 */
package com.draletro.robotproject.activity

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.draletro.robotproject.R
import com.draletro.robotproject.utils.ScreenUtils
import com.draletro.robotproject.utils.SocketUtils
import kotlinx.android.synthetic.main.activity_watching.*

class WatchingNewActivity : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_watching)

        init()

        init_Listener()

        // Called after the WebView has already been told to load the page.
        SocketUtils.close()
    }

    fun init(){
        // The bars take a twelfth and a twenty-second of the width, which on a 1080 px screen is
        // 90 and 49 after integer division.
        ScreenUtils.setWidth(re_watchtop, ScreenUtils.getWidth(this), ScreenUtils.getWidth(this) / 12)
        ScreenUtils.setWidth(re_watchbottom, ScreenUtils.getWidth(this), ScreenUtils.getWidth(this) / 22)

        webview.setWebViewClient(webViewClient())

        val webSettings = webview.getSettings()

        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true)

        //设置webview支持放大缩小
        webSettings.setBuiltInZoomControls(true)
        //设置默认放大缩小
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR)

        // The !! throws NullPointerException when the activity starts without the "liveAddress"
        // extra.
        webview.loadUrl(intent.getStringExtra("liveAddress")!!)
    }

    class webViewClient : WebViewClient(){
        //重写此方法表明点击网页里面的链接在当前的webview里跳转，不跳到浏览器那边
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            // Returning true tells the WebView the load was handled here, so no external browser
            // opens.
            return true
        }
    }

    fun init_Listener(){
        imv_watch_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imv_watch_back -> {
                finish()
            }
        }
    }
}
