/*
 * Draws a white filled circle centered in its bounds, 24 dp square by default, with alpha and
 * color filter applied through its single paint.
 */
package org.solbevan.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.solbevan.messenger.AndroidUtilities;

/** The location mark: a white dot. */
public class ShareLocationDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShareLocationDrawable(Context context, int type) {
        paint.setColor(0xffffffff);
    }

    @Override
    public void draw(Canvas canvas) {
        // The radius is half the bounds' width, so bounds wider than they are tall push the circle
        // past the top and bottom.
        canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), getBounds().width() / 2f, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(24);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(24);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the circle stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
