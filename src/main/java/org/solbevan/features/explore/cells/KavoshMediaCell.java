/*
 * Shows one post's media as a FrameLayout with an ImageView filling it, plus a PlayerView added on
 * top the first time a video plays. setMessageObject picks the kind of media and clears the old
 * picture. For a photo, it either decodes the cached file or registers for fileLoaded and requests
 * the file; didReceivedNotification finishes that path once the matching file arrives. onMeasure
 * sizes the cell from the photo's shape and reports the height to the delegate, and a tap reaches
 * the delegate with the last touch position.
 */
package org.solbevan.features.explore.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.FileLoader;
import org.solbevan.messenger.ImageReceiver;
import org.solbevan.messenger.MediaController;
import org.solbevan.messenger.MessageObject;
import org.solbevan.messenger.NotificationCenter;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.Components.VideoPlayer;

import java.io.File;

/**
 * The media of a post card: its photo, fetched when it is not on disk, or its video, which plays
 * inline through {@link MediaController}. Its height follows the media's shape; a tap goes to the
 * delegate.
 */
public class KavoshMediaCell extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    /**
     * These are the only values documentAttachType is ever given, and only the video value lets
     * playVideo and resetAnimation act.
     */
    public static final int DOCUMENT_ATTACH_TYPE_NONE = 0;
    public static final int DOCUMENT_ATTACH_TYPE_VIDEO = 4;

    public interface KavoshCellDelegate {
        default void correctHeight(int height) {
        }

        void didPressImage(KavoshMediaCell cell, float x, float y);

        boolean canPerformActions();
    }

    public final ImageReceiver photoImage = new ImageReceiver();
    public MessageObject currentMessageObject;
    public int documentAttachType;

    private final ImageView imageView;
    private PlayerView playerView;
    private KavoshCellDelegate delegate;
    /**
     * Path of the current photo, compared with the argument of each fileLoaded notification to
     * pick this cell's download out of all others.
     */
    private File mediaFile;
    private float lastTouchX;
    private float lastTouchY;

    public KavoshMediaCell(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The listener reads the position that onTouchEvent stored, which runs before View
        // dispatches the click.
        setOnClickListener(v -> {
            if (delegate != null && delegate.canPerformActions()) {
                delegate.didPressImage(this, lastTouchX, lastTouchY);
            }
        });
    }

    public void setDelegate(KavoshCellDelegate delegate) {
        this.delegate = delegate;
    }

    public MessageObject getMessageObject() {
        return currentMessageObject;
    }

    public void setMessageObject(MessageObject messageObject, MessageObject.GroupedMessages groupedMessages, boolean pinnedBottom, boolean pinnedTop) {
        currentMessageObject = messageObject;
        documentAttachType = messageObject.isVideo() ? DOCUMENT_ATTACH_TYPE_VIDEO : DOCUMENT_ATTACH_TYPE_NONE;
        // Clearing first keeps a reused cell from showing the previous message's picture while the
        // new one loads; the placeholder is black for a video and light grey otherwise.
        imageView.setImageDrawable(null);
        imageView.setBackgroundColor(messageObject.isVideo() ? 0xff000000 : 0xffd9d9d9);
        TLRPC.MessageMedia media = messageObject.messageOwner.media;
        if (media != null && media.photo != null) {
            mediaFile = FileLoader.getPathToMessage(messageObject.messageOwner);
            if (mediaFile.exists()) {
                showPhoto();
            } else {
                // Registered before loadPhoto, so a fileLoaded sent right away is still seen; both
                // the observer and the load use the message's own account.
                NotificationCenter.getInstance(messageObject.currentAccount).addObserver(this, NotificationCenter.fileLoaded);
                FileLoader.getInstance(messageObject.currentAccount).loadPhoto(media.photo, mediaFile);
            }
        }
        requestLayout();
    }

    private void showPhoto() {
        Bitmap bitmap = BitmapFactory.decodeFile(mediaFile.getPath());
        photoImage.setImageBitmap(bitmap);
        imageView.setImageBitmap(bitmap);
    }

    /** The media fills the width it is given, at its height for that width: a photo keeps its shape, a video is 16:9. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The default height is 16:9 of the width, so a width of 320 gives 180. It stays for
        // videos, and for photos with no sizes or a zero width.
        int height = width * 9 / 16;
        TLRPC.MessageMedia media = currentMessageObject == null ? null : currentMessageObject.messageOwner.media;
        if (media != null && media.photo != null && !media.photo.sizes.isEmpty()) {
            // The size nearest getPhotoSize only supplies the shape; a 1280 by 960 size at width
            // 320 gives 320 * 960 / 1280 = 240.
            TLRPC.PhotoSize size = FileLoader.getClosestPhotoSizeWithSize(media.photo.sizes, AndroidUtilities.getPhotoSize());
            if (size.w > 0) height = width * size.h / size.w;
        }
        // Both specs are forced to EXACTLY, so the parent's height limit is overridden and the
        // children are measured to this box.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        if (delegate != null) delegate.correctHeight(height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        return super.onTouchEvent(event);
    }

    /** Plays the video inline, with sound or muted. */
    public void playVideo(boolean withSound) {
        if (documentAttachType != DOCUMENT_ATTACH_TYPE_VIDEO) return;
        VideoPlayer player = MediaController.getInstance().playMessage(currentMessageObject, withSound);
        if (playerView == null) {
            playerView = new PlayerView(getContext());
            playerView.setUseController(false);
            addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        playerView.setPlayer(player.getPlayer());
    }

    public void muteVideo() {
        // The cell mutes only while MediaController is playing this cell's message, so another
        // cell's video is left alone.
        if (MediaController.getInstance().isPlayingMessage(currentMessageObject)) {
            MediaController.getInstance().getVideoPlayer().setMute(true);
        }
    }

    /** Starts the video inline, muted, unless it plays already: a fully visible video card plays by itself. */
    public void resetAnimation() {
        if (documentAttachType == DOCUMENT_ATTACH_TYPE_VIDEO && !MediaController.getInstance().isPlayingMessage(currentMessageObject)) {
            playVideo(false);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.fileLoaded && mediaFile != null && mediaFile.getPath().equals(args[0])) {
            // The observer is removed before decoding, so this photo is shown once even if
            // fileLoaded for the same path comes again.
            NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.fileLoaded);
            showPhoto();
        }
    }
}
