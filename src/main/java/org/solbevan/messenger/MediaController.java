/*
 * Keeps one process-wide player and the message it plays. playMessage releases any earlier player
 * before it builds one for a new message, and it marks that video's file as loading in the
 * account's FileLoader, so downloads skip the file while it streams. cleanupPlayer undoes both
 * steps.
 */
package org.solbevan.messenger;

import org.solbevan.ui.Components.VideoPlayer;

/** The one video playing inline, and its message. */
public class MediaController {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MediaController instance;

    private MessageObject playingMessageObject;
    private VideoPlayer videoPlayer;

    public static MediaController getInstance() {
        if (instance == null) {
            synchronized (MediaController.class) {
                if (instance == null) instance = new MediaController();
            }
        }
        return instance;
    }

    public MessageObject getPlayingMessageObject() {
        return playingMessageObject;
    }

    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public boolean isPlayingMessage(MessageObject messageObject) {
        // Two messages count as the same only when both the message id and the dialog id match.
        return messageObject != null && playingMessageObject != null && playingMessageObject.getId() == messageObject.getId()
                && playingMessageObject.getDialogId() == messageObject.getDialogId();
    }

    /** Plays a video message inline, in place of the one that played. */
    public VideoPlayer playMessage(MessageObject messageObject, boolean withSound) {
        // Calling again for the message already playing keeps its player and changes only the mute
        // state.
        if (!isPlayingMessage(messageObject)) {
            cleanupPlayer(true, true, false, false);
            videoPlayer = new VideoPlayer(ApplicationLoader.applicationContext);
            videoPlayer.preparePlayer(messageObject.getDocument());
            playingMessageObject = messageObject;
            FileLoader.getInstance(messageObject.currentAccount).setLoadingVideoForPlayer(messageObject.getDocument(), true);
        }
        // Mute is applied on every call, so the same message can switch between sound and silence.
        videoPlayer.setMute(!withSound);
        return videoPlayer;
    }

    /**
     * The four flags do not change what happens; with nothing playing, this does nothing.
     */
    public void cleanupPlayer(boolean notify, boolean stopService, boolean byVoiceEnd, boolean transferPlayerToPhotoViewer) {
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
            videoPlayer = null;
        }
        if (playingMessageObject != null) {
            // Clearing the loading mark lets FileLoader fetch that file again.
            FileLoader.getInstance(playingMessageObject.currentAccount).setLoadingVideoForPlayer(playingMessageObject.getDocument(), false);
        }
        playingMessageObject = null;
    }

    /** Nothing waits to be shown: the photo viewer opens its message at once. */
    public void resetGoingToShowMessageObject() {
    }
}
