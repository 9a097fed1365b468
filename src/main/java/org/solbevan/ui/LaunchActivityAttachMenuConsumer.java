/*
 * Stores an attach-menu bot, a request id and a long list of launch values, and when accept
 * receives a result it casts that result to Boolean and forwards it, with every stored value, to
 * the static LaunchActivity.handleAttachMenuBotResult. The constructor only assigns fields; accept
 * only casts and forwards, appending the Boolean as the final argument. It implements ExoPlayer's
 * Consumer without a type argument, so the compiler does not check what is passed to accept, and a
 * value of another type fails at the cast. Field references never change after construction, so
 * repeated calls forward the same objects.
 */
package org.solbevan.ui;

import com.google.android.exoplayer2.util.Consumer;

import java.util.HashMap;

import org.solbevan.messenger.browser.Browser;
import org.solbevan.tgnet.TLRPC;

/**
 * Raw Consumer: accept takes Object, so the Boolean result type is enforced only by the cast
 * inside accept.
 */
public final class LaunchActivityAttachMenuConsumer implements Consumer {
    public final LaunchActivity activity;
    /**
     * Forwarded second, just after the activity; this class never reads it, so its contents matter
     * only to the receiving method.
     */
    public final TLRPC.TL_attachMenuBot attachMenuBot;
    /**
     * Plain int forwarded as captured; this class compares it with nothing, so it carries the id
     * of the request this consumer was built for and nothing more.
     */
    public final int requestId;

    /**
     * Boxed and may be null; like the other Long and Integer fields it is forwarded without
     * unboxing. It sits after requestId here, whereas LaunchActivityAttachMenuRunnable places
     * chatId before attachMenuBot.
     */
    public final Long chatId;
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
     * Raw HashMap forwarded by reference, so later changes to the map by other code are visible
     * when accept runs.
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
     * height exists here and in LaunchActivityAttachMenuRunnable but not in the account-select or
     * dialog-request delegates, which carry width alone.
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
     * offset and limit are declared, and forwarded, before forceReload here; the account-select
     * and dialog-request delegates use the opposite order, so copy argument lists between these
     * classes with care.
     */
    public final int offset;
    public final int limit;
    public final boolean forceReload;
    public final String locale;
    public final TLRPC.User user;
    /**
     * Forwarded, not run, by this class; whether and when it runs is decided by
     * handleAttachMenuBotResult.
     */
    public final Runnable onDone;
    public final boolean showAlert;
    public final boolean showProgress;
    public final boolean isInline;
    public final boolean isPrivate;
    public final boolean isGroup;
    /**
     * Present here but not in LaunchActivityAttachMenuRunnable, which goes straight from isGroup
     * to extra.
     */
    public final boolean isChannel;
    public final String extra;
    public final boolean newWindow;

    /**
     * One parameter per field in declaration order; each is assigned as given, with no null checks
     * and no copies of arrays, maps or objects.
     */
    public LaunchActivityAttachMenuConsumer(LaunchActivity activity,
                                            TLRPC.TL_attachMenuBot attachMenuBot,
                                            int requestId,
                                            Long chatId,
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
                                            boolean isChannel,
                                            String extra,
                                            boolean newWindow) {
        // Assignments only; the consumer is fully set up here and holds no other state, so accept
        // may be called as soon as construction returns.
        this.activity = activity;
        this.attachMenuBot = attachMenuBot;
        this.requestId = requestId;
        this.chatId = chatId;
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
        this.isChannel = isChannel;
        this.extra = extra;
        this.newWindow = newWindow;
    }

    /**
     * Receives the result as an Object; the cast below does all the type handling there is.
     */
    @Override
    public final void accept(Object obj) {
        // Unchecked cast: a null obj gives a null hasUrl without error, since nothing here unboxes
        // it, while any non-Boolean object throws ClassCastException before
        // handleAttachMenuBotResult is reached.
        Boolean hasUrl = (Boolean) obj;
        // Argument order is field order followed by hasUrl. Many adjacent parameters share String
        // or boolean types, so a swapped pair still compiles; compare with the target signature
        // when adding or moving a value.
        LaunchActivity.handleAttachMenuBotResult(
                activity,
                attachMenuBot,
                requestId,
                chatId,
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
                isChannel,
                extra,
                newWindow,
                hasUrl
        );
    }
}
