package org.solbevan.messenger;

import android.graphics.Bitmap;

/** The image a view shows, and the radius of its corners. */
public class ImageReceiver {

    public static class BitmapHolder {
        public final Bitmap bitmap;

        public BitmapHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private Bitmap bitmap;
    private final int[] roundRadius = new int[4];

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public BitmapHolder getBitmapSafe() {
        return bitmap == null ? null : new BitmapHolder(bitmap);
    }

    public int[] getRoundRadius() {
        return roundRadius;
    }
}
