/*
 * Adds a view the height of the system status bar to the top of the window's decor. It is black at
 * 0x99/0xFF, about 60% opacity, and starts hidden; setStatusBarTintEnabled shows or hides it.
 */
package com.draletro.robotproject.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a tint view behind a translucent status bar; it shows only while tinting is enabled.
 */
public class SystemBarTintManager {
    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int height = 0;
        // Looks up the platform's status_bar_height dimension. If the resource is missing, the id
        // is 0 and the view keeps height 0, so it shows nothing.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            height = activity.getResources().getDimensionPixelSize(id);
        }
        statusBarTintView = new View(activity);
        // FrameLayout params fit the decor view, which is a FrameLayout. Gravity TOP pins the tint
        // to the top edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setBackgroundColor(Color.parseColor("#99000000"));
        statusBarTintView.setVisibility(View.GONE);
        // Added as the decor's last child, so it draws above the content.
        decor.addView(statusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
