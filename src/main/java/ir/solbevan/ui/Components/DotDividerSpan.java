/*
 * Draws a small filled dot in place of spanned text, used as a divider inside a line. It is always
 * 3dp wide, takes the color of the text paint passed to draw, and can be shifted down by
 * setTopPadding.
 */
package ir.solbevan.ui.Components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.solbevan.messenger.AndroidUtilities;

public class DotDividerSpan extends ReplacementSpan {

    Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int color;
    int topPadding;

    public DotDividerSpan() {
        super();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // Fixed width no matter how many characters the span covers, and fm is left untouched, so
        // line height is unchanged.
        return AndroidUtilities.dp(3);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // Copies the text color only when it changes, so repeated draws don't reset the paint.
        if (color != paint.getColor()) {
            dotPaint.setColor(color = paint.getColor());
        }
        // Half of the 3dp width, so the circle drawn at x + r exactly fills the space getSize
        // reserved.
        float r = AndroidUtilities.dpf2(3) / 2f;
        // Center is the line's middle plus topPadding. The integer division drops any half pixel.
        canvas.drawCircle(x + r, top + ((bottom - top) / 2) + topPadding, r, dotPaint);
    }


    public void setTopPadding(int topPadding){
        this.topPadding = topPadding;
    }
}
