// Stand-in for Spotlight 1.8.0 (com.takusemba:spotlight, not served here): lays a coloured layer with
// a round hole at the target over the activity's window, with the target's view on top.
package com.takusemba.spotlight;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import com.takusemba.spotlight.target.CustomTarget;

public class Spotlight {
    private final Activity activity;
    private int overlayColorRes;
    private long duration;
    private Interpolator animation;
    private CustomTarget target;
    private boolean closedOnTouchedOutside;
    private OnSpotlightStateChangedListener listener;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    /** @param overlayColorRes a colour resource id */
    public Spotlight setOverlayColor(int overlayColorRes) {
        this.overlayColorRes = overlayColorRes;
        return this;
    }

    /** How long, in ms, the layer takes to fade in. */
    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(Interpolator animation) {
        this.animation = animation;
        return this;
    }

    /**
     * Takes one target, where the library takes several and shows them in turn.
     */
    public Spotlight setTargets(CustomTarget target) {
        this.target = target;
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        SpotlightView view = new SpotlightView(activity, this);
        decorView().addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).setInterpolator(animation);
        if (listener != null) listener.onStarted();
        if (target.listener != null) target.listener.onStarted(target);
    }

    /** Closes the spotlight shown over this activity, if any, whichever Spotlight started it. */
    public void closeSpotlight() {
        ViewGroup decor = decorView();
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof SpotlightView) {
                ((SpotlightView) decor.getChildAt(i)).close();
            }
        }
    }

    private ViewGroup decorView() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    private static class SpotlightView extends FrameLayout {
        private final Spotlight spotlight;
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float radius;

        SpotlightView(Context context, Spotlight spotlight) {
            super(context);
            this.spotlight = spotlight;
            setWillNotDraw(false);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            CustomTarget target = spotlight.target;
            if (target.overlay != null) {
                addView(target.overlay, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            ValueAnimator opening = ValueAnimator.ofFloat(0f, target.shape.getRadius());
            opening.setDuration(target.duration);
            opening.addUpdateListener(a -> {
                radius = (float) a.getAnimatedValue();
                invalidate();
            });
            opening.start();
        }

        @SuppressWarnings("deprecation") // getColor(int) also runs below API 23 (minSdk 21)
        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(null, null);
            canvas.drawColor(getResources().getColor(spotlight.overlayColorRes));
            canvas.drawCircle(spotlight.target.x, spotlight.target.y, radius, clear);
            canvas.restoreToCount(layer);
        }

        /** Touches reach the target's view first; the rest stop here, and outside the hole they close it when so set. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            CustomTarget target = spotlight.target;
            if (spotlight.closedOnTouchedOutside && event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && Math.hypot(event.getX() - target.x, event.getY() - target.y) > target.shape.getRadius()) {
                close();
            }
            return true;
        }

        /**
         * Removes the layer at once, where the library fades it out first and calls onEnded only
         * after the fade.
         */
        void close() {
            if (getParent() == null) return;
            ((ViewGroup) getParent()).removeView(this);
            CustomTarget target = spotlight.target;
            if (target.listener != null) target.listener.onEnded(target);
            if (spotlight.listener != null) spotlight.listener.onEnded();
        }
    }
}
