/*
 * Two-way scrolling container. onMeasure lets children take any size, and scrollTo clamps offsets
 * to the first child's extent. onInterceptTouchEvent claims a gesture once it passes the touch
 * slop or lands on a running fling, sharing dragging, lastX and lastY with onTouchEvent.
 * onTouchEvent drags, starts an OverScroller fling on release, and computeScroll advances it frame
 * by frame.
 */
package net.obdefen.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * 縦横両方向にスクロールできるビュー。子ビューは大きさの制限なしで測る。
 * 1 本指のドラッグとフリングでスクロールし、位置の変化をリスナーに通知する。
 */
public class BothScrollView extends FrameLayout {

    public interface ScrollViewListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    private ScrollViewListener scrollViewListener;
    private final OverScroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private boolean dragging;
    private boolean pointerChanged;

    public BothScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // UNSPECIFIED lets a child grow past this view's size; otherwise it would be squeezed into
        // the viewport, leaving nothing to scroll.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(unspecified, unspecified);
        }
    }

    private int getMaxScrollX() {
        // The limit is how far the first child's right edge plus right padding extends past the
        // view width: right 1500, padding 0 and width 1080 give 420, and a narrower child gives 0.
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getRight() + getPaddingRight() - getWidth());
    }

    private int getMaxScrollY() {
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getBottom() + getPaddingBottom() - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        // scrollBy and every fling step end up here, so both offsets always stay within 0 and
        // their maximum.
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(x, y, oldx, oldy);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // A touch landing on a running fling is claimed at once, so onTouchEvent receives
                // it and stops the fling.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement beyond the touch slop on either axis starts a drag, and the anchor
                // resets so the first step does not jump by the slop.
                if (!dragging && (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop)) {
                    dragging = true;
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger may be a different pointer, so the next move re-anchors
                // instead of jumping to its position.
                pointerChanged = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // 2 本指 (ピンチ) の間と指が替わった直後はスクロールしない
                if (ev.getPointerCount() > 1 || pointerChanged) {
                    lastX = ev.getX();
                    lastY = ev.getY();
                    pointerChanged = false;
                    break;
                }
                // Deltas are truncated to int and only the scrolled amount leaves the anchor, so
                // fractions carry over: moving from 10 to 7.4 to 4.8 scrolls 2 then 3.
                int dx = (int) (lastX - ev.getX());
                int dy = (int) (lastY - ev.getY());
                scrollBy(dx, dy);
                lastX -= dx;
                lastY -= dy;
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                // Velocity is in pixels per second and negated because finger motion and scroll
                // offset run in opposite directions.
                scroller.fling(getScrollX(), getScrollY(), (int) -velocityTracker.getXVelocity(), (int) -velocityTracker.getYVelocity(),
                        0, getMaxScrollX(), 0, getMaxScrollY());
                postInvalidateOnAnimation();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Called on each redraw; posting another frame keeps the fling going until the scroller
        // reports it finished.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
