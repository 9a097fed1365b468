/*
 * Wraps one ExoPlayer. preparePlayer points it at a document whose bytes come through a chunked
 * data source and then starts playback, while mute and release act on the same player.
 */
package org.solbevan.ui.Components;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import org.solbevan.features.window.ChunkDataSourceFactory;
import org.solbevan.tgnet.TLRPC;

/** Plays a video document from the server, streamed in parts. */
public class VideoPlayer {

    private final ExoPlayer player;
    /**
     * Kept separately so that isMuted reports what setMute last set.
     */
    private boolean mute;

    public VideoPlayer(Context context) {
        player = new ExoPlayer.Builder(context).build();
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public void preparePlayer(TLRPC.Document document) {
        TLRPC.TL_inputDocumentFileLocation location = new TLRPC.TL_inputDocumentFileLocation();
        location.id = document.id;
        location.access_hash = document.access_hash;
        location.file_reference = document.file_reference;
        location.thumb_size = "";
        ChunkDataSourceFactory factory = new ChunkDataSourceFactory("", document.size, location);
        // The URI built from the document id only names the media item; the bytes are read through
        // the data sources the factory creates.
        player.setMediaSource(new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(Uri.parse("doc" + document.id))));
        player.prepare();
        // Playback begins as soon as enough has buffered.
        player.setPlayWhenReady(true);
    }

    public void setMute(boolean value) {
        mute = value;
        player.setVolume(value ? 0f : 1f);
    }

    public boolean isMuted() {
        return mute;
    }

    public void releasePlayer() {
        // After release the player can't be used again, so a new VideoPlayer is needed.
        player.release();
    }
}
