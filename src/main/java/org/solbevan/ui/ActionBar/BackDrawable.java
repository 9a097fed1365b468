/*
 * Draws a back arrow as a filled triangle centred in its bounds, in the action bar title colour.
 */
package org.solbevan.ui.ActionBar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import org.solbevan.messenger.AndroidUtilities;

/** The action bar's back arrow: a solid triangle pointing back. */
public class BackDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BackDrawable(boolean close) {
        // The colour is set only here, so a later theme change does not reach a drawable that
        // already exists.
        paint.setColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
    }

    @Override
    public void draw(Canvas canvas) {
        // The tip lies r left of centre and the base r right, running from cy - r to cy + r. With
        // r at 8 dp, the shape is 16 dp square inside the 24 dp intrinsic size.
        float cx = getBounds().centerX(), cy = getBounds().centerY(), r = AndroidUtilities.dp(8);
        Path path = new Path();
        path.moveTo(cx - r, cy);
        path.lineTo(cx + r, cy - r);
        path.lineTo(cx + r, cy + r);
        path.close();
        canvas.drawPath(path, paint);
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
        // Translucent, since the triangle covers only part of the bounds and its edges are
        // anti-aliased.
        return PixelFormat.TRANSLUCENT;
    }
}
