/*
 * Shows an explore page as a fragment: a two-column staggered grid with a row of ads, a row of
 * hashtag trends and posts fetched page by page through ExploreViewModel, plus a dialog that lists
 * live chats. createView builds the action bar with a Compose strip of lives and a right-to-left
 * ComposeView that renders ExploreThemedContent with this fragment. Live chats travel from the
 * liveChatsNeedReload notification through loadLiveChats into livesChat; any value set on
 * chatClick opens LivesDialog over that list, and a pick goes to openLive. The observer is added
 * in onFragmentCreate and removed in onFragmentDestroy, which also cancels the ad request whose id
 * Content copies into adReqId.
 */
@file:Suppress("DEPRECATION_ERROR")

package compose.explore

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.AbsoluteAlignment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import compose.explore.vm.ExploreViewModel
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import compose.explore.components.AdItem
import compose.explore.components.HashtagItem
import compose.ui.theme.fontFamily
import org.solbevan.tgnet.TLRPC
import compose.ui.theme.SolbevanComposeTheme
import compose.ui.theme.AppFontFamily as appFontFamily
import compose.ui.theme.onThemeChange
import org.solbevan.helper.live.LiveHelper
import org.solbevan.messenger.AndroidUtilities
import org.solbevan.messenger.LocaleController
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.NotificationCenter
import org.solbevan.messenger.NotificationCenter.NotificationCenterDelegate
import org.solbevan.messenger.R
import org.solbevan.tgnet.ConnectionsManager
import org.solbevan.tgnet.TLRPC.Chat
import org.solbevan.messenger.MessageObject
import compose.explore.components.GridPost
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.runtime.snapshots.SnapshotStateList
import org.solbevan.ui.ActionBar.ActionBar
import org.solbevan.ui.ActionBar.BaseFragment
import org.solbevan.ui.ActionBar.Theme
import org.solbevan.ui.Components.LayoutHelper
import org.solbevan.ui.LiveVideoViewer

/**
 * As a NotificationCenterDelegate it receives only the liveChatsNeedReload notification,
 * registered and unregistered on the current account's NotificationCenter.
 */
class ExploreScreen : BaseFragment(), NotificationCenterDelegate {

    /**
     * Set in createView; didReceivedNotification loads lives only once this is non-null, so a
     * reload notification that arrives before the view exists is dropped.
     */
    private var context: Context? = null

    /**
     * -1 means there is no ad request to cancel; Content copies model.adReqId here and
     * onFragmentDestroy cancels any other value.
     */
    private var adReqId = -1

    /**
     * Any value set here opens the lives dialog in Content; the value itself is never read.
     */
    var chatClick = MutableLiveData<@JvmSuppressWildcards Any>()
    /**
     * Latest list of live chats, posted by didReceivedNotification; the dialog copies its value
     * when it composes and treats null as an empty list.
     */
    var livesChat = MutableLiveData<@JvmSuppressWildcards List<Chat>>()

