/*
 * Holds the bitmap, or the fallback thumb, that a view draws. setImage reads the bitmap from the
 * image cache and fetches nothing, so an image not yet on disk shows only the thumb until setImage
 * or setImageBitmap runs again. setImageCoords must place the rectangle before draw, which clips
 * the bitmap to rounded corners.
 */
package org.solbevan.messenger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;
import java.util.Arrays;

/** The image a view shows, and the radius of its corners. */
public class ImageReceiver {

    public static class BitmapHolder {
        public final Bitmap bitmap;

        public BitmapHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private Bitmap bitmap;
    /**
     * Holds four corner radii, but draw uses only the first for every corner.
     */
    private final int[] roundRadius = new int[4];

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public BitmapHolder getBitmapSafe() {
        // A new holder wraps the current bitmap on each call; null when there is none.
        return bitmap == null ? null : new BitmapHolder(bitmap);
    }

    public int[] getRoundRadius() {
        // Returns the live array, so whatever a caller writes into it changes how draw rounds the
        // corners.
        return roundRadius;
    }

    private Drawable thumb;
    private final RectF drawRegion = new RectF();
    private final Path clipPath = new Path();

    public ImageReceiver() {
    }

    public ImageReceiver(View parentView) {
    }

    public void setRoundRadius(int radius) {
        Arrays.fill(roundRadius, radius);
    }

    /** The location's image when it is on disk, else the thumb. */
    public void setImage(ImageLocation location, String filter, Drawable thumb, String ext, Object parentObject, int cacheType) {
        this.thumb = thumb;
        File file = location == null ? null : FileLoader.getInstance(UserConfig.selectedAccount).getPathToAttach(location.location, ext, true);
        // Decodes on the calling thread; a missing file leaves bitmap null, and so does a file
        // BitmapFactory cannot read.
        bitmap = file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void onAttachedToWindow() {
    }

    public void onDetachedFromWindow() {
    }

    public void setImageCoords(int x, int y, int width, int height) {
        drawRegion.set(x, y, x + width, y + height);
    }

    public void draw(Canvas canvas) {
        if (bitmap != null) {
            // Save and restore bracket the clip so it does not reach anything the canvas draws
            // later.
            canvas.save();
            clipPath.reset();
            clipPath.addRoundRect(drawRegion, roundRadius[0], roundRadius[0], Path.Direction.CW);
            canvas.clipPath(clipPath);
            canvas.drawBitmap(bitmap, null, drawRegion, null);
            canvas.restore();
        } else if (thumb != null) {
            // The thumb is drawn without clipping, with square corners, filling the region cut to
            // whole pixels.
            thumb.setBounds((int) drawRegion.left, (int) drawRegion.top, (int) drawRegion.right, (int) drawRegion.bottom);
            thumb.draw(canvas);
        }
    }
}
