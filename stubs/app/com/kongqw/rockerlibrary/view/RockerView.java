// Stand-in for RockerLibrary's RockerView (the library is not served by any registry): a round joystick. onStart on
// touch; while the finger moves it reports the angle in degrees (0 = right, counter-clockwise, so 90 = up), the
// rocker's radius in px and the finger's distance from the centre; onFinish on release.
package com.kongqw.rockerlibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Only move mode exists here; the library also has a state-change mode that reports only when the
 * direction changes.
 */
public class RockerView extends View {

    public enum CallBackMode {
        CALL_BACK_MODE_MOVE
    }

    public interface OnAngleChangeListener {
        void onStart();

        void angle(double angle, int location, float distance);

        void onFinish();
    }

    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CallBackMode callBackMode = CallBackMode.CALL_BACK_MODE_MOVE;
    private OnAngleChangeListener listener;
    private float knobX = -1, knobY = -1;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaPaint.setColor(Color.LTGRAY);
        knobPaint.setColor(Color.DKGRAY);
    }

    public void setCallBackMode(CallBackMode mode) {
        this.callBackMode = mode;
    }

    public void setOnAngleChangeListener(OnAngleChangeListener listener) {
        this.listener = listener;
    }

    private int radius() {
        return Math.min(getWidth(), getHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        int r = radius();
        canvas.drawCircle(cx, cy, r, areaPaint);
        canvas.drawCircle(knobX < 0 ? cx : knobX, knobY < 0 ? cy : knobY, r / 3f, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float dx = event.getX() - cx, dy = cy - event.getY();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        int r = radius();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStart();
                // fall through: the knob follows the first point, the angle is reported while moving
            case MotionEvent.ACTION_MOVE:
                double angle = Math.toDegrees(Math.atan2(dy, dx));
                if (angle < 0) angle += 360;
                float scale = distance > r && distance > 0 ? r / distance : 1f;
                knobX = cx + dx * scale;
                knobY = cy - dy * scale;
                if (listener != null && callBackMode == CallBackMode.CALL_BACK_MODE_MOVE
                        && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    listener.angle(angle, r, distance);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = knobY = -1;
                if (listener != null) listener.onFinish();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
