/*
 * Draws a ring and a knob on a transparent surface layered on top, and turns touches into joystick
 * readings. onTouchEvent clamps the finger's offset from the view centre to the ring, stores it as
 * the knob offset, reports it to the listener and redraws. draw() paints only while the surface
 * exists, which the SurfaceHolder callbacks track. The ring's radius is three eighths of the
 * view's shorter side, so readings do not depend on the view's pixel size.
 */
package com.draletro.robotproject.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The fight joystick. The knob follows the finger inside the ring; the listener gets the knob in a 300 x 300 space
 * centred on (150, 150), its deflection over the ring's radius (distanceR), its vertical deflection over the radius
 * (distanceY), both 0..1, and its angle in degrees (0 = right, counter-clockwise). On release the knob returns to
 * exactly (150, 150).
 */
public class MySurfaceView2 extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Half of the 300-unit reporting space; offsets are scaled so the ring's edge maps to 0 or
     * 300.
     */
    public static final double SPACE_CENTER = 150;

    public interface RudderListener {
        void onSteeringWheelChanged(double x, double y, double distanceR, double distanceY, double angle);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RudderListener listener;
    /**
     * True between surfaceCreated and surfaceDestroyed; locking the canvas outside that span would
     * fail.
     */
    private boolean surfaceReady;
    /**
     * The knob's offset from the view centre in pixels, never longer than the ring's radius.
     */
    private float knobDx, knobDy;

    public MySurfaceView2(Context context) {
        this(context, null);
    }

    public MySurfaceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        // Places this surface above the window, so its transparent parts show the views beneath.
        setZOrderOnTop(true);
        ringPaint.setColor(Color.argb(120, 255, 255, 255));
        knobPaint.setColor(Color.argb(220, 255, 193, 7));
    }

    public void setRudderListener(RudderListener listener) {
        this.listener = listener;
    }

    private float radius() {
        // For example, a 400 x 300 view gives 300/2 = 150, times 0.75, for a radius of 112.5 px.
        return Math.min(getWidth(), getHeight()) / 2f * 0.75f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = radius();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                double d = Math.hypot(dx, dy);
                // Outside the ring, the offset is scaled back along the same direction to the
                // radius. For example, with radius 100 and the finger at (120, 160) from the
                // centre, d = 200 gives (60, 80).
                if (d > radius) {
                    dx = (float) (dx * radius / d);
                    dy = (float) (dy * radius / d);
                    d = radius;
                }
                knobDx = dx;
                knobDy = dy;
                // Screen y grows downward, so dy is negated to make up positive. Straight up (dx
                // 0, dy -100) gives 90 degrees; straight down gives -90, which is lifted to 270.
                double angle = Math.toDegrees(Math.atan2(-dy, dx));
                if (angle < 0) angle += 360;
                // Skipped while the view has no size, because a radius of 0 would make the ratios
                // undefined.
                if (listener != null && radius > 0) {
                    // For example, with radius 100 and the knob at (60, 80): x = 150 + 0.6*150 =
                    // 240, y = 270, distanceR 1, distanceY 0.8. Reported y grows downward like the
                    // screen.
                    listener.onSteeringWheelChanged(SPACE_CENTER + dx / radius * SPACE_CENTER,
                            SPACE_CENTER + dy / radius * SPACE_CENTER, d / radius, Math.abs(dy) / radius, angle);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release and cancel both re-centre the knob and report the resting reading with
                // angle 0.
                knobDx = knobDy = 0;
                if (listener != null) {
                    listener.onSteeringWheelChanged(SPACE_CENTER, SPACE_CENTER, 0, 0, 0);
                }
                break;
            default:
                break;
        }
        // Redraws after every event, including actions that change nothing.
        draw();
        return true;
    }

    private void draw() {
        if (!surfaceReady) {
            return;
        }
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = radius();
        // Clears to fully transparent first, since the locked canvas may still hold the previous
        // knob.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // The knob's radius is a third of the ring's, centred at the stored offset.
        canvas.drawCircle(cx + knobDx, cy + knobDy, radius / 3, knobPaint);
        getHolder().unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        draw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        draw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // From now until the surface is created again, draw() returns without painting.
        surfaceReady = false;
    }
}
