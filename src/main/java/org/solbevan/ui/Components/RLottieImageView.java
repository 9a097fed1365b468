/*
 * An ImageView under its own type, with no behavior added to ImageView.
 */
package org.solbevan.ui.Components;

import android.content.Context;
import android.widget.ImageView;

public class RLottieImageView extends ImageView {

    public RLottieImageView(Context context) {
        super(context);
    }
}
