/*
 * Fills the view, center-cropped, with a bitmap decoded from one file or, failing that, from a
 * fallback file.
 */
package org.solbevan.ui.Components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/** An image from a file on disk, or its thumb's file until the image is there. */
public class BackupImageView extends ImageView {

    public BackupImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImage(String path, String filter, String thumbPath, String thumbFilter) {
        // decodeFile returns null for a missing or unreadable file, so thumbPath is tried next; if
        // both fail, setImageBitmap(null) clears the view.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        setImageBitmap(bitmap != null ? bitmap : BitmapFactory.decodeFile(thumbPath));
    }
}
