/*
 * Captures the same values as LaunchActivityAccountSelectDelegate up to newWindow, without its
 * data and tag, and adds an AlertDialog and an onDone Runnable. When run is called as a
 * RequestDelegate, it forwards all of them, followed by the TLObject response and the TL_error it
 * received, to the static LaunchActivity.handleDialogRequestResponse. Neither response nor error
 * is checked here, so a null in either reaches the handler as is. The constructor only assigns, so
 * each field holds exactly what the caller supplied, and the references never change afterwards.
 */
package org.solbevan.ui;

import java.util.HashMap;

import org.solbevan.messenger.browser.Browser;
import org.solbevan.tgnet.RequestDelegate;
import org.solbevan.tgnet.TLObject;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.AlertDialog;

/**
 * Network callback adapter; it keeps no state beyond its final fields and does no work besides the
 * single forwarding call.
 */
public final class LaunchActivityDialogRequestDelegate implements RequestDelegate {
    public final LaunchActivity activity;
    /**
     * Forwarded unchanged; no branch in this class depends on it.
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
     * Boxed Integer and Long fields such as this may be null; they are forwarded without unboxing,
     * so a null raises no exception here.
     */
    public final Integer replyToId;
    public final Long dialogId;
    public final Long userId;
    public final Integer threadId;
    public final String mode;
    /**
     * Raw HashMap forwarded by reference; the handler sees the map's contents as they are when the
     * response arrives, not when this delegate was built.
     */
    public final HashMap params;
    public final String shareText;
    public final String shareUrl;
    public final String inlineQuery;
    public final String sourceUrl;
    /**
     * Forwarded next to the separate wallPaperSlug, wallPaperTitle, wallPaperColor and
     * wallPaperPattern strings; none is derived from another here.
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
    /**
     * Browser.Progress object forwarded by reference; this class never calls it.
     */
    public final Browser.Progress progress;
    public final boolean silent;
    public final int count;
    /**
     * forceReload sits before offset and limit, as in LaunchActivityAccountSelectDelegate but
     * opposite to the attach-menu classes.
     */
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
    /**
     * Boxed and may be null, unlike the int count above; forwarded without unboxing.
     */
    public final Integer maxCount;
    public final boolean newWindow;
    /**
     * This class neither shows nor dismisses the dialog; the reference simply rides along to
     * handleDialogRequestResponse.
     */
    public final AlertDialog dialog;
    /**
     * Forwarded, not run, by this class; it follows dialog as the last captured value.
     */
    public final Runnable onDone;

    /**
     * One parameter per field in declaration order; nothing is checked or copied, so every
     * reference parameter, including dialog and onDone, may be null as far as this class goes.
     */
    public LaunchActivityDialogRequestDelegate(LaunchActivity activity,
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
                                               AlertDialog dialog,
                                               Runnable onDone) {
        // Plain assignments only; no field is derived from another, so each reaches
        // handleDialogRequestResponse exactly as given.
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
        this.dialog = dialog;
        this.onDone = onDone;
    }

    /**
     * Receives the request's response and error; both are passed on untouched, after every stored
     * field.
     */
    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Argument order is field order, then response, then error. Long runs of String and
        // boolean parameters mean a swapped pair still compiles, so check the
        // handleDialogRequestResponse signature when adding or moving a value; response and error
        // must stay last, in that order.
        LaunchActivity.handleDialogRequestResponse(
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
                dialog,
                onDone,
                response,
                error
        );
    }
}
