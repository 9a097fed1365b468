/*
 * Captures a fixed set of values when built and hands them back, unchanged, to the static
 * LaunchActivity.onAccountSelectedForBot once didSelectAccount is called with an account number.
 * The constructor copies each argument into a public final field of the same name, and
 * didSelectAccount passes those fields in declaration order with the account appended last. Field
 * references never change after construction, so every call forwards the same objects, though
 * mutable ones such as params or data may have changed contents in between. The only coupling to
 * the receiving method is positional: this argument list must match its parameter list.
 */
package org.solbevan.ui;

import java.util.HashMap;

import org.solbevan.messenger.browser.Browser;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.Components.AlertsCreator;

/**
 * Adapter from the AlertsCreator.AccountSelectDelegate callback to a static method on
 * LaunchActivity; it holds no logic of its own, only the values that method needs besides the
 * chosen account.
 */
public final class LaunchActivityAccountSelectDelegate implements AlertsCreator.AccountSelectDelegate {
    /**
     * Forwarded as the first argument; as a strong reference it stays reachable for as long as
     * this delegate does.
     */
    public final LaunchActivity activity;
    /**
     * Forwarded unchanged; this class never branches on it, so whatever it selects is decided by
     * onAccountSelectedForBot.
     */
    public final int type;
    public final String startParam;
    public final String url;
    public final String title;
    public final String botName;
    public final String botUsername;
    public final String payload;
    public final String language;
    public final String theme;
    public final String platform;
    public final String version;
    public final String startAppData;
    public final String referrer;
    public final boolean allowWrite;
    /**
     * Boxed Integer and Long fields such as this one may be null; they are forwarded as objects
     * and never unboxed here, so a null causes no exception in this class.
     */
    public final Integer replyToId;
    public final Long dialogId;
    public final Long userId;
    public final Integer threadId;
    public final String mode;
    /**
     * Raw HashMap without type arguments; the same map instance is forwarded, so entries changed
     * by other code after construction are what the callback sees.
     */
    public final HashMap params;
    public final String shareText;
    public final String shareUrl;
    public final String inlineQuery;
    public final String sourceUrl;
    /**
     * Forwarded alongside the separate wallPaperSlug, wallPaperTitle, wallPaperColor and
     * wallPaperPattern strings; this class derives none of them from the object or the reverse, so
     * each arrives as the caller gave it.
     */
    public final TLRPC.TL_wallPaper wallPaper;
    public final String wallPaperSlug;
    public final String wallPaperTitle;
    public final String wallPaperColor;
    public final String wallPaperPattern;
    public final boolean isDark;
    public final String fileName;
    public final int width;
    public final String caption;
    public final String filePath;
    public final String mimeType;
    public final String fileUrl;
    public final String fileId;
    public final Browser.Progress progress;
    public final boolean silent;
    public final int count;
    public final boolean forceReload;
    public final int offset;
    public final int limit;
    public final String locale;
    public final String extra;
    public final boolean isInline;
    public final String peerName;
    public final boolean showAlert;
    public final boolean showProgress;
    public final boolean isPrivate;
    public final boolean isGroup;
    public final boolean isChannel;
    public final String subtitle;
    public final Integer maxCount;
    public final boolean newWindow;
    /**
     * Array reference kept as given, not copied; the callback reads the array's contents as they
     * are when the account is selected, not as they were at construction.
     */
    public final byte[] data;
    public final String tag;

