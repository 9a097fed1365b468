/*
 * Builds FrameLayout and LinearLayout params from sizes and margins given in dp, converting them
 * to pixels but passing the negative size constants through unchanged. The Linear overloads chain
 * into one another, each adding gravity or margins to the result of the simpler one.
 */
package org.solbevan.ui.Components;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.solbevan.messenger.AndroidUtilities;

/** Layout params in dp; MATCH_PARENT and WRAP_CONTENT pass through. */
public class LayoutHelper {

    /**
     * -1 and -2 equal Android's own MATCH_PARENT and WRAP_CONTENT, so they can go straight into
     * the params constructors.
     */
    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    private static int size(float size) {
        // Any negative value is cast, not converted: -1f stays -1 and -2f stays -2, while 48f
        // becomes dp(48) pixels.
        return size < 0 ? (int) size : AndroidUtilities.dp(size);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(size(width), size(height));
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity) {
        return new FrameLayout.LayoutParams(size(width), size(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float left, float top, float right, float bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size(width), size(height), gravity);
        // Unlike width and height, margins get no pass-through and always go through dp.
        params.setMargins(AndroidUtilities.dp(left), AndroidUtilities.dp(top), AndroidUtilities.dp(right), AndroidUtilities.dp(bottom));
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        return new LinearLayout.LayoutParams(size(width), size(height));
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity) {
        LinearLayout.LayoutParams params = createLinear(width, height);
        params.gravity = gravity;
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float left, float top, float right, float bottom) {
        // -1 is LinearLayout's default gravity, so this overload in effect sets margins only.
        return createLinear(width, height, -1, left, top, right, bottom);
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, int gravity, float left, float top, float right, float bottom) {
        LinearLayout.LayoutParams params = createLinear(width, height, gravity);
        params.setMargins(AndroidUtilities.dp(left), AndroidUtilities.dp(top), AndroidUtilities.dp(right), AndroidUtilities.dp(bottom));
        return params;
    }
}
