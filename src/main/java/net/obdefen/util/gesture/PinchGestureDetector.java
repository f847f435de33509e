/*
 * Turns raw touch events into pinch callbacks. Any event with two or more pointers recomputes the
 * straight-line distance between pointers 0 and 1. A second finger going down stores that distance
 * as the baseline. Each later move with a positive baseline passes the detector itself to the
 * listener, which reads both distances through the getters.
 */
package net.obdefen.util.gesture;

import android.view.MotionEvent;

/**
 * 2 本指のピンチを検出する。2 本目の指が触れた時の指の間の距離を getPreDistance、
 * 現在の距離を getDistance で返し、指が動くたびにリスナーを呼ぶ。
 * 倍率は getDistance() / getPreDistance() で求める。
 */
public class PinchGestureDetector {

    public interface PinchGestureListener {
        void onPinchGestureListener(PinchGestureDetector detector);
    }

    private final PinchGestureListener listener;
    private float distance;
    private float preDistance;

    public PinchGestureDetector(PinchGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return false;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        distance = (float) Math.sqrt(dx * dx + dy * dy);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                preDistance = distance;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Before any POINTER_DOWN the baseline is still 0, and the distance / preDistance
                // ratio would then divide by zero.
                if (preDistance > 0) {
                    listener.onPinchGestureListener(this);
                }
                return true;
        }
        return false;
    }

    public float getDistance() {
        return distance;
    }

    public float getPreDistance() {
        return preDistance;
    }
}