    /**
     * Builds the grid from four pieces of remembered state (trends, ads, posts and loading) that
     * the effects below fill, then layers the loading bar and the lives dialog on top. The first
     * page comes from the launch effect; later pages come from the end-of-grid effect, which uses
     * sizeAtLastRequest so that only one page is outstanding at a time.
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun Content(
        contentPadding: PaddingValues,
        model: ExploreViewModel,
        messageOnClick: (MessageObject) -> Unit = NoMessageClick,
        hashtagOnClick: (String) -> Unit = NoHashtagClick,
        adOnClick: (TLRPC.Ads_Ad) -> Unit = NoAdClick,
    ) {
        // Read once from the theme at first composition; later theme changes reach it only through
        // the onThemeChange observer below.
        var backgroundColor by remember { mutableStateOf(Color(Theme.getColor("windowBackgroundGray"))) }

        // The Observer is remembered so every recomposition passes the same instance with the same
        // owner, which LiveData ignores after the first add instead of stacking observers.
        onThemeChange.observe(LocalLifecycleOwner.current, remember { Observer { backgroundColor = Color(Theme.getColor("windowBackgroundGray")) } })

        // The model from the first composition is kept; both search calls use this one.
        val viewModel = remember { model }
        val trends = remember { mutableStateListOf<String>() }
        val ads = remember { mutableStateListOf<TLRPC.Ads_Ad>() }
        val allItems = remember { mutableStateListOf<MessageObject>() }
        // Size of allItems when the last follow-up page was requested; -1 means none has been
        // requested yet.
        val sizeAtLastRequest = remember { mutableIntStateOf(-1) }
        // true while a page is asked for and has not come yet; the first is asked for at once.
        var loading by remember { mutableStateOf(true) }
        // Shared by the grid and isEndReached, which reads its layout info to see whether the last
        // item is in view.
        val gridState = rememberLazyStaggeredGridState()

        // This runs once while Content stays composed: the ads, the trends and the first page.
        LaunchedEffect(Unit) {
            // Ads and trends are asked for first; the search callback then appends the first page
            // and clears the loading flag.
            loadAdsAndTrends(viewModel, ads, trends)
            viewModel.search { allItems.addAll(it); loading = false }
        }

        // Reruns whenever model.adReqId reads differently on recomposition, so the fragment always
        // holds the latest id for cancelling.
        LaunchedEffect(model.adReqId) {
            adReqId = model.adReqId
        }

        Box(
            Modifier
                .fillMaxSize()
                .background(backgroundColor),
            contentAlignment = Alignment.TopStart
        ) {
            // Two fixed columns with 4dp between them and 4dp side padding; full-line items from
            // exploreGridItems span both columns.
            LazyVerticalStaggeredGrid(
                columns = StaggeredGridCells.Fixed(2),
                modifier = Modifier
                    .padding(contentPadding)
                    .background(backgroundColor),
                state = gridState,
                contentPadding = PaddingValues(4.dp, 0.dp),
                reverseLayout = false,
                horizontalArrangement = Arrangement.spacedBy(4.dp, alignment = Alignment.CenterHorizontally),
            ) {
                exploreGridItems(
                    trends,
                    ads,
                    allItems,
                    adOnClick = adOnClick,
                    viewModel = model,
                    hashtagOnClick = hashtagOnClick,
                    messageOnClick = messageOnClick,
                )
            }
            // The bar shows while a page is loading, from the start until the first page comes.
            if (loading) {
                // Drawn over the bottom edge of the grid, in the action background colour, only
                // while loading is true.
                LinearProgressIndicator(Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(), color = Color(Theme.getColor("chats_actionBackground")))
            }
        }

        // true while the last item of the grid is visible
        val isEndReached by remember {
            // derivedStateOf lets readers react only when the boolean flips, not on every scroll
            // frame. Example: with the ads row, the trends row, the spacer and 10 posts,
            // totalItemsCount is 13, so the end is reached when the last visible index is 12; an
            // empty grid gives null == -1, which is false.
            derivedStateOf {
                val layoutInfo = gridState.layoutInfo
                layoutInfo.visibleItemsInfo.lastOrNull()?.index == layoutInfo.totalItemsCount - 1
            }
        }
        // This is keyed on isEndReached and the list's size, so it reruns on every flip and on
        // every page that comes; a page is laid out (a frame passes) before the end is looked at,
        // so one that leaves the end in view loads the next. Only an end in view can load.
        LaunchedEffect(isEndReached, allItems.size) {
            // Waiting one frame lets the grid lay out items just added, so the isEndReached read
            // below reflects the new page.
            withFrameNanos { }
            // A page is requested only when allItems has grown since the last request.
            // sizeAtLastRequest starts at -1, so the first request is allowed even with an empty list.
            // A page that comes back empty leaves the sizes equal and stops further loading.
            if (allItems.size != sizeAtLastRequest.intValue) {
                // The non-empty check leaves the first page to the launch effect. Example: the
                // first page brings 20 items, so 20 differs from -1 and, with the end in view,
                // sizeAtLastRequest becomes 20 and a request goes out; while it is pending, the
                // sizes stay equal and a flip of isEndReached requests nothing more.
                if (allItems.isNotEmpty() && isEndReached) {
                    sizeAtLastRequest.intValue = allItems.size
                    loading = true
                    viewModel.search { messages ->
                        allItems.addAll(messages)
                        loading = false
                    }
                }
            }
        }


        // Controls whether LivesDialog is composed; set by chatClick and cleared on dismiss or on
        // a pick.
        var openLiveDialog by remember { mutableStateOf(false) }
        // Remembered for the same reason as the theme observer: the same observer and owner are
        // passed on each recomposition.
        chatClick.observe(LocalLifecycleOwner.current, remember {
            Observer {
                openLiveDialog = true
            }
        })

        if (openLiveDialog) {
            // The dialog gets a copy of livesChat taken at this composition; dismissing only hides
            // it, while picking a chat hides it and then calls openLive.
            LivesDialog(
                (livesChat.value ?: emptyList()).toMutableList(),
                remember { { openLiveDialog = false } },
                { chat ->
                    openLiveDialog = false
                    openLive(chat)
                }
            )
        }
    }

    /**
     * Stores the context before anything else, because the direct notification call below needs it
     * to load lives.
     */
    override fun createView(context: Context): View? {
        this.context = context
        // The lives that the app knows show at once; later reloads refresh them.
        didReceivedNotification(NotificationCenter.liveChatsNeedReload, currentAccount)
        actionBar.title = "کاوش"
        actionBar.createBackButtonImage()
        // Inserted at index 0 of the action bar: WRAP_CONTENT wide and 40 high at top-end gravity,
        // with a top margin of 8 plus the status bar height converted to dp and an end margin of
        // 8.
        actionBar.addView(
            appBarLives(context),
            0,
            LayoutHelper.createFrame(
                LayoutHelper.WRAP_CONTENT,
                40f,
                Gravity.END or Gravity.TOP,
                0f,
                8 + AndroidUtilities.pxToDp(AndroidUtilities.statusBarHeight).toFloat(),
                8f,
                0f
            )
        )



        fragmentView = FrameLayout(context)
        // Returning true consumes every touch on the root, so touches do not pass through to views
        // underneath the fragment.
        fragmentView.setOnTouchListener { v, event -> true }
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(false)
        fragmentView.setOnTouchListener { v, event -> true }
        // Id -1 is handled as the back button and closes the fragment; other ids do nothing.
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        val composeView = ComposeView(context).apply {
            // The composition is disposed when the hosting view tree's lifecycle is destroyed, not
            // when the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Forces right-to-left layout for all of the explore content, whatever the system
                // direction is.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    ExploreThemedContent(this@ExploreScreen)
                }
            }
        }
        (fragmentView as FrameLayout).addView(composeView)
        return fragmentView
    }

    /**
     * The clip comes before clickable so the themed ripple stays inside the 8dp rounded corners;
     * the padding comes after clickable so the touch area includes it.
     */
    @Composable
    fun DialogTextButton(
        modifier: Modifier,
        title: String,
        onClick: () -> Unit
    ) {
        Text(
            text = title,
            modifier = modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = rememberRipple(color = Color(Theme.getColor("statisticChartRipple"))),
                    onClick = onClick
                )
                .padding(16.dp, 8.dp),
            style = TextStyle(
                color = Color(Theme.getColor("chats_actionBackground"))
            )
        )
    }

    /**
     * Has an empty confirm slot; the text slot holds a title, a horizontal row of live chats and a
     * Close button that calls onDismissRequest, the same callback used for an outside dismiss.
     */
    @Composable
    fun LivesDialog(
        lives: List<Chat>,
        onDismissRequest: () -> Unit = {},
        onClick: (Chat) -> Unit = {},
    ) {
        AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = {},
            text = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = LocaleController.getString("VoipLiveStream", R.string.VoipLiveStream),
                        modifier = Modifier
                            .padding(top = 16.dp, bottom = 24.dp)
                            .fillMaxWidth(),
                        textAlign = if (LocaleController.isRTL) TextAlign.Right else TextAlign.Left,
                        style = TextStyle(
                            color = Color(Theme.getColor("windowBackgroundWhiteBlackText")),
                            fontSize = 16.sp,
                            fontFamily = appFontFamily
                        )
                    )
                    LazyRow(
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // Each live chat gets a 72dp column, and tapping anywhere in it passes
                        // that chat to onClick.
                        items(lives) { live ->
                            Column(
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.SpaceBetween,
                                modifier = Modifier
                                    .padding(8.dp, 4.dp)
                                    .width(72.dp)
                                    .clickable {
                                        onClick(live)
                                    }
                            ) {
                                Box { // Image Box
                                    // The chat's small photo is loaded through FileLocation,
                                    // circle-cropped and crossfaded at 56dp in the centre of the
                                    // box.
                                    AsyncImage(
                                        model = ImageRequest.Builder(LocalContext.current)
                                            .data(FileLocation(live.photo.small))
                                            .crossfade(true)
                                            .transformations(CircleCropTransformation())
                                            .build(),
                                        contentDescription = null,
                                        contentScale = ContentScale.Crop,
                                        modifier = Modifier
                                            .size(56.dp)
                                            .align(Alignment.Center)
                                    )
                                    // A 20dp badge on a circular action-coloured background sits
                                    // at the bottom end of the photo, shifted 2dp outward on both
                                    // axes.
                                    AsyncImage(
                                        model = assetImageUri("locations-16.png"),
                                        contentDescription = null,
                                        contentScale = ContentScale.Crop,
                                        modifier = Modifier
                                            .size(20.dp)
                                            .align(Alignment.BottomEnd)
                                            .offset(2.dp, 2.dp)
                                            .background(color = Color(Theme.getColor("chats_actionBackground")), shape = CircleShape)
                                    )
                                } // End of Image Box
                                // Held to one line and 56dp wide, the photo's width, so long
                                // titles end in an ellipsis.
                                Text(
                                    text = live.title,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    color = Color(Theme.getColor("windowBackgroundWhiteBlackText")),
                                    style = TextStyle(
                                        fontSize = 14.sp,
                                        fontFamily = appFontFamily
                                    ),
                                    modifier = Modifier
                                        .width(56.dp)
                                        .padding(top = 4.dp),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                    // AbsoluteAlignment ignores layout direction, so the button sits on the left
                    // for RTL locales and on the right otherwise.
                    DialogTextButton(
                        Modifier
                            .padding(top = 16.dp)
                            .align(if (LocaleController.isRTL) AbsoluteAlignment.Left else AbsoluteAlignment.Right),
                        LocaleController.getString("Close", R.string.Close),
                        onDismissRequest
                    )
                }
            },
            shape = RoundedCornerShape(8.dp),
            backgroundColor = Color(Theme.getColor("dialogBackground")),
        )
    }

    /**
     * Cancels the outstanding ad request and unregisters the observer before the base class tears
     * the fragment down.
     */
    override fun onFragmentDestroy() {
        if (adReqId != -1)
            ConnectionsManager.getInstance(currentAccount).cancelRequest(adReqId, true)
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.liveChatsNeedReload)
        super.onFragmentDestroy()
    }

    /**
     * Synchronized on the fragment; it copies the values of the controller's livechats map into a
     * new list and hands it to onLoaded on the calling thread. The `!!` requires livechats to be
     * non-null.
     */
    @Synchronized
    private fun loadLiveChats(onLoaded: (List<Chat>) -> Unit) {
        onLoaded.invoke(
            ArrayList<Chat>().apply {
                val livechats = MessagesController.getInstance(currentAccount).livechats
                for (chat in livechats!!.entries) {
                    this.add(chat.value)
                }
            }
        )
    }

    /**
     * Opens a live chat in one of two ways. Example: for chat.id 500 and live_stream_msg_id 42,
     * LiveHelper.startLive is used only when the controller holds liveDialogId -500 and
     * liveDialogMsgId 42; a message id of 0 or any mismatch opens LiveVideoViewer for chat 500
     * instead.
     */
    fun openLive(chat: Chat) {
        val liveDialogId = MessagesController.getInstance(currentAccount).liveDialogId
        val liveDialogMsgId = MessagesController.getInstance(currentAccount).liveDialogMsgId

        if (chat.live_stream_msg_id != 0 && liveDialogMsgId == chat.live_stream_msg_id && liveDialogId == -chat.id) {
            LiveHelper.startLive(parentActivity, liveDialogId, liveDialogMsgId)
        } else {
            LiveVideoViewer.getInstance().setParentActivity(parentActivity)
            LiveVideoViewer.getInstance().openPhoto(chat.id, 0, 0)
        }
    }

    /**
     * Invalidates the root on every progress step so it redraws during the open and close
     * animation.
     */
    override fun onTransitionAnimationProgress(isOpen: Boolean, progress: Float) {
        super.onTransitionAnimationProgress(isOpen, progress)
        fragmentView.invalidate()
    }

    /**
     * Registers the observer here, before createView, and always allows creation.
     */
    override fun onFragmentCreate(): Boolean {
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.liveChatsNeedReload)
        return true
    }

    /**
     * Only liveChatsNeedReload is handled; postValue lets this run on any thread, and nothing
     * happens before createView has set the context.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.liveChatsNeedReload) {
            context?.also {
                loadLiveChats {
                    livesChat.postValue(it)
                }
            }
        }
    }

    /**
     * Wraps AppBarLivesContent in SolbevanComposeTheme with a limit of 3 lives; unlike the main
     * content, it is not wrapped in the right-to-left provider.
     */
    private fun appBarLives(context: Context): View {
        val maxLivesCount = 3
        return ComposeView(context).apply {
            setContent {
                SolbevanComposeTheme {
                    AppBarLivesContent(this@ExploreScreen, maxLivesCount).Content()
                }
            }
        }
    }

}

