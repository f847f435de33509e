/*
 * Reports each scroll-offset change of a horizontal scroll view to one optional listener, after
 * the base class has handled it. The view itself is passed along, so a listener shared by several
 * views can tell which one moved.
 */
package net.obdefen.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * スクロール位置の変化をリスナーに通知する HorizontalScrollView。
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    public interface HorizontalScrollViewListener {
        void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private HorizontalScrollViewListener scrollViewListener;

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener(HorizontalScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, the change is still applied, just not reported.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