    /**
     * Takes one parameter per field in the same order as the field declarations; none is checked,
     * so null is accepted for every reference parameter and for each boxed number.
     */
    public LaunchActivityAccountSelectDelegate(LaunchActivity activity,
                                               int type,
                                               String startParam,
                                               String url,
                                               String title,
                                               String botName,
                                               String botUsername,
                                               String payload,
                                               String language,
                                               String theme,
                                               String platform,
                                               String version,
                                               String startAppData,
                                               String referrer,
                                               boolean allowWrite,
                                               Integer replyToId,
                                               Long dialogId,
                                               Long userId,
                                               Integer threadId,
                                               String mode,
                                               HashMap params,
                                               String shareText,
                                               String shareUrl,
                                               String inlineQuery,
                                               String sourceUrl,
                                               TLRPC.TL_wallPaper wallPaper,
                                               String wallPaperSlug,
                                               String wallPaperTitle,
                                               String wallPaperColor,
                                               String wallPaperPattern,
                                               boolean isDark,
                                               String fileName,
                                               int width,
                                               String caption,
                                               String filePath,
                                               String mimeType,
                                               String fileUrl,
                                               String fileId,
                                               Browser.Progress progress,
                                               boolean silent,
                                               int count,
                                               boolean forceReload,
                                               int offset,
                                               int limit,
                                               String locale,
                                               String extra,
                                               boolean isInline,
                                               String peerName,
                                               boolean showAlert,
                                               boolean showProgress,
                                               boolean isPrivate,
                                               boolean isGroup,
                                               boolean isChannel,
                                               String subtitle,
                                               Integer maxCount,
                                               boolean newWindow,
                                               byte[] data,
                                               String tag) {
        // Plain assignments only, with no validation, defaulting or copying, so anything arriving
        // in onAccountSelectedForBot is exactly what the constructor's caller supplied.
        this.activity = activity;
        this.type = type;
        this.startParam = startParam;
        this.url = url;
        this.title = title;
        this.botName = botName;
        this.botUsername = botUsername;
        this.payload = payload;
        this.language = language;
        this.theme = theme;
        this.platform = platform;
        this.version = version;
        this.startAppData = startAppData;
        this.referrer = referrer;
        this.allowWrite = allowWrite;
        this.replyToId = replyToId;
        this.dialogId = dialogId;
        this.userId = userId;
        this.threadId = threadId;
        this.mode = mode;
        this.params = params;
        this.shareText = shareText;
        this.shareUrl = shareUrl;
        this.inlineQuery = inlineQuery;
        this.sourceUrl = sourceUrl;
        this.wallPaper = wallPaper;
        this.wallPaperSlug = wallPaperSlug;
        this.wallPaperTitle = wallPaperTitle;
        this.wallPaperColor = wallPaperColor;
        this.wallPaperPattern = wallPaperPattern;
        this.isDark = isDark;
        this.fileName = fileName;
        this.width = width;
        this.caption = caption;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.fileUrl = fileUrl;
        this.fileId = fileId;
        this.progress = progress;
        this.silent = silent;
        this.count = count;
        this.forceReload = forceReload;
        this.offset = offset;
        this.limit = limit;
        this.locale = locale;
        this.extra = extra;
        this.isInline = isInline;
        this.peerName = peerName;
        this.showAlert = showAlert;
        this.showProgress = showProgress;
        this.isPrivate = isPrivate;
        this.isGroup = isGroup;
        this.isChannel = isChannel;
        this.subtitle = subtitle;
        this.maxCount = maxCount;
        this.newWindow = newWindow;
        this.data = data;
        this.tag = tag;
    }

    /**
     * Runs with the chosen account index and forwards it together with every stored field; nothing
     * is returned and no field is updated.
     */
    @Override
    public final void didSelectAccount(int account) {
        // Arguments follow field declaration order with account last. Many neighbours share a
        // type, for example the run of String values from startParam to referrer, so a swap would
        // still compile yet hand values to the wrong parameters; check against the
        // onAccountSelectedForBot signature when editing. Unlike LaunchActivityAttachMenuConsumer,
        // forceReload comes before offset and limit here.
        LaunchActivity.onAccountSelectedForBot(
                activity,
                type,
                startParam,
                url,
                title,
                botName,
                botUsername,
                payload,
                language,
                theme,
                platform,
                version,
                startAppData,
                referrer,
                allowWrite,
                replyToId,
                dialogId,
                userId,
                threadId,
                mode,
                params,
                shareText,
                shareUrl,
                inlineQuery,
                sourceUrl,
                wallPaper,
                wallPaperSlug,
                wallPaperTitle,
                wallPaperColor,
                wallPaperPattern,
                isDark,
                fileName,
                width,
                caption,
                filePath,
                mimeType,
                fileUrl,
                fileId,
                progress,
                silent,
                count,
                forceReload,
                offset,
                limit,
                locale,
                extra,
                isInline,
                peerName,
                showAlert,
                showProgress,
                isPrivate,
                isGroup,
                isChannel,
                subtitle,
                maxCount,
                newWindow,
                data,
                tag,
                account
        );
    }
}
