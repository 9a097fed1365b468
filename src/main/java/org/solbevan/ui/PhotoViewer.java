/*
 * Shows one message photo at a time in a full-screen dialog, through a single shared instance.
 * openPhoto needs setParentActivity to have been called first. It shows the provider's thumbnail
 * at once, then the file from disk, or starts a download and swaps the image in when the matching
 * fileLoaded notification arrives. Dismissing the dialog stops listening and runs the close
 * listener.
 */
package org.solbevan.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import org.solbevan.messenger.FileLoader;
import org.solbevan.messenger.ImageReceiver;
import org.solbevan.messenger.MessageObject;
import org.solbevan.messenger.NotificationCenter;
import org.solbevan.tgnet.TLRPC;

import java.io.File;

/** Shows a message's photo full screen; back closes it. */
public class PhotoViewer implements NotificationCenter.NotificationCenterDelegate {

    /** Where the photo sits on screen, for the open and close animations. */
    public static class PlaceProviderObject {
        public int viewX;
        public int viewY;
        public View parentView;
        public ImageReceiver imageReceiver;
        /**
         * The only field read here; its bitmap shows while the full photo is absent.
         */
        public ImageReceiver.BitmapHolder thumb;
        public int[] radius;
    }

    public interface PhotoViewerProvider {
        PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index, boolean needPreview);
    }

    /**
     * Gives no place, so the viewer opens without a thumbnail.
     */
    public static class EmptyPhotoViewerProvider implements PhotoViewerProvider {
        @Override
        public PlaceProviderObject getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index, boolean needPreview) {
            return null;
        }
    }

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile PhotoViewer instance;

    private Activity parentActivity;
    private Dialog dialog;
    private ImageView imageView;
    /**
     * Path of the photo being shown; each openPhoto replaces it, along with dialog and imageView.
     */
    private File photoFile;
    private int account;
    private Runnable onCloseListener;

    public static PhotoViewer getInstance() {
        if (instance == null) {
            synchronized (PhotoViewer.class) {
                if (instance == null) instance = new PhotoViewer();
            }
        }
        return instance;
    }

    public void setParentActivity(Activity activity) {
        parentActivity = activity;
    }

    public void setOnCloseListener(Runnable listener) {
        onCloseListener = listener;
    }

    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }

    /** Opens the message's photo, fetching it first when it is not on disk. */
    public boolean openPhoto(MessageObject messageObject, int index, int dialogId, PhotoViewerProvider provider, boolean isEmbed) {
        // Without an activity there is nothing to build the dialog on, so false is returned and
        // nothing is shown.
        if (parentActivity == null || messageObject == null) return false;
        // The provider is asked with no file location and needPreview set, and only the thumbnail
        // of its answer is used.
        PlaceProviderObject place = provider == null ? null : provider.getPlaceForPhoto(messageObject, null, index, true);
        dialog = new Dialog(parentActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageView = new ImageView(parentActivity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (place != null && place.thumb != null) {
            imageView.setImageBitmap(place.thumb.bitmap);
        }
        dialog.setContentView(imageView);
        // The listener reads account when the dialog closes, so it sees the value set just below.
        dialog.setOnDismissListener(d -> {
            NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.fileLoaded);
            if (onCloseListener != null) onCloseListener.run();
        });
        account = messageObject.currentAccount;
        photoFile = FileLoader.getPathToMessage(messageObject.messageOwner);
        // When the file is neither on disk nor a photo message, the dialog shows only the
        // thumbnail, or nothing.
        if (photoFile.exists()) {
            showPhoto();
        } else if (messageObject.messageOwner.media != null && messageObject.messageOwner.media.photo != null) {
            // The observer is added before the load starts, so a load that finishes at once is not
            // missed.
            NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.fileLoaded);
            FileLoader.getInstance(account).loadPhoto(messageObject.messageOwner.media.photo, photoFile);
        }
        dialog.show();
        return true;
    }

    private void showPhoto() {
        // BitmapFactory returns null for a file it cannot decode, which leaves the view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(photoFile.getPath()));
    }

    public void closePhoto() {
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Loads of other files are ignored: args[0] must equal this photo's path.
        if (id == NotificationCenter.fileLoaded && photoFile != null && photoFile.getPath().equals(args[0])) {
            showPhoto();
        }
    }
}
