/*
 * Draws a ring in one color, or a ring in the checked color with a filled inner dot, and redraws
 * whenever the size, colors or checked state change.
 */
package org.solbevan.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.solbevan.messenger.AndroidUtilities;

/** A round radio: a ring, filled in the middle when checked. */
public class RadioButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size = AndroidUtilities.dp(16);
    /**
     * Both colors start at 0, which is fully transparent, so nothing shows until setColor is
     * called.
     */
    private int color;
    private int checkedColor;
    private boolean checked;

    public RadioButton(Context context) {
        super(context);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public void setColor(int color, int checkedColor) {
        this.color = color;
        this.checkedColor = checkedColor;
        invalidate();
    }

    public void setChecked(boolean checked, boolean animated) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke is taken off so the stroke's outer edge lands at size/2. For example, 16
        // dp with a 2 dp stroke gives a radius of 7 dp and an outer edge at 8 dp.
        float radius = size / 2f - paint.getStrokeWidth() / 2;
        paint.setColor(checked ? checkedColor : color);
        // The style is reset on each draw because the checked branch leaves the paint set to FILL.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius / 2, paint);
        }
    }
}
