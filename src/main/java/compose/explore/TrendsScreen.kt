/*
 * Runs a fragment that shows trends: an action-bar pill counting live chats, and a Compose body
 * with ads, an optional map preview and groups of trends that start a chat search when tapped.
 * Live chats flow from a liveChatsNeedReload notification through loadLiveChats into the livesChat
 * LiveData, which both the pill and Content observe. A pill tap writes chatClick, Content turns
 * that into a dialog listing the lives, and picking one calls openLive. Content copies the view
 * model's ad request ids into fields so onFragmentDestroy can cancel them. Destroy also removes
 * the notification observer and resets the search state that a trend tap sets.
 */
@file:Suppress("DEPRECATION_ERROR")

package compose.explore

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.compose.ui.platform.LocalLifecycleOwner
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import com.google.android.gms.location.LocationServices
import compose.explore.vm.TrendViewModel
import compose.ui.theme.SolbevanComposeTheme
import compose.ui.theme.AppFontFamily as appFontFamily
import compose.ui.theme.fontFamily
import compose.ui.theme.onThemeChange
import org.solbevan.helper.MapHelper
import org.solbevan.helper.live.LiveHelper
import org.solbevan.messenger.AndroidUtilities
import org.solbevan.messenger.ApplicationLoader
import org.solbevan.messenger.FileLog
import org.solbevan.messenger.ImageLocation
import org.solbevan.messenger.LocaleController
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.NotificationCenter
import org.solbevan.messenger.R
import org.solbevan.tgnet.ConnectionsManager
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.ActionBar
import org.solbevan.ui.ActionBar.BaseFragment
import org.solbevan.ui.ActionBar.Theme
import org.solbevan.ui.Components.LayoutHelper
import org.solbevan.ui.Components.SearchViewPager
import org.solbevan.ui.DialogsActivity
import org.solbevan.ui.LiveVideoViewer
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Fragment and NotificationCenter delegate in one; onFragmentCreate registers it for
 * liveChatsNeedReload and onFragmentDestroy unregisters it, so the two calls must stay paired.
 */
