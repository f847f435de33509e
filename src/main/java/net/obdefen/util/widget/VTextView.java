/*
 * onDraw recomputes the layout on every pass. Rows per column come from the padded height and text
 * size, and the column count from the number of code points. The block is centred, and code points
 * are placed right to left by column and top to bottom by row.
 */
package net.obdefen.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 縦書きのテキストビュー。1 文字ずつ上から下へ描き、下端に達したら左の列へ折り返す。
 * 文字の塊はビューの中央に置く。文字サイズは px で指定する。
 */
public class VTextView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public VTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
    }

    public void setText(CharSequence text) {
        this.text = text.toString();
        invalidate();
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = paint.getTextSize();
        // Counting code points keeps a surrogate pair in a single cell.
        int count = text.codePointCount(0, text.length());
        if (count == 0) {
            return;
        }
        // A height of 500 with no padding and size 48 gives 10 rows, so 23 characters need 3
        // columns.
        int rows = Math.max(1, (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) / size));
        int columns = (count + rows - 1) / rows;
        float right = (getWidth() + columns * size) / 2;
        float top = (getHeight() - Math.min(count, rows) * size) / 2;
        float ascent = paint.getFontMetrics().ascent;
        for (int i = 0, n = 0; i < text.length(); n++) {
            String c = text.substring(i, text.offsetByCodePoints(i, 1));
            i += c.length();
            // Centres each glyph in its cell; subtracting the negative ascent puts the glyph's top
            // at the cell's top.
            float x = right - (n / rows + 1) * size + (size - paint.measureText(c)) / 2;
            float y = top + (n % rows) * size - ascent;
            canvas.drawText(c, x, y, paint);
        }
    }
}
