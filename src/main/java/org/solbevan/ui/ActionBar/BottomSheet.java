/*
 * Shows the subclass's containerView as a sheet fixed to the bottom of a dialog whose window is
 * transparent and fills the screen. The constructor prepares the FrameLayout wrapper and a rounded
 * background drawable. onCreate, which Dialog runs when the dialog is first created, inserts
 * containerView into the wrapper and sizes the window, so a subclass must assign containerView
 * before then.
 */
package org.solbevan.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.ui.Components.LayoutHelper;

/** A dialog at the bottom of the screen that shows the subclass's containerView on a rounded sheet. */
public class BottomSheet extends Dialog {

    protected ViewGroup containerView;
    protected FrameLayout container;
    /** The sheet's background, white with rounded top corners; a subclass tints it. */
    protected Drawable shadowDrawable;
    protected int backgroundPaddingLeft;
    protected int backgroundPaddingTop;

    public BottomSheet(Context context, boolean needFocus) {
        super(context);
        container = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        float radius = AndroidUtilities.dp(12);
        // The eight radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the top corners curve: the first four entries hold
        // AndroidUtilities.dp(12) and the last four stay 0.
        background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        background.setColor(Color.WHITE);
        shadowDrawable = background;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // containerView is read here and not in the constructor, so a subclass constructor can set
        // it after super() returns; Gravity.BOTTOM pins it to the lower edge while its height
        // wraps its content.
        container.addView(containerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(container);
        // A transparent window background plus a MATCH_PARENT layout lets the wrapper cover the
        // whole screen with nothing drawn around the sheet.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected boolean canDismissWithSwipe() {
        return true;
    }
}