/** The grid's items: the ads row, the trends row, a spacer and the posts, each section when it has any. */
private fun LazyStaggeredGridScope.exploreGridItems(
    trends: SnapshotStateList<String>,
    ads: SnapshotStateList<TLRPC.Ads_Ad>,
    list: SnapshotStateList<MessageObject>,
    adOnClick: (TLRPC.Ads_Ad) -> Unit,
    viewModel: ExploreViewModel,
    hashtagOnClick: (String) -> Unit,
    messageOnClick: (MessageObject) -> Unit,
) {
    if (ads.isNotEmpty()) {
        // Full-line span makes the ads row cover both columns instead of one cell.
        item(span = StaggeredGridItemSpan.FullLine) {
            AdItems(ads, ForwardAdClick(adOnClick))
            // Runs each time this item composes and reports a copy of the current ads to the view
            // model.
            viewModel.reportAdState(ads.toMutableList())
        }
    }
    if (trends.isNotEmpty()) {
        item(span = StaggeredGridItemSpan.FullLine) {
            // Receives the trends state list itself, so the entry HashtagTrends appends becomes
            // part of the shared list.
            HashtagTrends(trends, ForwardHashtagClick(hashtagOnClick))
        }
    }
    if (list.isNotEmpty()) {
        // One spacer item with PostsSpacerSpan sits before the posts. Its grid index comes after
        // any ads and trends rows, so post grid indices are offset from allItems indices.
        items(count = 1, span = PostsSpacerSpan, itemContent = gridItemSpacer)
        // Posts are addressed by position, so each item reads list[it] from the current contents
        // of allItems.
        items(count = list.size) {
            GridPost(
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 6.dp),
                messageObject = list[it],
                onClick = ForwardMessageClick(messageOnClick),
            )
        }
    }
}

