/*
 * Connects a web-based trends page to the app. It builds the page URL from theme, font and locale
 * settings, fetches an auth hash for the page, and answers page events for ads, map links, hashtag
 * search and the user's live streams. initialize must run first: it stores the account, fragment
 * and context the handlers use, and it subscribes to live-chat reload and file-loaded
 * notifications, which onDestroy removes. Live streams go from the messages controller through
 * sendLives into a JSONArray that grows across calls, and a request flag decides when that array
 * is posted to the page. Links the page follows open in the app's browser handling, and main-frame
 * load failures go to the shared error screens.
 */
package org.solbevan.ui.webContainer.screens;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.solbevan.helper.WebViewProto;
import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.BuildVars;
import org.solbevan.messenger.FileLoader;
import org.solbevan.messenger.FileLog;
import org.solbevan.messenger.ImageLocation;
import org.solbevan.messenger.LocaleController;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.NotificationCenter;
import org.solbevan.messenger.SharedConfig;
import org.solbevan.messenger.UserConfig;
import org.solbevan.messenger.browser.Browser;
import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.DialogsActivity;
import org.solbevan.ui.webContainer.WebScreenHost;
import org.solbevan.ui.webContainer.config.WebScreen;
import org.json.JSONArray;

public class TrendsWebScreen implements WebScreen, NotificationCenter.NotificationCenterDelegate {
    private int account;
    private Context context;
    private BaseFragment fragment;
    private WebViewProto proto;
    /**
     * Set by onDestroy and checked in the ad callback and the notification handler, so replies
     * that arrive late do nothing.
     */
    private boolean destroyed;
    /**
     * Set by ET_getPersonalLives and cleared by sendLives once the lives are posted.
     */
    private boolean requested;
    
    /**
     * Keys have the form chatId_messageId. Chat 42 streaming message 7 gives "42_7", so a new
     * message id in the same chat counts as a new stream.
     */
    private final Set<String> processedChatKeys = new HashSet<>();
    /**
     * Never cleared, so each post carries every live gathered since this screen was created.
     */
    private final JSONArray lives = new JSONArray();

