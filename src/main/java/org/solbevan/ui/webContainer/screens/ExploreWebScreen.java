/*
 * Shows an explore web page in a WebView and bridges it to native code. buildScreenUrl and
 * fetchScreenAuthHash produce the page address, customWebViewClient serves photo bytes for
 * requests to the solbevan.local host with HTTP range support, and an ExoPlayer placed in the
 * host's content view plays video where the page asks. Page events come in through handlers that
 * initialize registers on the proto bridge. Native state goes back out as posted events: playback
 * state, seekbar position every 500 ms, stream volume, volume key presses and message view counts.
 * initialize fills every field, so it must run before any method that touches host, proto or the
 * views. The player and its view are created on the first show, survive hide and pause, and are
 * released only by stopInlinePlayer, which onDestroy calls.
 */
package org.solbevan.ui.webContainer.screens;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.solbevan.features.window.ChunkDataSourceFactory;
import org.solbevan.helper.WebViewProto;
import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.BuildVars;
import org.solbevan.messenger.FileLog;
import org.solbevan.messenger.LocaleController;
import org.solbevan.messenger.MessageObject;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.R;
import org.solbevan.messenger.SendMessagesHelper;
import org.solbevan.messenger.SharedConfig;
import org.solbevan.messenger.UserConfig;
import org.solbevan.messenger.browser.Browser;
import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.Components.ShareAlert;
import org.solbevan.ui.webContainer.WebScreenHost;
import org.solbevan.ui.webContainer.config.WebScreen;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field below is filled by initialize except player and playerView, which stay null until
 * showInlinePlayer first runs and return to null in stopInlinePlayer.
 */
public class ExploreWebScreen implements WebScreen {
    private WebScreenHost host;
    /**
     * Captured once from the fragment and used by the message requests, while fetchScreenAuthHash
     * works on UserConfig.selectedAccount instead.
     */
    private int account;
    private Context context;
    private BaseFragment fragment;
    private WebView webView;
    /**
     * Two-way bridge to the page: registerEventHandler receives named events with a JSON string
     * payload, and postEvent sends a JSONObject back under an event name.
     */
    private WebViewProto proto;
    private FrameLayout contentView;
    private PlayerView playerView;
    private ExoPlayer player;