class TrendsScreen : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Holds the current live chats; it is written only through postValue in
     * didReceivedNotification and read by the pill, by Content's observer and by the lives dialog.
     */
    var livesChat = MutableLiveData<List<TLRPC.Chat>>()
    /**
     * Set to the first live chat on a pill tap, or null when the list is empty. Content shows the
     * dialog on every value it receives, null included, and setting the same chat again still
     * notifies, so each tap reopens it.
     */
    var chatClick = MutableLiveData<TLRPC.Chat?>()
    /**
     * Builds the pill view that createView inserts into the action bar: a themed box whose inner
     * rounded chip shows the live count and a live marker icon. It scales and fades to zero while
     * no live chats are known.
     */
    private fun appBarLives(context: Context): View {
        return ComposeView(context).apply {
            setContent {
                SolbevanComposeTheme(false, false) {
                    val lifecycleOwner = LocalLifecycleOwner.current
                    // Starts from the current theme colour and is updated by the observer below
                    // whenever onThemeChange emits.
                    var appBarBackgroundColor: Color by remember { mutableStateOf(Color(Theme.getColor("actionBarDefault"))) }
                    // Registers on entry into composition and removes the observer on dispose, so
                    // no observer outlives this ComposeView's content.
                    DisposableEffect(onThemeChange) {
                        val observer = Observer<Any> {
                            appBarBackgroundColor = Color(Theme.getColor("actionBarDefault"))
                        }
                        onThemeChange.observe(lifecycleOwner, observer)
                        onDispose {
                            onThemeChange.removeObserver(observer)
                        }
                    }
                    Box(
                        modifier = Modifier
                            .shadow(2.dp)
                            .background(appBarBackgroundColor),
                        contentAlignment = Alignment.Center
                    ) {
                        val liveChatList by livesChat.observeAsState()
                        val list = liveChatList ?: emptyList()
                        val visible = list.isNotEmpty()
                        // Animates between 0 and 1 whenever the list becomes empty or non-empty;
                        // the same value drives both scale and alpha below.
                        val visibleTransition by animateFloatAsState(
                            if (visible) 1f else 0f,
                            label = "appBarLivesVisible"
                        )
                        Box(
                            modifier = Modifier
                                .scale(visibleTransition)
                                .clip(RoundedCornerShape(50.dp))
                                .background(Color(Theme.getColor("glass_defaultIcons")))
                                .graphicsLayer { this.alpha = visibleTransition }
                                .animateContentSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            val liveChatList by livesChat.observeAsState()
                            Row(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(50.dp))
                                    .background(Color(Theme.getColor("featuredStickers_addButton")))
                                    .clickable { chatClick.value = liveChatList?.firstOrNull() }
                                    .padding(vertical = 2.dp, horizontal = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                val liveChatList by livesChat.observeAsState()
                                // Seeded from the list size at first composition; the effect below
                                // refreshes it each time a new list arrives.
                                var size by remember { mutableIntStateOf(liveChatList?.size ?: 0) }
                                LaunchedEffect(liveChatList) {
                                    size = liveChatList?.size ?: 0
                                }
                                Text(
                                    text = LocaleController.formatPluralString("LiveStream", size).replace("|", "\n"),
                                    color = Color.White,
                                    fontSize = 8.sp,
                                    lineHeight = 10.sp,
                                    textAlign = TextAlign.Start
                                )
                                val context = LocalContext.current
                                // The drawable is loaded once per composition entry, not on every
                                // recomposition.
                                val livePlaceHolder = remember {
                                    context.resources.getDrawable(R.drawable.contemporary_map_marker_live_outline)
                                }
                                val liveIconPainter = rememberDrawablePainter(drawable = livePlaceHolder)
                                Icon(
                                    painter = liveIconPainter,
                                    contentDescription = null,
                                    tint = Color.Unspecified
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both ids start at -1, which onFragmentDestroy treats as no request to cancel; Content
     * overwrites them from the view model.
     */
    private var trendAdReqId = -1
    private var mapAdReqId = -1

    @SuppressLint("CoroutineCreationDuringComposition")
    @Composable
    fun Content(
        paddingValues: PaddingValues,
        viewModel: TrendViewModel,
        adOnClick: (TLRPC.Ads_Ad) -> Unit = IgnoreAdClick(),
        openMap: (TLRPC.Ads_Ad) -> Unit
    ) {
        var backgroundColor by remember { mutableStateOf(Color(Theme.getColor("windowBackgroundGray"))) }
        val themeLifecycleOwner = LocalLifecycleOwner.current
        // Kept in remember so every recomposition passes the same observer instance. LiveData
        // accepts a repeat registration of that instance for the same owner without adding a
        // second subscription.
        val themeObserver = remember {
            Observer<Any> {
                backgroundColor = Color(Theme.getColor("windowBackgroundGray"))
            }
        }
        // Called on each recomposition; the observer is bound to the lifecycle owner, so LiveData
        // drops it when that owner is destroyed.
        onThemeChange.observe(themeLifecycleOwner, themeObserver)
        // The state holders, not their values, are handed to the load effect below. Whatever it
        // stores in them is what topAds and trends read here.
        val topAdsState = remember { mutableStateOf<ArrayList<TLRPC.Ads_Ad>>(arrayListOf()) }
        val trendsState = remember { mutableStateOf<List<TLRPC.TrendGroup>>(arrayListOf()) }
        val topAds by topAdsState
        val trends by trendsState
        // Manage added lives that need to reload to update the view
        var liveUpdater by remember { mutableStateOf<ArrayList<Any>>(arrayListOf()) }

        // The ads, the trend map and the trends load once per entry into composition.
        LaunchedEffect(Unit) {
            // The effect's coroutine scope is passed in explicitly, so the work it launches is
            // cancelled when this Content leaves composition.
            ContentLoadEffect(viewModel, this@TrendsScreen, topAdsState, trendsState)(this)
        }

        // Reruns only when either id differs from the last run. The copies let onFragmentDestroy
        // cancel the matching requests even though the view model is not reachable there.
        LaunchedEffect(viewModel.trendAdReqId, viewModel.mapAdReqId) {
            trendAdReqId = viewModel.trendAdReqId
            mapAdReqId = viewModel.mapAdReqId
        }

        val livesLifecycleOwner = LocalLifecycleOwner.current
        val livesObserver = remember {
            Observer<Any> {
                // Each change of livesChat replaces liveUpdater with a fresh copy of itself.
                liveUpdater = ArrayList(liveUpdater)
            }
        }
        livesChat.observe(livesLifecycleOwner, livesObserver)

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor),
            contentAlignment = Alignment.TopStart
        ) {
            // An empty trends list keeps the spinner showing, whether nothing has loaded yet or
            // the load returned no groups.
            if (trends.isEmpty()) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.Center),
                    color = Color(Theme.getColor("actionBarDefault")),
                    strokeWidth = 3.dp
                )
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    if (topAds.isNotEmpty()) {
                        AdItems(ads = topAds, onClick = { adOnClick(it) })
                        // This runs during composition, so it is called again each time this
                        // Column recomposes while topAds is not empty.
                        viewModel.sendAdState(adsSeen = topAds)
                    }
                    if (!viewModel.hideMapSection)
                        MapImage(viewModel.mapTitle, viewModel.imagePath, viewModel.mapAd, openMap)
                    // Groups render after the ads and the map inside one vertically scrolling
                    // column, so all three scroll together.
                    TrendsList(trends)
                }
            }
        }

        var showLivesSheet by remember { mutableStateOf(false) }
        val chatClickLifecycleOwner = LocalLifecycleOwner.current
        // Any delivery opens the dialog; the chat value itself is ignored, and the dialog lists
        // every live chat.
        val chatClickObserver = remember {
            Observer<TLRPC.Chat?> {
                showLivesSheet = true
            }
        }
        chatClick.observe(chatClickLifecycleOwner, chatClickObserver)

        if (showLivesSheet) {
            // A snapshot of the current lives is taken at composition, so the dialog shows the
            // list as it was when it opened or last recomposed.
            val lives = (this.livesChat.value ?: emptyList()).toMutableList()
            // A pick closes the dialog first and then opens the chosen live.
            LivesDialog(lives = lives, onDismissRequest = { showLivesSheet = false }, onClick = {
                showLivesSheet = false
                openLive(it)
            })

        }
    }

    @Composable
    private fun MapImage(
        title: String, imagePath: String, mapAd: TLRPC.Ads_Ad?, openMap: (TLRPC.Ads_Ad) -> Unit
    ) {
        Column(
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                modifier = Modifier
                    .padding(top = 4.dp, bottom = 4.dp)
                    .padding(horizontal = 12.dp),
                color = Color(Theme.getColor("key_graySectionText")),
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = fontFamily
            )
            Box(
                modifier = Modifier
                    .aspectRatio(16f / 9f)
                    .background(Color(Theme.getColor("windowBackgroundWhite")))
                    .clickable { mapAd?.let(openMap) },
                contentAlignment = Alignment.Center
            ) {
                val context = LocalContext.current
                // The request is rebuilt on each recomposition from imagePath.
                val builder = ImageRequest.Builder(context).data(imagePath).build()

                AsyncImage(
                    model = builder,
                    contentDescription = title,
                    modifier = Modifier.aspectRatio(16f / 9f),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }

    @Composable
    fun TrendsList(trends: List<TLRPC.TrendGroup>) {
        trends.forEach { group ->
            Column(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .background(Color(Theme.getColor("windowBackgroundWhite"))),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Digits in the group title pass through fixNumbers before display; the trend
                // texts below are treated the same way.
                val groupTitle = AndroidUtilities.fixNumbers(group.title)
                Text(
                    text = groupTitle, modifier = Modifier.padding(
                        horizontal = 16.dp, vertical = 14.dp
                    ), style = TextStyle(
                        color = Color(Theme.getColor("windowBackgroundWhiteBlueHeader")),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = appFontFamily
                    )
                )
                group.trends.forEach { trend ->
                    TrendItem(trend)
                }
            }
        }
        Spacer(modifier = Modifier.padding(vertical = 16.dp))
    }

    @Composable
    private fun TrendItem(trend: TLRPC.Trend) {

        Row(
            modifier = Modifier
                .fillMaxSize()
                .clickable {
                    // The trend title is handed over to the chats search, which is presented before
                    // this fragment closes. onFragmentDestroy later resets both to empty or null.
                    val search = DialogsActivity(null).apply { setSearchString(trend.title) }
                    // The static search flags are set before presenting, so the search screen
                    // reads the trend when it opens; finishing afterwards removes this screen from
                    // the stack.
                    SearchViewPager.globalSearch = true
                    SearchViewPager.trendString = trend.title
                    presentFragment(search)
                    finishFragment()
                }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Everything in this block lays out right-to-left whatever the locale. The outer Row
            // still places these children in the locale's direction.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {

                Column(
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
                ) {
                    // Seeded at first composition and refreshed by the effect below whenever a
                    // different trend object is passed in.
                    var firstItemTitle by remember { mutableStateOf(AndroidUtilities.fixNumbers(trend.first_item_title)) }
                    var secondItemTitle by remember { mutableStateOf(AndroidUtilities.fixNumbers(trend.title)) }
                    var secondItemSubTitle by remember {
                        mutableStateOf(
                            if (trend.subtitle.isNotEmpty())
                                AndroidUtilities.fixNumbers("|  #${trend.subtitle}")
                            else
                                ""
                        )
                    }
                    LaunchedEffect(trend) {
                        firstItemTitle = AndroidUtilities.fixNumbers(trend.first_item_title)
                        secondItemTitle = AndroidUtilities.fixNumbers(trend.title)
                        secondItemSubTitle = if (trend.subtitle.isNotEmpty())
                            AndroidUtilities.fixNumbers("|  #${trend.subtitle}")
                        else
                            ""
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = secondItemTitle,
                            color = Color(Theme.getColor("key_graySectionText")),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = fontFamily
                        )
                        Spacer(modifier = Modifier.padding(start = 4.dp))
                        // The subtitle shows only when first_item_title is not empty; an empty
                        // subtitle is already handled by the blank string above.
                        if (trend.first_item_title.isNotEmpty()) Text(
                            text = secondItemSubTitle,
                            color = Color(Theme.getColor("key_graySectionText")),
                            fontSize = 12.sp,
                            fontFamily = fontFamily
                        )
                    }
                    Text(
                        text = if (trend.subscribers_count != 0) "${
                            divideNumber(
                                trend.subscribers_count
                            )
                        } ${LocaleController.getString("Participants", R.string.Participants)}" else "$firstItemTitle",
                        color = Color(Theme.getColor("featuredStickers_addButton")),
                        fontSize = 12.sp,
                        fontFamily = fontFamily
                    )
                }
                Spacer(
                    modifier = Modifier.padding(start = if (LocaleController.isRTL) 0.dp else 8.dp)
                )
                val livePlaceHolder = painterResource(R.drawable.contemporary_map_marker_live_outline)
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clip(CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // A user with no small image location yields null data. The live marker
                    // drawable fills in both while loading and on error.
                    val builder = ImageRequest.Builder(LocalContext.current).data(
                        ImageLocation.getForUser(
                            trend.user, ImageLocation.TYPE_SMALL
                        )?.getUrl()
                    ).build()
                    AsyncImage(
                        model = builder,
                        contentDescription = trend.user.first_name,
                        modifier = Modifier.size(40.dp),
                        placeholder = livePlaceHolder,
                        error = livePlaceHolder,
                        contentScale = ContentScale.Crop,
                    )
                }

            }
        }
        // Padding is applied before the background, so the 0.75dp divider starts 16dp in from the
        // start edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp)
                .background(Color(Theme.getColor("divider")))
                .height(0.75.dp)
        )

    }

    @Composable
    fun DialogTextButton(modifier: Modifier, title: String, onClick: () -> Unit) {
        Text(text = title,
            modifier = modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable(interactionSource = remember {
                    MutableInteractionSource()
                }, indication = rememberRipple(
                    color = Color(Theme.getColor("statisticChartRipple"))
                ), onClick = { onClick() })
                .padding(horizontal = 16.dp, vertical = 8.dp),
            style = TextStyle(color = Color(Theme.getColor("chats_actionBackground"))))

    }

    @Composable
    fun LivesDialog(
        lives: List<TLRPC.Chat>,
        onDismissRequest: () -> Unit = {},
        onClick: (TLRPC.Chat) -> Unit = {}
    ) {
        val cornerRadius = 8.dp
        val dialogShape = RoundedCornerShape(cornerRadius)
        AlertDialog(onDismissRequest = { onDismissRequest() }, confirmButton = {}, text = {
            Column(
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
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
                LazyRow(modifier = Modifier.fillMaxWidth()) {
                    items(lives) { chat ->
                        Text(
                            text = chat.title,
                            modifier = Modifier
                                .clickable { onClick(chat) }
                                .padding(8.dp)
                        )
                    }
                }
                // The Close button sits at the end side: absolute left in RTL, absolute right
                // otherwise. It only calls onDismissRequest.
                DialogTextButton(
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .align(if (LocaleController.isRTL) AbsoluteAlignment.Left else AbsoluteAlignment.Right),
                    LocaleController.getString(
                        "Close", R.string.Close
                    )
                ) {
                    onDismissRequest()
                }
            }
        }, shape = dialogShape, backgroundColor = Color(
            Theme.getColor("dialogBackground")
        )
        )
    }

    /**
     * Redraws the fragment view on every transition frame.
     */
    override fun onTransitionAnimationProgress(isOpen: Boolean, progress: Float) {
        super.onTransitionAnimationProgress(isOpen, progress)
        fragmentView.invalidate()
    }

    private var mapHelper: MapHelper? = null
    /**
     * Location tracking restarts on resume only when a mapHelper is present and showMyLocation's
     * checks pass.
     */
    override fun onResume() {
        super.onResume()
        if (mapHelper != null) showMyLocation()
    }

    @Synchronized
    private fun loadLiveChats(onLoaded: (List<Any>) -> Unit) {
        val list = mutableListOf<Any>()
        MessagesController.getInstance(currentAccount).livechats!!
            .forEach { (_, chat) -> list.add(chat) }
        onLoaded(list)
    }

    fun divideNumber(number: Int): String {
        // Always uses US grouping, whatever the device locale: 1234567 becomes 1,234,567.
        return NumberFormat.getNumberInstance(Locale.US).format(number)
    }

    fun openLive(chat: TLRPC.Chat) {
        // If the chat's live message is the one the account currently tracks, the live is started
        // through LiveHelper; otherwise the viewer opens by chat id. For example, chat id 500 with
        // liveDialogId -500 and both message ids 42 takes the first branch; a message id of 0
        // never does.
        val livedDlgId: Long = MessagesController.getInstance(currentAccount).liveDialogId
        val livedDlgMsgId: Int = MessagesController.getInstance(currentAccount).liveDialogMsgId
        if (chat.live_stream_msg_id != 0 && chat.live_stream_msg_id == livedDlgMsgId && livedDlgId == -chat.id) {
            LiveHelper.startLive(parentActivity, livedDlgId, livedDlgMsgId);
        } else {
            LiveVideoViewer.getInstance().setParentActivity(parentActivity);
            LiveVideoViewer.getInstance().openPhoto(chat.id, 0, 0);
        }
    }

    override fun didReceivedNotification(
        id: Int, account: Int, vararg args: Any
    ) {
        if (id == NotificationCenter.liveChatsNeedReload) {
            // postValue hands the list to the main thread, so this may be called from any thread.
            // Observers see only the latest of several quick posts. The cast from List<Any> is
            // unchecked.
            loadLiveChats { livesChat.postValue(it as List<TLRPC.Chat>?) }
        }
    }

    override fun onFragmentCreate(): Boolean {
        NotificationCenter.getInstance(currentAccount)
            .addObserver(this, NotificationCenter.liveChatsNeedReload)
        return true
    }

    fun showMyLocation() {
        // Tracking starts only when both location permissions are granted and the GPS provider is
        // on.
        if (checkLocationPermissions() && isLocationEnabled()) mapHelper?.startLocationTracking()
    }

    @SuppressLint("MissingPermission")
    fun getUserLocation(location: (Location?) -> Unit) {
        if (checkLocationPermissions() && isLocationEnabled()) LocationServices.getFusedLocationProviderClient(
            parentActivity
        ).lastLocation.addOnSuccessListener { location(it) }
        if (!checkLocationPermissions() || !isLocationEnabled()) location(Location(null as String?))
    }

    /**
     * Both coarse and fine location must be granted; either one alone returns false.
     */
    private fun checkLocationPermissions(): Boolean {
        return ContextCompat.checkSelfPermission(
            parentActivity,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
            parentActivity, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns false when there is no parent activity, when the device lacks GPS, or when the
     * provider lookup throws after logging. Only the GPS provider counts, so network location
     * alone gives false.
     */
    private fun isLocationEnabled(): Boolean {
        parentActivity?.let { parentActivity ->
            if (!parentActivity.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
                return false
            }
            try {
                val manager =
                    ApplicationLoader.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (e: Exception) {
                FileLog.e(e)
            }
            return false
        } ?: return false
    }

    override fun onFragmentDestroy() {
        // A request id of -1 means nothing was recorded, so only real pending ad requests are
        // cancelled.
        if (trendAdReqId != -1) ConnectionsManager.getInstance(currentAccount)
            .cancelRequest(trendAdReqId, true)
        if (mapAdReqId != -1) ConnectionsManager.getInstance(currentAccount)
            .cancelRequest(mapAdReqId, true)
        NotificationCenter.getInstance(currentAccount)
            .removeObserver(this, NotificationCenter.liveChatsNeedReload)
        // Tracking stops and the helper is dropped before super runs, so onResume can no longer
        // restart it.
        mapHelper?.stopLocationTracking()
        mapHelper = null
        super.onFragmentDestroy()
        DialogsActivity(null).setSearchString(null)
        SearchViewPager.trendString = ""
    }

    override fun createView(context: Context): View {
        // Live chats are filled in right after the title is set, through the same path a reload
        // notification uses.
        actionBar.setTitle(LocaleController.getString("Whatshot", R.string.Whatshot))
        // The lives that the app knows show at once; later reloads refresh them.
        didReceivedNotification(NotificationCenter.liveChatsNeedReload, currentAccount)
        actionBar.createBackButtonImage()
        // The pill goes at index 0, 40dp tall and wrapped in width, at the top end. Its top margin
        // adds 8dp to the status bar height in dp, so a 24dp status bar gives 32dp.
        actionBar.addView(
            appBarLives(context), 0, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                40f,
                Gravity.END or Gravity.TOP,
                0f,
                (8 + AndroidUtilities.pxToDp(AndroidUtilities.statusBarHeight)).toFloat(),
                8f,
                0f
            )
        )
        fragmentView = FrameLayout(context)
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(false)
        // Consumes every touch that reaches the frame itself, so touches do not fall through to
        // views behind this fragment.
        fragmentView.setOnTouchListener { v, event ->
            true
        }

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Id -1 is the back button item, which closes the fragment.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        (fragmentView as ViewGroup).addView(ComposeView(context).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, not when
            // the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // The Compose tree takes its layout direction from the app locale rather than from
                // the view system.
                CompositionLocalProvider(LocalLayoutDirection provides if (LocaleController.isRTL) LayoutDirection.Rtl else LayoutDirection.Ltr) {
                    TrendsComposeContent(this@TrendsScreen, context)()
                }
            }
        })
        return fragmentView
    }
}
