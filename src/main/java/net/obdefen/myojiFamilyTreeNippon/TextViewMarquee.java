/*
 * Overriding isFocused is enough to keep the text scrolling, because TextView runs its marquee
 * while the view reports focus. The two-argument constructor is the one used when the view is
 * inflated from layout XML.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 常にフォーカスがあるものとして扱い、マーキーを流し続けるTextView。
 */
public class TextViewMarquee extends TextView {

    public TextViewMarquee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