    /**
     * Bound to the main looper, so updateProgress runs on the UI thread, where ExoPlayer calls are
     * made from here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Self-reposting loop: each run posts the player's duration and position, then schedules
     * itself again 500 ms later. It stops when a caller removes the callback or when it finds the
     * player null.
     */
    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            // A released player ends the loop here without reposting, so a tick left queued after
            // stopInlinePlayer does no harm.
            if (player == null) return;
            // The raw values are sent even before the media's duration is known, so the page
            // receives whatever getDuration reports at that moment.
            notifySeekbarPosition(player.getDuration(), player.getCurrentPosition());
            handler.postDelayed(this, 500);
        }
    };


    @Override
    public void initialize(WebScreenHost host, WebViewProto proto) {
        this.host = host;
        this.proto = proto;
        this.account = host.getFragment().getCurrentAccount();
        this.context = host.getWebview().getContext();
        this.fragment = host.getFragment();
        this.webView = host.getWebview();
        this.contentView = host.getContentView();
        // Lets the content view take focus from touch, not only from key navigation.
        contentView.setFocusableInTouchMode(true);

        // showPlayer and the parsing lambdas below throw JSONException, so the handler type must
        // allow a checked exception. A missing or mistyped key in the payload ends that handler
        // before it acts.
        proto.registerEventHandler("ET_showPlayer", this::showPlayer);
        // Hiding stops playback but keeps the player and view for reuse. Only onDestroy releases
        // them.
        proto.registerEventHandler("ET_hidePlayer", __ -> hideInlinePlayer());
        proto.registerEventHandler("ET_togglePlayback", __ -> togglePlayback());
        proto.registerEventHandler("ET_toggleSound", json -> {
            JSONObject jsonObject = new JSONObject(json);
            toggleStreamSound(jsonObject.getBoolean("isMute"));
        });
        proto.registerEventHandler("ET_updatePosition", json -> {
            JSONObject jsonObject = new JSONObject(json);
            updatePosition(jsonObject.getInt("x"), jsonObject.getInt("y"));
        });
        // The value is an offset from the current position, not a time to jump to.
        proto.registerEventHandler("ET_seekToPosition", json -> {
            JSONObject jsonObject = new JSONObject(json);
            seekToPosition(jsonObject.getLong("position"));
        });
        // The page's state is inverted into a repeat mode: false loops the current video, true
        // lets it end.
        proto.registerEventHandler("ET_updateAutoScrollState", json -> {
            JSONObject jsonObject = new JSONObject(json);
            updateAutoScrollState(jsonObject.getBoolean("state"));
        });
        proto.registerEventHandler("ET_updatePlaybackSpeed", json -> {
            JSONObject jsonObject = new JSONObject(json);
            setPlaybackSpeed((float) jsonObject.getDouble("speed"));
        });
        // The percent is scaled to the device STREAM_MUSIC range, not to the player's own volume.
        proto.registerEventHandler("ET_updateMediaVolume", json -> {
            JSONObject jsonObject = new JSONObject(json);
            updateStreamVolume(jsonObject.getInt("percent"));
        });
        proto.registerEventHandler("ET_messageView", this::requestMessageView);
        proto.registerEventHandler("ET_forwardMessages", this::forwardMessages);
    }

    /**
     * Each value is percent-encoded by appendQueryParameter. Colors go out as signed decimal ints,
     * so an opaque color with alpha 0xFF is negative; opaque white, 0xFFFFFFFF, becomes "-1". The
     * four height arguments are passed through unchanged.
     */
    @Override
    public String buildScreenUrl(String authHash, int actionBarHeight,
                                 int buttonNavigationHeight, int systemStatusBarHeight,
                                 int systemNavigationBarHeight) {
        return Uri.parse("https://explore.messenger.example/explore/").buildUpon()
                .appendQueryParameter("token", authHash)
                .appendQueryParameter("build", String.valueOf(BuildVars.BUILD_VERSION_CODE))
                .appendQueryParameter("primaryColor", String.valueOf(Theme.getColor(Theme.key_chat_messagePanelSend)))
                .appendQueryParameter("primaryTextColor", String.valueOf(Theme.getColor(Theme.key_chats_name)))
                .appendQueryParameter("secondaryTextColor", String.valueOf(Theme.getColor(Theme.key_chats_message)))
                .appendQueryParameter("secondaryBackgroundColor", String.valueOf(Theme.getColor(Theme.key_windowBackgroundGray)))
                .appendQueryParameter("primaryBackgroundColor", String.valueOf(Theme.getColor(Theme.key_windowBackgroundWhite)))
                .appendQueryParameter("primaryColorDisabled", String.valueOf(Theme.getColor(Theme.key_player_progressBackground)))
                .appendQueryParameter("primaryColorInactive", String.valueOf(Theme.getColor(Theme.key_switchTrack)))
                .appendQueryParameter("fontName", AndroidUtilities.getFontName())
                .appendQueryParameter("isDark", String.valueOf(Theme.getActiveTheme().isDark()))
                .appendQueryParameter("fontSize", String.valueOf(SharedConfig.fontSize))
                .appendQueryParameter("language", LocaleController.getCurrentLanguageShortName())
                .appendQueryParameter("actionBarHeight", String.valueOf(actionBarHeight))
                .appendQueryParameter("buttonNavigationHeight", String.valueOf(buttonNavigationHeight))
                .appendQueryParameter("systemStatusBarHeight", String.valueOf(systemStatusBarHeight))
                .appendQueryParameter("systemNavigationBarHeight", String.valueOf(systemNavigationBarHeight))
                .build()
                .toString();
    }

    /**
     * Asks the server for a hash for the explore location. When more than 24 hours (86,400,000 ms)
     * have passed since lastIdsSentTimestamp, it sets flags to 1 and attaches the public channel
     * ids. For example, with the last send at T and now T+25h, the ids are included.
     */
    @Override
    public void fetchScreenAuthHash(Consumer<String> consumer) {
        TLRPC.TL_GetAuthHash getAuthHash = new TLRPC.TL_GetAuthHash();
        getAuthHash.location = new TLRPC.TL_inputAuthHashExplore();
        if (MessagesController.getInstance(UserConfig.selectedAccount).lastIdsSentTimestamp + 24 * 60 * 60 * 1000 < ConnectionsManager.getInstance(UserConfig.selectedAccount).getCurrentTimeMillis()) {
            getAuthHash.location.flags = 1;
            getAuthHash.location.channels_id = MessagesController.getInstance(UserConfig.selectedAccount).dialogsPublicChannelsOnly;
        }
        ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(getAuthHash, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // On a request error, or if the cast throws, the consumer is never called.
            if (error == null) {
                try {
                    // The timestamp is refreshed on every successful reply, whether or not ids
                    // were attached. So ids go out only when no fetch has succeeded within the
                    // previous 24 hours.
                    MessagesController.getInstance(UserConfig.selectedAccount).updateLastIdsSentTimestamp(ConnectionsManager.getInstance(UserConfig.selectedAccount).getCurrentTimeMillis());
                    // The hash goes on raw: buildScreenUrl's appendQueryParameter encodes it.
                    consumer.accept(((TLRPC.TL_UserPayHash) response).hash);
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
        }));
    }

    /**
     * Only key-down events are forwarded, and a held key produces repeated key-down events, each
     * sent to the page. Nothing is returned, so the caller decides whether the system also handles
     * the key.
     */
    @Override
    public void keyEventHandler(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                sendVolumePressed(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
            }
        }
    }

    @Override
    public void loadSkeleton(WebView webView) {
        // Also used by the client below to replace a main-frame page that failed to load.
        AndroidUtilities.webViewLoadExploreSkeleton(webView);
    }

    @Override
    public WebViewClient customWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                // If the WebView has no current URL yet, String.valueOf yields "null", whose
                // parsed authority is null. Every http or https link then counts as another site
                // and is opened externally.
                String scheme = uri.getScheme();
                // Schemes other than http and https, and links to another site, are handed to the
                // system via Browser.openUrl. Returning true stops the WebView from loading them
                // itself, so only the page's own site reaches the bridge.
                if (!"http".equals(scheme) && !"https".equals(scheme)
                        || !Objects.equals(uri.getAuthority(), Uri.parse(String.valueOf(view.getUrl())).getAuthority())) {
                    Browser.openUrl(view.getContext(), uri);
                    return true;
                }

                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                if (!"solbevan.local".equals(uri.getHost()))
                    return super.shouldInterceptRequest(view, request);
                List<String> path = uri.getPathSegments();
                if (path.isEmpty())
                    return super.shouldInterceptRequest(view, request);
                String constructor = uri.getQueryParameter("constructor");
                if (constructor == null)
                    return super.shouldInterceptRequest(view, request);
                // id, access_hash and total_size are required: requireNonNull throws on an absent
                // parameter and parseLong on a non-numeric one.
                long id = Long.parseLong(Objects.requireNonNull(uri.getQueryParameter("id")));
                long accessHash = Long.parseLong(Objects.requireNonNull(uri.getQueryParameter("access_hash")));
                long totalSize = Long.parseLong(Objects.requireNonNull(uri.getQueryParameter("total_size")));
                String encodedReference = uri.getQueryParameter("file_reference");
                // file_reference is optional here and becomes an empty array when absent, unlike
                // showPlayer, where it must be present.
                byte[] fileReference = encodedReference != null ? Base64.decode(encodedReference, Base64.DEFAULT) : new byte[0];
                TLRPC.InputFileLocation location = null;
                String mimeType = "application/octet-stream";
                // Only this one constructor value yields a location, served as image/jpeg with
                // thumb_size "x". Any other value leaves location null and falls back below.
                if (constructor.equals("0x40181ffe")) {
                    mimeType = "image/jpeg";
                    TLRPC.TL_inputPhotoFileLocation photoFileLocation = new TLRPC.TL_inputPhotoFileLocation();
                    photoFileLocation.id = id;
                    photoFileLocation.access_hash = accessHash;
                    photoFileLocation.file_reference = fileReference;
                    photoFileLocation.thumb_size = "x";
                    location = photoFileLocation;
                }

                if (location == null)
                    return super.shouldInterceptRequest(view, request);


                try {
                    // Defaults cover the whole file: with totalSize 1000 and no Range header,
                    // start is 0 and end is 999.
                    long start = 0;
                    long end = totalSize - 1;
                    String rangeHeader = request.getRequestHeaders().get("Range");
                    boolean isPartial = rangeHeader != null && rangeHeader.startsWith("bytes=");

                    if (isPartial) {
                        // substring(6) drops "bytes=". split with limit 2 keeps everything after
                        // the first dash in ranges[1]. "bytes=100-199" gives start 100 and end
                        // 199.
                        String rangeValue = rangeHeader.substring(6).trim();
                        String[] ranges = rangeValue.split("-", 2);

                        // An empty first part marks a suffix range, and start -1 carries that to
                        // the resolution step below. "bytes=-200" with totalSize 1000 becomes
                        // start 800 and end 999.
                        if (ranges[0].isEmpty()) {
                            start = -1;
                            end = Long.parseLong(ranges[1]);
                        } else {
                            start = Long.parseLong(ranges[0]);
                            if (ranges.length > 1 && !ranges[1].isEmpty()) {
                                end = Long.parseLong(ranges[1]);
                            } else {
                                // An open range such as "bytes=500-" marks end as -1, resolved
                                // below to the last byte, 999 for a 1000-byte file.
                                end = -1;
                            }
                        }
                    }

                    // A suffix range ("bytes=-N") asks for the last N bytes of the file
                    if (start == -1) {
                        start = totalSize - end;
                        end = totalSize - 1;
                    } else if (end == -1) {
                        end = totalSize - 1;
                    }

                    // 256 KiB (262,144-byte) pipe buffer. The downloader writes into the connected
                    // output end while the WebView reads the input end, and a full buffer blocks
                    // the writer until the reader catches up.
                    PipedInputStream pipedInputStream = new PipedInputStream(1024 * 256);
                    // The downloader writes bytes start through end, as the headers below say.
                    AndroidUtilities.fileDownloader(location, start, end + 1, new PipedOutputStream(pipedInputStream));

                    // Encoding is null because the body is binary image data.
                    WebResourceResponse response = new WebResourceResponse(mimeType, null, pipedInputStream);
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Accept-Ranges", "bytes");
                    headers.put("Content-Type", mimeType);
                    // Inclusive range length: start 100 and end 199 give 100 bytes, and the full
                    // 1000-byte file gives 1000.
                    headers.put("Content-Length", String.valueOf(end - start + 1));

                    // Any request with a "bytes=" Range header answers 206 with a Content-Range,
                    // such as "bytes 100-199/1000". Without one, the full body answers 200.
                    if (isPartial) {
                        response.setStatusCodeAndReasonPhrase(206, "Partial Content");
                        headers.put("Content-Range", "bytes " + start + "-" + end + "/" + totalSize);
                    } else {
                        response.setStatusCodeAndReasonPhrase(200, "OK");
                    }

                    response.setResponseHeaders(headers);
                    return response;

                } catch (IOException e) {
                    // Reached when connecting the pipe or starting the download throws an
                    // IOException. The page then gets an empty 500 response instead of the image.
                    return errorResponse(500, totalSize);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed main page is replaced with the skeleton; failed images or scripts
                // leave the page as it is.
                if (request.isForMainFrame()) {
                    AndroidUtilities.webViewLoadExploreSkeleton(view);
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()) {
                    // Any status of 400 or above on the main page, client or server error alike,
                    // swaps in the skeleton.
                    if (errorResponse.getStatusCode() > 399) {
                        AndroidUtilities.webViewLoadExploreSkeleton(view);
                    }
                }
            }
        };
    }

    /**
     * Builds an empty-bodied response carrying the given status. Any code other than 416 gets the
     * "Internal Server Error" phrase.
     */
    private WebResourceResponse errorResponse(int code, long totalSize) {
        Log.i("web request", "code: " + code);
        String reason = code == 416 ? "Range Not Satisfiable" : "Internal Server Error";
        WebResourceResponse errorResponse = new WebResourceResponse(
                "text/plain", "UTF-8", new ByteArrayInputStream(new byte[0])
        );
        errorResponse.setStatusCodeAndReasonPhrase(code, reason);
        Map<String, String> headers = new HashMap<>();
        if (code == 416) {
            headers.put("Content-Range", "bytes */" + totalSize);
        }
        errorResponse.setResponseHeaders(headers);
        return errorResponse;
    }


    /**
     * Events whose constructor is not the one value checked here are ignored silently. id,
     * access_hash and total_size arrive as strings and are parsed to long. file_reference is
     * required and Base64-decoded.
     */
    private void showPlayer(String jsonEvent) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonEvent);
        if (!"0xbad07584".equals(jsonObject.getString("constructor"))) return;

        TLRPC.TL_inputDocumentFileLocation location = new TLRPC.TL_inputDocumentFileLocation();
        location.id = Long.parseLong(jsonObject.getString("id"));
        location.access_hash = Long.parseLong(jsonObject.getString("access_hash"));
        location.file_reference = Base64.decode(jsonObject.getString("file_reference"), Base64.DEFAULT);
        location.thumb_size = "";

        showInlinePlayer(jsonObject.getInt("x"), jsonObject.getInt("y"),
                jsonObject.getInt("width"), jsonObject.getInt("height"),
                location, Long.parseLong(jsonObject.getString("total_size")));

    }

    /**
     * A fragment without a parent activity has no window to flag, so the call does nothing then.
     */
    private void setKeepScreenOn(boolean keep) {
        if (host.getFragment().getParentActivity() == null) return;
        if (keep) {
            host.getFragment().getParentActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            host.getFragment().getParentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Page coordinates are multiplied by display density and shifted by the WebView's on-screen
     * position, so the margins place the view relative to the WebView's top-left. With density
     * 2.75, x 100 and the WebView at screen x 0, leftMargin is 275. With y 40 and the WebView at
     * screen y 80, topMargin is 30.
     */
    private void showInlinePlayer(int x, int y, int width, int height, TLRPC.InputFileLocation fileLocation, long totalLength) {
        setKeepScreenOn(true);
        // The WebView is made transparent so the video, drawn behind it, shows through the page
        // where the page leaves space for it.
        webView.setBackgroundColor(Color.TRANSPARENT);
        int[] viewLocation = new int[2];
        webView.getLocationOnScreen(viewLocation);
        float density = webView.getContext().getResources().getDisplayMetrics().density;
        int pixelX = (int) ((x) * density) - viewLocation[0];
        int pixelY = (int) ((y) * density) - viewLocation[1];
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * density), (int) (height * density));
        params.leftMargin = pixelX;
        params.topMargin = pixelY;

        // The player is built once and reused. Each later call only swaps its media source, so the
        // single listener is never added twice.
        if (player == null) {
            player = new ExoPlayer.Builder(webView.getContext()).build();
            // Maps each Media3 playback state to the string the page receives in
            // ET_updatePlaybackStatus.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    switch (playbackState) {
                        case Player.STATE_IDLE:
                            notifyPlaybackState("IDLE");
                            break;
                        case Player.STATE_READY:
                            notifyPlaybackState("READY");
                            break;
                        case Player.STATE_BUFFERING:
                            notifyPlaybackState("BUFFERING");
                            break;
                        case Player.STATE_ENDED:
                            notifyPlaybackState("ENDED");
                            break;
                    }
                }
            });
        }


        // The view is added to the content view only on first use. Z -1 draws it behind sibling
        // views at the default Z of 0.
        if (playerView == null) {
            playerView = new PlayerView(webView.getContext());
            contentView.addView(playerView);
            playerView.setZ(-1);
        }

        playerView.setVisibility(View.VISIBLE);
        playerView.setAlpha(1f);
        playerView.setLayoutParams(params);
        playerView.setUseController(false);
        playerView.setPlayer(player);
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER);

        // Each call replaces the previous media, so only one video plays at a time.
        ChunkDataSourceFactory dataSourceFactory = new ChunkDataSourceFactory("", totalLength, fileLocation);
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse("realUrl"));
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
        player.setMediaSource(mediaSource);
        player.prepare();
        // Playback starts by itself once enough data is buffered. prepare must come first, after
        // setMediaSource, for the player to load anything.
        player.setPlayWhenReady(true);

        // Restarts the progress loop, so the page receives the seekbar position immediately and
        // then every 500 ms.
        setUpdateProgress();

        contentView.setBackgroundColor(Color.BLACK);

        if (host.getFragment().getParentActivity() != null) {
            AudioManager audioManager = (AudioManager) host.getFragment().getParentActivity().getSystemService(Context.AUDIO_SERVICE);
            int streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Sends the current music volume as a percent: with a maximum of 15 and a volume of 6,
            // 600 / 15 gives 40. A maximum of 0 sends 0 instead of dividing by zero.
            sendMediaVolumePercent(streamMax != 0 ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / streamMax : 0);
        }
    }

    /**
     * Full teardown. It stops the progress loop, restores the theme backgrounds, releases the
     * player and removes its view, so the next ET_showPlayer builds both afresh. The
     * keep-screen-on flag is cleared only when a player existed.
     */
    private void stopInlinePlayer() {
        handler.removeCallbacks(updateProgress);
        if (player != null)
            setKeepScreenOn(false);
        webView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        contentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        if (playerView != null) {
            // The view is detached from the player before removal, so it no longer holds the
            // released instance.
            playerView.setPlayer(null);
            contentView.removeView(playerView);

            playerView = null;
        }
    }

    /**
     * Used by onPause. It pauses without stopping, so the player keeps its media and its non-idle
     * state, which lets onResume continue playback and show the view again.
     */
    private void pauseInlinePlayer() {
        handler.removeCallbacks(updateProgress);
        if (player != null) {
            player.pause();
        }

        if (playerView != null) {
            playerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * stop moves the player to its idle state while keeping the instance, which also stops
     * onResume from restarting it. Unlike stopInlinePlayer, it leaves the window flag and
     * backgrounds unchanged.
     */
    private void hideInlinePlayer() {
        handler.removeCallbacks(updateProgress);
        if (player != null) {
            player.stop();
        }

        if (playerView != null) {
            playerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * isPlaying is false while buffering even when playback is requested, so a toggle during
     * buffering calls play rather than pause.
     */
    private void togglePlayback() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.play();
            }
        }
    }


    /**
     * With the position at 10,000 ms, an offset of -15,000 targets -5,000 and is ignored. An
     * offset of 5,000 with a 60,000 ms duration seeks to 15,000.
     */
    private void seekToPosition(long offsetMs) {
        if (player != null) {
            long seekTo = player.getCurrentPosition() + offsetMs;
            // offsetMs is an offset from the current position, not an absolute time, so negative
            // values seek backward. Targets at or below 0, or at or past the duration, are
            // ignored. While the duration is still unknown, which Media3 reports as a negative
            // value, every seek is ignored.
            if (seekTo > 0 && seekTo < player.getDuration())
                player.seekTo(player.getCurrentPosition() + offsetMs);
        }
    }


    /**
     * Uses the same conversion as showInlinePlayer: density-scaled page coordinates minus the
     * WebView's screen position. It keeps the view's current width and height and moves only the
     * margins. Without a player view, nothing changes.
     */
    private void updatePosition(int x, int y) {
        int[] viewLocation = new int[2];
        webView.getLocationOnScreen(viewLocation);
        float density = webView.getContext().getResources().getDisplayMetrics().density;
        int pixelX = (int) (x * density) - viewLocation[0];
        int pixelY = (int) (y * density) - viewLocation[1];
        if (playerView != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(playerView.getWidth(), playerView.getHeight());
            layoutParams.leftMargin = pixelX;
            layoutParams.topMargin = pixelY;
            playerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Media3 rejects a speed of 0 or below. Other values change the playback rate of the current
     * video.
     */
    private void setPlaybackSpeed(float speed) {
        if (player != null) {
            player.setPlaybackSpeed(speed);
        }
    }

    /**
     * Sets the device-wide music volume, not just this player's. The input is clamped to 0 to 100:
     * with a maximum of 15, 50 gives 7 by integer division, and 150 is treated as 100. Flags 0
     * shows no system volume UI. A percent of 40 maps back to 6, matching what showInlinePlayer
     * reported.
     */
    private void updateStreamVolume(int progressPercent) {
        if (host.getFragment().getParentActivity() != null) {
            AudioManager audioManager = (AudioManager) host.getFragment().getParentActivity().getSystemService(Context.AUDIO_SERVICE);
            int percent = Math.max(0, Math.min(100, progressPercent));
            int streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int targetVolume = (streamMax * percent) / 100;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
        }
    }

    /**
     * Changes only the player's own volume, 0 or full, and leaves the system stream volume
     * untouched.
     */
    private void toggleStreamSound(boolean mute) {
        if (player != null) {
            if (mute) {
                player.setVolume(0f);
            } else {
                player.setVolume(1f);
            }
        }
    }

    /**
     * With repeat off, a finished video reaches its ended state, which the listener reports to the
     * page as "ENDED". With repeat one, the same video loops and never ends.
     */
    private void updateAutoScrollState(boolean autoScroll) {
        if (player != null) {
            if (!autoScroll) {
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
            } else {
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
            }
        }
    }

    /**
     * Removing before posting keeps a single loop running, however many times this is called.
     */
    private void setUpdateProgress() {
        handler.removeCallbacks(updateProgress);
        handler.post(updateProgress);
    }

    /**
     * Sends one of IDLE, READY, BUFFERING or ENDED to the page.
     */
    private void notifyPlaybackState(String playbackState) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("state", playbackState);
        } catch (JSONException exception) {
            throw new RuntimeException(exception);
        }

        proto.postEvent("ET_updatePlaybackStatus", jsonObject);

    }

    private void notifySeekbarPosition(long duration, long pos) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("duration", duration);
            jsonObject.put("currentPosition", pos);
        } catch (JSONException exception) {
            throw new RuntimeException(exception);
        }

        proto.postEvent("ET_updateSeekbarPosition", jsonObject);

    }

    /**
     * If put throws, the error is logged and the event is still posted with whatever the object
     * holds.
     */
    private void sendMediaVolumePercent(int percent) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("percent", percent);
        } catch (JSONException e) {
            FileLog.e(e);
        }
        proto.postEvent("ET_mediaVolume", jsonObject);
    }

    /**
     * Tells the page which volume key was pressed, "up" or "down". Changing the volume is left to
     * the page.
     */
    private void sendVolumePressed(boolean up) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("direction", up ? "up" : "down");
            proto.postEvent("ET_volumePressed", jsonObject);
        } catch (JSONException exception) {
            FileLog.e(exception);
        }
    }

    /**
     * Asks the server for the view count of one channel message, with increment set so this
     * request counts as a view. The first returned count is posted to the page as "view".
     */
    private void requestMessageView(String jsonEvent) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonEvent);

        TLRPC.TL_inputPeerChannel peerChannel = new TLRPC.TL_inputPeerChannel();
        peerChannel.channel_id = jsonObject.getLong("channelId");
        peerChannel.access_hash = jsonObject.getLong("accessHash");

        TLRPC.TL_messages_getMessagesViews getMessagesViews = new TLRPC.TL_messages_getMessagesViews();
        getMessagesViews.peer = peerChannel;
        getMessagesViews.id.add(jsonObject.getInt("messageId"));
        getMessagesViews.increment = true;

        ConnectionsManager.getInstance(account).sendRequest(getMessagesViews, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // An error, a null response or an unexpected reply type sends nothing back to the
            // page.
            if (!(response instanceof TLRPC.TL_messages_messageViews))
                return;
            TLRPC.TL_messages_messageViews messageViews = (TLRPC.TL_messages_messageViews) response;
            if (messageViews.views == null || messageViews.views.isEmpty()) return;
            try {
                JSONObject object = new JSONObject();
                object.put("view", messageViews.views.get(0).views);
                proto.postEvent("ET_updateMessageView", object);
            } catch (JSONException e) {
                FileLog.e(e);
            }
        }));

    }

    /**
     * Fetches one channel message by id. It then either sends it to the user's own chat when
     * saveToMsg is true, or opens a share dialog for choosing destinations.
     */
    private void forwardMessages(String jsonEvent) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonEvent);

        boolean saveToSavedMessages = jsonObject.getBoolean("saveToMsg");

        TLRPC.TL_inputChannel channel = new TLRPC.TL_inputChannel();
        channel.channel_id = jsonObject.getLong("channelId");
        channel.access_hash = jsonObject.getLong("accessHash");

        TLRPC.TL_channels_getMessages getMessages = new TLRPC.TL_channels_getMessages();
        getMessages.channel = channel;
        getMessages.id.add(jsonObject.getInt("messageId"));

        ConnectionsManager.getInstance(account).sendRequest(getMessages, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // A reply that arrives after the bridge is destroyed is dropped, so no dialog or send
            // starts for a screen that is gone.
            if (proto.isDestroyed()) {
                return;
            }

            if (error != null || !(response instanceof TLRPC.messages_Messages)) {
                showMessageError();
                return;
            }

            ArrayList<MessageObject> messageObjects = new ArrayList<>();
            for (TLRPC.Message message : ((TLRPC.messages_Messages) response).messages) {
                // A deleted or inaccessible message comes back empty. Any such message aborts the
                // whole action with an error toast instead of sending part of the list.
                if (message instanceof TLRPC.TL_messageEmpty) {
                    showMessageError();
                    return;
                }
                messageObjects.add(new MessageObject(account, message, false, true));
            }

            if (saveToSavedMessages) {
                // The current user's own id is the destination, so the message lands in the user's
                // own chat.
                SendMessagesHelper.getInstance(account).sendMessage(messageObjects, UserConfig.getInstance(account).getClientUserId(), false, false, false, 0, 0);
            } else {

                fragment.showDialog(new ShareAlert(context, null, messageObjects, null, null, false, null, null, false, false, false, null, null));
            }
        }));
    }

    /**
     * Shows the generic localized error for failed forwards.
     */
    private void showMessageError() {
        Toast.makeText(context, LocaleController.getString(R.string.ErrorOccurred), Toast.LENGTH_LONG).show();
    }


    @Override
    public void onResume() {
        // The screen is kept on for the whole time this screen is resumed, whether or not a video
        // exists.
        setKeepScreenOn(true);
        // A player that the page hid is stopped (idle): it stays hidden.
        if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
            player.play();
            setUpdateProgress();
            if (playerView != null) {
                playerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        // Clears keep-screen-on and pauses the video, hiding its view until onResume.
        setKeepScreenOn(false);
        pauseInlinePlayer();
    }

    @Override
    public void onDestroy() {
        // Releases the player and removes its view, so nothing keeps playing or holds the window
        // flag after the screen is gone.
        stopInlinePlayer();
    }
}
