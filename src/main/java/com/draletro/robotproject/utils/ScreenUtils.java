/*
 * Static screen helpers that read the default display's pixel size through the application
 * context's WindowManager, decide which half of the screen an x coordinate falls in, and resize a
 * view through its layout params.
 */
package com.draletro.robotproject.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ScreenUtils {
    //获取屏幕宽度
    public static int getWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Going through the application context means any Context works, including one from a
        // short-lived Activity.
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }


    //获取屏幕高度
    public static int getHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 判断所在屏幕x坐标是否在屏幕右边
     *
     * @param context
     * @param x       传入坐标
     * @return
     */
    public static boolean isInRight(Context context, int x) {
        int w = getWidth(context);
        // The exact middle is neither right nor left: with width 1080, x = 540 fails both this
        // check and isInLeft.
        return x > (w / 2);
    }

    public static boolean isInLeft(Context context, int x) {
        int w = getWidth(context);
        return x < (w / 2);
    }

    /**
     * Sets both width and height. getLayoutParams is null until the view has a parent or params of
     * its own, and in that case this throws NullPointerException.
     */
    public static void setWidth(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }
}
