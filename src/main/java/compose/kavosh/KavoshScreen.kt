/*
 * Shows a scrolling explore feed of messages, either general or filtered by one hashtag, drawn
 * with Compose inside a classic fragment view. createView builds the action bar and a ComposeView
 * whose KavoshScreenUi reads a KavoshScreenViewModel from this screen's own ViewModelStore and
 * passes every cell action back to fragment methods such as didPressMedia, shareOut and goToChat.
 * View-count updates arrive through NotificationCenter, go into the updateMessageViews LiveData
 * and are forwarded to the view model. A media tap records the tapped cell in currentCell before a
 * viewer opens, so photoViewerProvider can place the opening animation over that cell.
 * onFragmentCreate registers the observer, and onFragmentDestroy removes it, clears the store and
 * disposes the composition.
 */
package compose.kavosh

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseIntArray
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.collection.LongSparseArray
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import compose.kavosh.viewModel.KavoshScreenViewModel
import compose.ui.theme.SolbevanComposeTheme
import org.solbevan.messenger.AndroidUtilities
import org.solbevan.messenger.FileLoader
import org.solbevan.messenger.FileLog
import org.solbevan.messenger.LocaleController
import org.solbevan.messenger.MediaController
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.NotificationCenter
import org.solbevan.messenger.R
import org.solbevan.messenger.SendMessagesHelper
import org.solbevan.messenger.UserConfig
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.ActionBar
import org.solbevan.ui.ActionBar.AlertDialog
import org.solbevan.ui.ActionBar.BackDrawable
import org.solbevan.ui.ActionBar.BaseFragment
import org.solbevan.ui.ActionBar.Theme
import org.solbevan.ui.ChatActivity
import org.solbevan.ui.Components.ShareAlert
import org.solbevan.ui.PhotoViewer
import org.solbevan.ui.ThemePreviewActivity
import org.solbevan.features.explore.cells.KavoshMediaCell
import org.solbevan.messenger.browser.Browser
import java.io.File
import java.util.Locale
import kotlinx.coroutines.flow.distinctUntilChanged

class KavoshScreen : BaseFragment, NotificationCenter.NotificationCenterDelegate {
    lateinit var composeView: ComposeView
    /**
     * Written by the onMediaClicked lambda just before didPressMedia runs. Read by
     * photoViewerProvider to find where the tapped image sits on screen. It is not cleared when
     * the viewer closes, so it keeps pointing at the last tapped cell.
     */
    var currentCell: KavoshMediaCell? = null
    /**
     * Set to true on every didPressMedia call. Only the close listener added in
     * openPhotoViewerForMessage sets it back to false, so the video, theme and document branches
     * leave it true.
     */
    private var isPhotoViewerOpen = false
    /**
     * Holds the latest batch from didUpdateMessagesViews. It starts as an empty array, and a new
     * observer receives the current value when it becomes active, so the view model's first update
     * is that empty batch.
     */
    val updateMessageViews = MutableLiveData<LongSparseArray<SparseIntArray>>(LongSparseArray())
    /**
     * Null when the screen is opened for a hashtag. Otherwise the first LaunchedEffect adds it to
     * the feed before any search results, so it becomes the first item.
     */
    private val messageObject: MessageObject?
    private val viewModelStoreOwner = object : ViewModelStoreOwner {
        // Each screen instance gets a fresh store. onFragmentDestroy clears it, so any view model
        // created through it ends with this screen.
        override val viewModelStore = ViewModelStore()
    }
    /**
     * Set only by the hashtag constructor. Null means the general feed. A non-null value becomes
     * the action bar title and is passed to every viewModel.search call.
     */
    private var hashtag: String? = null

    constructor(messageObject: MessageObject?) : super() {
        this.messageObject = messageObject
    }

    /**
     * The null is cast to MessageObject? so the call resolves to the other constructor and is not
     * ambiguous with this String one. hashtag is assigned after that constructor returns.
     */
    constructor(hashtag: String) : this(null as MessageObject?) {
        this.hashtag = hashtag
    }