    @Override
    public void initialize(WebScreenHost host, WebViewProto proto) {
        this.proto = proto;
        // The account comes from the host fragment, and the same value is later used to remove the
        // observers.
        this.account = host.getFragment().getCurrentAccount();
        this.fragment = host.getFragment();
        this.context = host.getWebview().getContext();
        
        // Handlers are keyed by event name. loadAds ignores the event's data.
        proto.registerEventHandler("ET_getTrendAds", (data) -> loadAds());
        proto.registerEventHandler("ET_openMap", this::openMap);
        proto.registerEventHandler("ET_searchHashtag", this::searchHashtag);
        // The lives that the app knows are sent at once, or when the photos they wait for are on disk.
        proto.registerEventHandler("ET_getPersonalLives", (data) -> {
            requested = true;
            sendLives();
        });
        
        // Both subscriptions go to this account's notification center and are removed with the
        // same account in onDestroy.
        NotificationCenter.getInstance(account).addObserver(this, 
                NotificationCenter.liveChatsNeedReload);
        NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.fileLoaded);
    }

    @Override
    public void loadSkeleton(WebView webview) {
        AndroidUtilities.webViewLoadTrendSkeleton(webview);
    }

    @Override
    public String buildScreenUrl(String authHash, int actionBarHeight, int buttonNavigationHeight, int systemStatusBarHeight, int systemNavigationBarHeight) {
        // Colors are sent as decimal ints through String.valueOf, so an opaque color such as
        // 0xFF000000 becomes "-16777216". isDark is sent as "true" or "false".
        return Uri.parse("https://trends.app.example/trends/").buildUpon()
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
                .appendQueryParameter("client", "Android")
                .build().toString();
    }

    @Override
    public void fetchScreenAuthHash(Consumer<String> callback) {
        TLRPC.TL_GetAuthHash req = new TLRPC.TL_GetAuthHash();
        req.location = new TLRPC.TL_inputAuthHashTrend();
        // The reply is cast to TL_UserPayHash. A failed cast or an exception thrown by the
        // callback is logged and not passed on.
        ConnectionsManager.getInstance(UserConfig.selectedAccount)
                .sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                    // On a request error the callback is never invoked.
                    if (error == null) {
                        try {
                            callback.accept(((TLRPC.TL_UserPayHash) response).hash);
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                    }
                }));
    }

    @Override
    public WebViewClient customWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Every navigation is handed to Browser, and returning true stops the web view
                // from loading it itself.
                Browser.openUrl(view.getContext(), request.getUrl());
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a main-frame failure replaces the page. Failed subresources are ignored.
                if (request.isForMainFrame()) {
                    AndroidUtilities.webViewConnectionErrorHandler(view, "trend");
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only statuses of 400 and above count. For example, 404 shows the services error,
                // while 304 does not.
                if (request.isForMainFrame() && errorResponse.getStatusCode() > 399) {
                    AndroidUtilities.webViewServicesErrorHandler(view, "trend", errorResponse.getStatusCode());
                }
            }
        };
    }

    private void loadAds() {
        TLRPC.TL_ads_getAdsPack req = new TLRPC.TL_ads_getAdsPack();
        req.location = new TLRPC.TL_ads_inputAdsLocationTrends();
        req.location.groupTitle = "";

        ConnectionsManager.getInstance(account)
            .sendRequest(req, (res, err) -> AndroidUtilities.runOnUIThread(() -> {
                // Errors are dropped without a reply, so the page receives no ET_SendTrendAds
                // event.
                if (destroyed || err != null) return;
                // Any other reply type is ignored.
                if (res instanceof TLRPC.TL_ads_AdPack) {
                    TLRPC.TL_ads_AdPack pack = (TLRPC.TL_ads_AdPack) res;
                    proto.postEvent("ET_SendTrendAds", AndroidUtilities.convertAdsToJson(pack.ads), null);
                }
            }), ConnectionsManager.RequestFlagFailOnServerErrors);
    }

    private void openMap(String link) {
        // The link is wrapped in a simple ad with an empty title, so the shared ad-action handling
        // opens it.
        TLRPC.Ads_Ad ad = new TLRPC.TL_ads_simpleAd();
        ad.title = "";

        TLRPC.TL_ads_MapAction action = new TLRPC.TL_ads_MapAction();
        // A null or empty link falls back to the map host URL from the messages controller.
        action.link = (link == null || link.isEmpty()) ?
                MessagesController.getInstance(account).mapHostUrl : link;

        ad.action = action;

        Browser.performAdAction(context, ad, fragment);
    }

    private void searchHashtag(String query) {
        DialogsActivity activity = new DialogsActivity(null);
        activity.setCurrentAccount(account);
        activity.setSearchString(query);
        // The initial search type is 1 when the layout is RTL and 4 otherwise.
        activity.setInitialSearchType(LocaleController.isRTL ? 1 : 4);

        // The search opens on top of the host fragment's stack.
        fragment.presentFragment(activity);
    }

    private void sendLives() {
        // Iterating a copied list keeps the loop apart from the controller's map.
        ArrayList<TLRPC.Chat> values = new ArrayList<>(MessagesController.getInstance(account).livechats.values());
        boolean waiting = false;

        for (TLRPC.Chat chat : values) {
            if (chat == null) continue;

            // Each live stream (chat and message) is added only once
            String key = chat.id + "_" + chat.live_stream_msg_id;
            if (processedChatKeys.contains(key)) continue;

            // A chat without a photo location is still sent, without a preview. A photo that is
            // not on disk yet is fetched first: its fileLoaded runs this again.
            final ImageLocation loc = ImageLocation.getForUserOrChat(chat, ImageLocation.TYPE_SMALL);
            // When the chat has no photo location, preview stays null, and the chat is sent with
            // that null preview.
            File preview = loc != null && loc.location != null ?
                    FileLoader.getInstance(account).getPathToAttach(loc.location, null, true) : null;
            if (preview != null && !preview.exists()) {
                FileLoader.getInstance(account).loadFile(loc, chat, null, 0, 1);
                waiting = true;
                continue;
            }
            // A key is marked only once its photo is on disk, so a chat whose photo is still
            // downloading is tried again on a later pass.
            processedChatKeys.add(key);

            try {
                // If conversion throws, the error is logged, but the key stays marked, so that
                // chat is not tried again. For example, with chat A's photo cached and chat B's
                // missing, the first pass adds A and starts B's download. A later fileLoaded pass
                // adds B, and a pending request then posts both.
                lives.put(AndroidUtilities.convertLiveToJson(chat, AndroidUtilities.convertFileToBase64(preview)));
            } catch (Exception e) {
                FileLog.e(e);
            }
        }

        // Lives are collected on every reload, but posted only once per ET_getPersonalLives
        // request, when no photo is still on its way, after which the flag is cleared.
        if (requested && !waiting) {
            proto.postEvent("ET_sendPersonalLives", lives);
            requested = false;
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (destroyed) return;
        if (id == NotificationCenter.liveChatsNeedReload || id == NotificationCenter.fileLoaded) {
            // Both notifications run the same pass and ignore their arguments. Any file finishing,
            // not only a chat photo, triggers a pass.
            sendLives();
        }
    }

    @Override
    public void onDestroy() {
        // The flag is set before the observers are removed, so ad replies still in flight are
        // dropped.
        destroyed = true;
        NotificationCenter.getInstance(account)
                .removeObserver(this, NotificationCenter.liveChatsNeedReload);
        NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.fileLoaded);
    }
}
