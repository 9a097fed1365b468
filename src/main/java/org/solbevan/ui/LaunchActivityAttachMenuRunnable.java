/*
 * Captures a chat id, an attach-menu bot, a shared AtomicBoolean, a request id and a long list of
 * launch values, and when run is called hands all of them, unchanged and in field declaration
 * order, to the static LaunchActivity.runAttachMenuBotOpen. The constructor only assigns fields,
 * and run only forwards; nothing is appended and nothing is returned. The AtomicBoolean is passed
 * by reference, so the same flag object held by the creator reaches runAttachMenuBotOpen and any
 * change made through one holder is seen by the others. Because run takes no arguments, every
 * input must already be set at construction.
 */
package org.solbevan.ui;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.solbevan.messenger.browser.Browser;
import org.solbevan.tgnet.TLRPC;

/**
 * Runnable wrapper with no logic of its own; posting it anywhere simply defers the single static
 * call in run until the runner executes it.
 */
public final class LaunchActivityAttachMenuRunnable implements Runnable {
    public final LaunchActivity activity;
    /**
     * Boxed and may be null; placed before attachMenuBot here, while
     * LaunchActivityAttachMenuConsumer places it after requestId, so the two constructors are not
     * interchangeable in argument order.
     */
    public final Long chatId;
    public final TLRPC.TL_attachMenuBot attachMenuBot;
    /**
     * Shared mutable flag; this class never reads or sets it, only forwards the reference, so its
     * value is whatever other holders have set when run executes.
     */
    public final AtomicBoolean handled;
    /**
     * Forwarded as captured; nothing here compares it with any other id.
     */
    public final int requestId;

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
    public final Integer replyToId;
    public final Long dialogId;
    public final Long userId;
    public final Integer threadId;
    public final String mode;
    /**
     * Raw HashMap forwarded by reference; entries changed after construction are what
     * runAttachMenuBotOpen receives.
     */
    public final HashMap params;
    public final String shareText;
    public final String shareUrl;
    public final String inlineQuery;
    public final String sourceUrl;
    public final TLRPC.TL_wallPaper wallPaper;
    public final String wallPaperSlug;
    public final String wallPaperTitle;
    public final String wallPaperColor;
    public final String wallPaperPattern;
    public final boolean isDark;
    public final String fileName;
    public final int width;
    /**
     * Plain int paired with width; unlike the boxed fields it can never be null.
     */
    public final int height;
    public final String caption;
    public final String filePath;
    public final String mimeType;
    public final String fileUrl;
    public final String fileId;
    public final Browser.Progress progress;
    public final boolean silent;
    public final int count;
    /**
     * offset and limit precede forceReload, matching LaunchActivityAttachMenuConsumer but not the
     * account-select or dialog-request delegates.
     */
    public final int offset;
    public final int limit;
    public final boolean forceReload;
    public final String locale;
    public final TLRPC.User user;
    /**
     * Forwarded, not run; this class never calls it.
     */
    public final Runnable onDone;
    public final boolean showAlert;
    public final boolean showProgress;
    public final boolean isInline;
    public final boolean isPrivate;
    /**
     * Followed directly by extra: this class has no isChannel field, unlike
     * LaunchActivityAttachMenuConsumer.
     */
    public final boolean isGroup;
    public final String extra;
    public final boolean newWindow;

    /**
     * One parameter per field in declaration order, assigned without checks; every reference
     * parameter, including handled and onDone, may be null as far as this class is concerned.
     */
    public LaunchActivityAttachMenuRunnable(LaunchActivity activity,
                                            Long chatId,
                                            TLRPC.TL_attachMenuBot attachMenuBot,
                                            AtomicBoolean handled,
                                            int requestId,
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
                                            int height,
                                            String caption,
                                            String filePath,
                                            String mimeType,
                                            String fileUrl,
                                            String fileId,
                                            Browser.Progress progress,
                                            boolean silent,
                                            int count,
                                            int offset,
                                            int limit,
                                            boolean forceReload,
                                            String locale,
                                            TLRPC.User user,
                                            Runnable onDone,
                                            boolean showAlert,
                                            boolean showProgress,
                                            boolean isInline,
                                            boolean isPrivate,
                                            boolean isGroup,
                                            String extra,
                                            boolean newWindow) {
        // Plain assignments; handled is stored as the same object, not a fresh copy, which is what
        // lets the flag be shared.
        this.activity = activity;
        this.chatId = chatId;
        this.attachMenuBot = attachMenuBot;
        this.handled = handled;
        this.requestId = requestId;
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
        this.height = height;
        this.caption = caption;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.fileUrl = fileUrl;
        this.fileId = fileId;
        this.progress = progress;
        this.silent = silent;
        this.count = count;
        this.offset = offset;
        this.limit = limit;
        this.forceReload = forceReload;
        this.locale = locale;
        this.user = user;
        this.onDone = onDone;
        this.showAlert = showAlert;
        this.showProgress = showProgress;
        this.isInline = isInline;
        this.isPrivate = isPrivate;
        this.isGroup = isGroup;
        this.extra = extra;
        this.newWindow = newWindow;
    }

    /**
     * Executes on whatever thread runs this Runnable; the class adds no synchronisation beyond
     * what the AtomicBoolean itself provides.
     */
    @Override
    public final void run() {
        // Arguments follow field declaration order exactly. Adjacent parameters often share a
        // type, such as the String run from startParam to referrer or the booleans from showAlert
        // to isGroup, so a swap compiles silently; check the runAttachMenuBotOpen signature when
        // editing.
        LaunchActivity.runAttachMenuBotOpen(
                activity,
                chatId,
                attachMenuBot,
                handled,
                requestId,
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
                height,
                caption,
                filePath,
                mimeType,
                fileUrl,
                fileId,
                progress,
                silent,
                count,
                offset,
                limit,
                forceReload,
                locale,
                user,
                onDone,
                showAlert,
                showProgress,
                isInline,
                isPrivate,
                isGroup,
                extra,
                newWindow
        );
    }
}
