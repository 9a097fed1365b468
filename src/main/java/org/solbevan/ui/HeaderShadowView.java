/*
 * A view whose background is a top-to-bottom gradient from translucent black to transparent, shown
 * or hidden through its alpha.
 */
package org.solbevan.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import org.solbevan.ui.ActionBar.ActionBarLayout;

/** The shadow under an action bar, shown or hidden on request. */
public class HeaderShadowView extends View {

    public HeaderShadowView(Context context, ActionBarLayout parentLayout) {
        super(context);
        setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x33000000, 0x00000000}));
    }

    public void setShadowVisible(boolean visible, boolean animated) {
        if (animated) {
            // Fades over 150 ms. In either branch the view stays laid out and only its alpha
            // changes.
            animate().alpha(visible ? 1f : 0f).setDuration(150).start();
        } else {
            setAlpha(visible ? 1f : 0f);
        }
    }
}