/**
 * Shows a bold section label above a horizontally scrolling row on the chat_inBubble background,
 * with one AdItem per ad; each item's click forwards the ad it reports to onClick.
 */
@Composable
fun AdItems(ads: List<TLRPC.Ads_Ad>, onClick: (TLRPC.Ads_Ad) -> Unit) {
    val adScrollState = rememberScrollState()
    Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(
            modifier = Modifier
                .padding(vertical = 6.dp)
                .padding(horizontal = 12.dp),
            text = "تبلیغات",
            color = Color(Theme.getColor("key_graySectionText")),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = fontFamily
        )
        Row(
            modifier = Modifier
                .horizontalScroll(adScrollState)
                .background(color = Color(Theme.getColor("chat_inBubble"))),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) { ads.forEach { ad -> AdItem(ad = ad, onClick = { clickedAd -> onClick(clickedAd) }) } }
    }
}

/**
 * Appends the localized More entry to the list it is given, then lays out every trend in a
 * horizontally scrolling row. Because the list is shared state, later compositions find the entry
 * already there and skip the add.
 */
@Composable
private fun HashtagTrends(trends: MutableList<String>, onClick: (String) -> Unit) {
    // Append a trailing "More" entry once
    if (!trends.contains(stringResource(R.string.More))) trends.add(LocaleController.getString("More", R.string.More))
    val hashtagTrendsScrollState = rememberScrollState()
    Row(
        modifier = Modifier
            .padding(top = 4.dp)
            .horizontalScroll(hashtagTrendsScrollState),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {
        trends.forEach { trend -> HashtagItem(hashtag = trend ?: "", onClick = { hashtag -> onClick(hashtag) }) }
    }
}
