/*
 * Base for cells that paint their own content instead of relying only on child views.
 */
package org.solbevan.ui.Cells;

import android.content.Context;
import android.view.ViewGroup;

/** A cell that lays out and draws its content itself. */
public abstract class BaseCell extends ViewGroup {

    public BaseCell(Context context) {
        super(context);
        // ViewGroup skips onDraw by default, so this flag is needed for a subclass's onDraw to run
        // at all.
        setWillNotDraw(false);
    }
}
