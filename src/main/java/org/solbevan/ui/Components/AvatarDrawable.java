/*
 * Draws an avatar placeholder: a filled circle in the chats_actionBackground colour with one
 * upper-cased initial centred in white. setInfo picks the initial from the name fields. draw reads
 * the circle colour from Theme on every call, so the colour follows whichever theme is active at
 * draw time.
 */
package org.solbevan.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.Theme;

/** A user's first letter on a coloured circle. */
public class AvatarDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays empty until setInfo finds a name; while it is empty, draw paints only the circle.
     */
    private String letter = "";

    public AvatarDrawable() {
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setInfo(TLRPC.User user) {
        setInfo(user.id, user.first_name, user.last_name, null);
    }

    public void setInfo(long id, String firstName, String lastName, String custom) {
        // firstName is used unless it is null or empty, otherwise lastName: ("", "bravo") gives
        // "B", and (null, null) leaves the letter empty.
        String name = firstName != null && !firstName.isEmpty() ? firstName : lastName;
        letter = name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        paint.setColor(Theme.getColor(Theme.key_chats_actionBackground));
        // The radius is half the width, so a square bounds rect gives a circle that touches all
        // four sides.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, paint);
        // Text size follows the bounds: a 100px tall rect gives 40px text.
        textPaint.setTextSize(bounds.height() * 0.4f);
        // ascent is negative and descent positive, so subtracting their half-sum from the centre
        // places the middle of the glyphs on the circle's centre line.
        canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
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
        // Reported as translucent because the corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
