/*
 * A FrameLayout under its own type; measuring, layout and drawing are all FrameLayout's own.
 */
package org.solbevan.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;

/** A screen's root frame; the action bar draws over its content. */
public class SizeNotifierFrameLayout extends FrameLayout {

    public SizeNotifierFrameLayout(Context context) {
        super(context);
    }
}