    override fun createView(context: Context): View {
        fragmentView = LinearLayout(context)
        // Without a hashtag the title is the localized "Explore" string. With one, the raw hashtag
        // text is shown as given.
        actionBar.setTitle(if (hashtag == null) LocaleController.getString("Explore", R.string.Explore) else hashtag)
        actionBar.setBackButtonDrawable(BackDrawable(false))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Only id -1 closes the screen. Any other menu id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        fragmentView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        (fragmentView as LinearLayout).setOrientation(LinearLayout.VERTICAL)
        // Returning true consumes every touch that reaches the container itself, so touches on it
        // are handled here and are not passed on to views behind the screen.
        fragmentView.setOnTouchListener { v, event -> true }
        (fragmentView as LinearLayout).addView(ComposeView(context).apply {
            // Keeps a reference so onFragmentDestroy can dispose the composition and
            // forwardMessage can take its context.
            composeView = this
            // The composition is disposed when the view tree's lifecycle is destroyed or this
            // screen is, not on every detach.
            this.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                SolbevanComposeTheme {
                    Surface(modifier = Modifier.background(Color(Theme.getColor("windowBackgroundGray")))) {
                        // The lambdas are matched to KavoshScreenUi's parameters by position. The
                        // trailing comment after each one names the parameter it fills, so their
                        // order must follow the parameter list.
                        KavoshScreenUi(
                            this@KavoshScreen.messageObject,
                            hashtag,
                            { dialogId -> goToChat(dialogId, 0) }, //onAvatarClicked
                            { kavoshMediaCell: KavoshMediaCell, messageObject: MessageObject ->
                                this@KavoshScreen.currentCell = kavoshMediaCell
                                // currentCell must be assigned first. During didPressMedia,
                                // PhotoViewer asks photoViewerProvider for the image's place, and
                                // the provider only answers when currentCell shows the same
                                // message.
                                didPressMedia(messageObject)
                            }, //onMediaClicked
                            { messageObject: MessageObject -> shareOut(messageObject) }, //onShareOutClicked
                            { messageObject: MessageObject ->
                                forwardMessage(
                                    messageObject,
                                    composeView.context
                                )
                            }, //onShareClicked
                            { messageObject: MessageObject -> viewMessageInChat(messageObject) }, //onViewMessageClicked
                            { messageObject: MessageObject ->
                                saveToCloud(
                                    messageObject,
                                    currentAccount
                                )
                            }, //onSaveClicked
                            { mention: String ->
                                if (mention.startsWith("@")) {
                                    // An "@name" mention has its "@" removed, and the rest is
                                    // appended to a fixed profile address base before it is opened
                                    // in the browser.
                                    Browser.openUrl(
                                        context,
                                        Uri.parse("https://messenger.example/${mention.substring(1)}")
                                    )
                                }else{
                                    // Any mention text without a leading "@" is passed to the
                                    // browser unchanged.
                                    Browser.openUrl(context, mention)
                                }
                            }, //onMentionClicked
                            { hashtag: String, dialogId: Long ->
                                presentFragment(KavoshScreen(hashtag))
                            }, //onHashtagClicked( hashtag: String): Unit
                            {
                                val link = it.lowercase(Locale.getDefault())
                                Browser.openUrl(context,if (!link.contains("://") ) "http://$it" else it )
                            }, //onLinkClicked( link: String): Unit
                        )
                    }
                }
            }
            // This gives the ComposeView this screen's own ViewModelStoreOwner, so viewModel() in
            // KavoshScreenUi resolves a store that a screen pushed on top does not share.
            setViewTreeViewModelStoreOwner(viewModelStoreOwner)
        })
        // The returned container holds only the ComposeView. The action bar is managed by
        // BaseFragment and is not part of this layout.
        return fragmentView
    }

    override fun onFragmentCreate(): Boolean {
        // Registered here and removed in onFragmentDestroy. The same currentAccount is used both
        // times, so the instance that registers is also the one that unregisters.
        NotificationCenter.getInstance(currentAccount)
            .addObserver(this, NotificationCenter.didUpdateMessagesViews)
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        NotificationCenter.getInstance(currentAccount)
            .removeObserver(this, NotificationCenter.didUpdateMessagesViews)
        // Clearing the store ends the view models created through it. A later viewModel() call in
        // this owner would create new instances.
        viewModelStoreOwner.viewModelStore.clear()
        if (::composeView.isInitialized) {
            // The view tree's lifecycle outlives this screen: its hold on the view goes, and the
            // composition with it.
            composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            // Switching the strategy first removes the lifecycle-bound disposal hook. The explicit
            // dispose then frees the composition right away instead of waiting for the view tree's
            // lifecycle to end.
            composeView.disposeComposition()
        }
        super.onFragmentDestroy()
    }


    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.didUpdateMessagesViews) {
            // The first argument is cast without a check, and a null array is ignored. postValue
            // hands the value to the main thread, so the observer registered in KavoshScreenUi
            // runs there whatever thread the notification is posted from.
            val array = args[0] as LongSparseArray<SparseIntArray>?
            array?.let { updateMessageViews.postValue(it) }
        }
    }

    @Composable
    fun KavoshScreenUi(
        messageObject: MessageObject?,
        hashtag: String?,
        onAvatarClicked: (Long) -> Unit,
        onMediaClicked: (KavoshMediaCell, MessageObject) -> Unit,
        onShareOutClicked: (MessageObject) -> Unit,
        onShareClicked: (MessageObject) -> Unit,
        onViewMessageClicked: (MessageObject) -> Unit,
        onSaveClicked: (MessageObject) -> Unit,
        onMentionClicked: (String) -> Unit,
        onHashtagClicked: (String, Long) -> Unit,
        onLinkClicked: (String) -> Unit
    ) {

        // Resolved through the ViewModelStoreOwner set on the ComposeView in createView. The same
        // instance therefore survives recompositions for as long as this screen's store is not
        // cleared.
        val viewModel: KavoshScreenViewModel = viewModel()
        val lazyListState = rememberLazyListState()
        val lifecycleOwner = LocalLifecycleOwner.current
        // -1 matches no index, so no cell is treated as completely visible until the first layout
        // pass reports a qualifying item.
        val currentKavoshIndex = remember { mutableIntStateOf(-1) }

        // Keyed on Unit, so the block runs once each time this composable enters composition. The
        // clear must come first, so that the opening message is added to an empty list ahead of
        // the first search results.
        LaunchedEffect(Unit) {
            viewModel.clear()
            viewModel.loadTrends()
            messageObject?.let {
                viewModel.messages.add(it)
            }
            viewModel.search(hashtag)
            // The observer is tied to lifecycleOwner, so LiveData stops delivering when that
            // lifecycle is inactive and removes the observer when it is destroyed. A fresh entry
            // into composition adds another observer.
            updateMessageViews.observe(
                lifecycleOwner,
                { array -> viewModel.updateMessageViews(array) })
        }

        // Marks the last item that is at least 70% inside the viewport as the current one
        LaunchedEffect(lazyListState) {
            // Example: viewport end 1000, item at offset 600 with size 500. 600 + 500 × 0.7 = 950,
            // which is ≤ 1000, so it qualifies. An item with a negative offset never qualifies,
            // because it starts above the viewport.
            snapshotFlow { lazyListState.layoutInfo.visibleItemsInfo }
                .distinctUntilChanged()
                .collect { visibleItems ->
                    visibleItems.forEach { item ->
                        if (item.offset >= 0 &&
                            item.offset + item.size * 0.7 <= lazyListState.layoutInfo.viewportEndOffset
                        ) {
                            // Every qualifying item overwrites the value in visible order. If
                            // items 4 and 5 both qualify, 5 wins. If no item qualifies, the
                            // previous index is kept.
                            currentKavoshIndex.intValue = item.index
                        }
                    }
                }
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Color(
                        Theme.getColor(
                            "windowBackgroundGray"
                        )
                    )
                )
            ,
            contentAlignment = Alignment.TopStart
        ) {
            val messages = viewModel.messages
            LazyColumn(
                state = lazyListState
            ) {
                items(
                    messages.size
                ) { index ->
                    val message = messages[index]
                    // When updateViews has no pair for this message's id, the cell is given a view
                    // count of 1.
                    val viewCount =
                        viewModel.updateViews.find { pair -> pair.first == message.id }?.second ?: 1
                    KavoshCellCompose(false,
                        messageObject = message,
                        null,
                        updatedView = viewCount,
                        isCompletelyVisible = index == currentKavoshIndex.intValue,
                        onAvatarClicked = { onAvatarClicked(message.dialogId) },
                        onMediaClicked = { kavoshMediaCell: KavoshMediaCell ->
                            onMediaClicked(kavoshMediaCell, message)
                        },
                        onShareOutClicked = { onShareOutClicked(message) },
                        onShareClicked = { onShareClicked(message) },
                        onViewMessageClicked = { onViewMessageClicked(message) },
                        onSaveClicked = { onSaveClicked(message) },
                        onMentionClicked = onMentionClicked,
                        onHashtagClicked = onHashtagClicked,
                        onLinkClicked = onLinkClicked
                    )
                    // Paging runs during composition. With 20 messages, composing any index from
                    // 17 to 19 calls search again unless a load is already in progress. The
                    // isLoading check keeps one scroll from starting several loads at once.
                    if (index >= messages.size - 3 && !viewModel.isLoading) {
                        viewModel.search(hashtag)
                    }
                }
            }
            // Drawn over the list, aligned to the bottom edge of the Box, and shown only while the
            // view model reports a load in progress.
            if (viewModel.isLoading) {
                LinearProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(),
                    color = Color(Theme.getColor("chats_actionBackground"))
                )
            }
        }
        // When the UI leaves composition, or the lifecycle owner changes, the view model's data is
        // cleared. Re-entering composition runs the first LaunchedEffect again, which reloads from
        // scratch.
        DisposableEffect(LocalLifecycleOwner.current) {
            onDispose {
                viewModel.clear()
            }
        }
    }

    /**
     * Sends a tapped media item to the matching viewer: photos, GIFs and most plain messages go to
     * the in-app photo viewer, and videos go to an external app. Theme files open in a preview,
     * previewable documents go to PhotoViewer, and anything else goes to the system's
     * open-for-view handling.
     */
    fun didPressMedia(message: MessageObject) {
        isPhotoViewerOpen = true
        // && binds tighter than ||, so type 0 only goes to the photo viewer when it is not a
        // webpage document. Other type 0 messages fall through to the document branch below. A
        // video (type 3) goes to the system's viewer below.
        if (message.type == 1 || message.type == 0 && !message.isWebpageDocument || message.isGif) {
            openPhotoViewerForMessage(message)
            return
        }
        if (message.type == 3) {
            try {
                var currentFile: File? = null
                // The local attach path is preferred when it is set and the file exists. Otherwise
                // the path FileLoader assigns to the message is used.
                if (message.messageOwner.attachPath != null && message.messageOwner.attachPath.length != 0) {
                    currentFile = File(message.messageOwner.attachPath)
                }
                if (currentFile == null || !currentFile.exists()) {
                    currentFile = FileLoader.getPathToMessage(message.messageOwner)
                }
                val intent = Intent(Intent.ACTION_VIEW)
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(
                        FileProvider.getUriForFile(
                            parentActivity,
                            "ir.solbevan.messenger.provider",
                            currentFile!!
                        ), "video/mp4"
                    )
                } else {
                    intent.setDataAndType(Uri.fromFile(currentFile), "video/mp4")
                }
                parentActivity.startActivityForResult(intent, 500)
            } catch (e: Exception) {
                FileLog.e(e)
            }
            return
        }
        // Reached by type 9 and by the type 0 messages the first branch skipped. A document whose
        // lowercased name ends in "attheme" is tried as a theme first.
        if (message.type == 9 || message.type == 0) {
            val fileName = message.documentName.lowercase(Locale.getDefault())
            if (fileName.endsWith("attheme")) {
                var currentFile: File? = null
                if (message.messageOwner.attachPath != null && message.messageOwner.attachPath.length != 0) {
                    currentFile = File(message.messageOwner.attachPath)
                    if (!currentFile.exists()) {
                        currentFile = null
                    }
                }
                if (currentFile == null) {
                    currentFile = FileLoader.getPathToMessage(message.messageOwner)
                    if (!currentFile.exists()) {
                        currentFile = null
                    }
                }
                // currentFile may still be null here when neither path exists. If applyThemeFile
                // returns null, the code falls through to the preview and open-for-view steps
                // below.
                val themeInfo =
                    Theme.applyThemeFile(currentFile, message.documentName, null, true)
                if (themeInfo != null) {
                    presentFragment(ThemePreviewActivity(themeInfo))
                    return
                }
            }
            // Previewable documents open in the same PhotoViewer, and photoViewerProvider supplies
            // the animation source.
            if (message.canPreviewDocument()) {
                PhotoViewer.getInstance().setParentActivity(parentActivity)
                PhotoViewer.getInstance().openPhoto(message, 0, 0, photoViewerProvider, false)
                return
            }
            try {
                // Any failure while opening the document externally is logged and nothing else
                // happens.
                AndroidUtilities.openForView(message, parentActivity, null)
            } catch (e: Exception) {
                FileLog.e(e)
            }
        }
    }

    /**
     * Opens one message in PhotoViewer. Before that, it stops any inline video that
     * MediaController is playing, so two players do not run at once.
     */
    fun openPhotoViewerForMessage(message: MessageObject) {
        PhotoViewer.getInstance().setParentActivity(parentActivity)
        val mediaController = MediaController.getInstance()
        val playingMessageObject = mediaController.playingMessageObject
        // FileLoader is told the playing document is no longer loading for the player. The
        // cleanup's last flag is true only when the playing message is the one being opened.
        if (playingMessageObject != null && playingMessageObject.isVideo) {
            fileLoader.setLoadingVideoForPlayer(playingMessageObject.document, false)
            mediaController.cleanupPlayer(true, true, false, playingMessageObject.equals(message))
        }
        // Any player that remains is unmuted before the viewer opens.
        if (mediaController.videoPlayer != null) mediaController.videoPlayer.setMute(false)
        PhotoViewer.getInstance().openPhoto(message, 0, 0, photoViewerProvider, false)
        // This listener is the only place isPhotoViewerOpen returns to false.
        PhotoViewer.getInstance().setOnCloseListener { isPhotoViewerOpen = false }
        mediaController.resetGoingToShowMessageObject()
    }

    /**
     * Builds ChatActivity arguments from a dialog id. dialogId 5 gives user_id 5. dialogId -100
     * gives chat_id 100. dialogId 0 gives enc_id 0, the value shifted right by 32. A high part of
     * 1 puts the whole dialogId, unmasked, into chat_id.
     */
    fun goToChat(dialogId: Long, messageId: Int) {
        val accountNum = UserConfig.selectedAccount
        val args = Bundle()
        var lower_part = dialogId
        val high_part = dialogId shr 32
        if (lower_part != 0L) {
            if (high_part == 1L) {
                args.putLong("chat_id", lower_part)
            } else {
                if (lower_part > 0) {
                    args.putLong("user_id", lower_part)
                } else if (lower_part < 0) {
                    // The migration lookup only runs when a specific message is requested.
                    // Example: dialog -50 for a chat that migrated to channel 900 gives
                    // migrated_to -50 and chat_id 900.
                    if (messageId != 0) {
                        val chat =
                            MessagesController.getInstance(accountNum).getChat(-lower_part)
                        if (chat != null && chat.migrated_to != null) {
                            args.putLong("migrated_to", lower_part)
                            lower_part = -chat.migrated_to.channel_id
                        }
                    }
                    args.putLong("chat_id", -lower_part)
                }
            }
        } else {
            args.putLong("enc_id", high_part)
        }
        if (messageId != 0) {
            args.putInt("message_id", messageId)
        }

        // The chat opens only if checkCanOpenChat accepts the arguments for this fragment.
        // Otherwise nothing is pushed.
        if (MessagesController.getInstance(accountNum).checkCanOpenChat(args, this@KavoshScreen)) {
            presentFragment(ChatActivity(args))
        }
    }

    /**
     * Shares the media file of a message through the system chooser. It does nothing without an
     * activity or a message, and it shows a dialog when no local file can be found.
     */
    fun shareOut(message: MessageObject?) {
        if (parentActivity == null || message == null) {
            return
        }
        try {
            val video = message.isVideo
            var f: File? = null
            if (!TextUtils.isEmpty(message.messageOwner.attachPath)) {
                f = File(message.messageOwner.attachPath)
                if (!f.exists()) f = null
            }
            // Falls back to the document's attach path. For photo messages this may not exist,
            // which leads to the size lookup below.
            if (f == null) f = FileLoader.getPathToAttach(message.document)
            // For photos, the stored size closest to AndroidUtilities.getPhotoSize() is looked for
            // in one cache directory, then in a second one.
            if (!f!!.exists() && message.messageOwner.media is TLRPC.TL_messageMediaPhoto) {
                val sizes = (message.messageOwner.media as TLRPC.TL_messageMediaPhoto).photo.sizes
                if (sizes.size > 0) {
                    val photoSize = FileLoader.getClosestPhotoSizeWithSize(
                        sizes,
                        AndroidUtilities.getPhotoSize()
                    )
                    if (photoSize != null) {
                        f = File(
                            FileLoader.getDirectory(57),
                            FileLoader.getAttachFileName(photoSize, null)
                        )
                        if (!f.exists()) {
                            f = File(
                                FileLoader.getDirectory(0),
                                FileLoader.getAttachFileName(photoSize, null)
                            )
                        }
                    }
                }
            }
            // If no candidate file exists, the user is asked to download it first. A video that
            // FileLoader is still loading gets the streaming-specific message instead.
            if (!f!!.exists()) {
                val builder = AlertDialog.Builder(parentActivity)
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
                val fileName = FileLoader.getAttachFileName(message.document)
                if (message.isVideo && FileLoader.getInstance(message.currentAccount)
                        .isLoadingFile(fileName)
                ) {
                    builder.setMessage(
                        LocaleController.getString(
                            "PleaseStreamDownload",
                            R.string.PleaseStreamDownload
                        )
                    )
                } else {
                    builder.setMessage(
                        LocaleController.getString(
                            "PleaseDownload",
                            R.string.PleaseDownload
                        )
                    )
                }
                showDialog(builder.create())
                return
            }
            val intent = Intent(Intent.ACTION_SEND)
            // Videos are always shared as video/mp4. Any other media uses the message's own MIME
            // type.
            if (video) {
                intent.setType("video/mp4")
            } else {
                intent.setType(message.mimeType)
            }
            // Creating the content URI may throw, for example for a path the provider does not
            // cover. In that case the plain file URI is used instead.
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    intent.putExtra(
                        Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            parentActivity,
                            "ir.solbevan.messenger.provider", f
                        )
                    )
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } catch (ignore: Exception) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f))
                }
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f))
            }
            parentActivity.startActivityForResult(
                Intent.createChooser(
                    intent,
                    LocaleController.getString("ShareFile", R.string.ShareFile)
                ), 500
            )
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    /**
     * Wraps the single message in a list, because ShareAlert takes a list, and shows the share
     * sheet as this screen's dialog.
     */
    fun forwardMessage(message: MessageObject, context: Context) {
        val arr = ArrayList<MessageObject>()
        arr.add(message)
        showDialog(ShareAlert(context, arr, null, true, null, false))
    }

    /**
     * Opens the message's chat scrolled to it. A non-zero id also enables the migration lookup in
     * goToChat.
     */
    fun viewMessageInChat(message: MessageObject) {
        goToChat(message.dialogId, message.id)
    }

    /**
     * Sends the message to the account's own user id, once per MessageObject. Repeated taps do
     * nothing after the first.
     */
    fun saveToCloud(message: MessageObject, accountNum: Int) {
        if (!message.savedToCloud) {
            try {
                // Haptic feedback is requested even when the global setting is off. Any exception
                // from it is ignored so the save still happens.
                fragmentView.performHapticFeedback(
                    HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
            } catch (ignored: Exception) {
            }
            val arr = ArrayList<MessageObject>()
            arr.add(message)
            // The flag is set before sending, so a second tap during the send is already blocked.
            message.savedToCloud = true
            SendMessagesHelper.getInstance(accountNum).sendMessage(
                arr,
                UserConfig.getInstance(accountNum).clientUserId,
                true,
                false,
                true,
                0
            )
        }
    }

    /**
     * Tells PhotoViewer where the tapped image sits, so the viewer can animate open from the cell.
     * Every other callback keeps the empty provider's behaviour.
     */
    private val photoViewerProvider: PhotoViewer.EmptyPhotoViewerProvider = object : PhotoViewer.EmptyPhotoViewerProvider() {
        override fun getPlaceForPhoto(
            messageObject: MessageObject?,
            fileLocation: TLRPC.FileLocation?,
            index: Int,
            needPreview: Boolean
        ): PhotoViewer.PlaceProviderObject? {
            val cell = currentCell
            // Only a cell showing the same message id counts. If any other message is requested,
            // null is returned and the viewer opens without a source position.
            val imageReceiver = if (messageObject != null && cell != null && cell.messageObject != null && cell.messageObject.id == messageObject.id
            ) {
                cell.photoImage
            } else null
            if (imageReceiver != null) {
                val coords = IntArray(2)
                // Window coordinates of the cell's top-left corner. They assume the image starts
                // at the cell's origin.
                currentCell?.getLocationInWindow(coords)
                val place = PhotoViewer.PlaceProviderObject()
                place.viewX = coords[0]
                place.viewY = coords[1]
                // The viewer uses the parent layout's view as the reference view, along with the
                // cell's current bitmap and corner radius for the transition.
                place.parentView = parentLayout.view
                place.imageReceiver = imageReceiver
                place.thumb = imageReceiver.bitmapSafe
                place.radius = imageReceiver.roundRadius
                return place
            }
            return null
        }
    }

}
