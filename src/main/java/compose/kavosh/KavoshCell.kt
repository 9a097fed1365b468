/*
 * Renders one feed card for a message or a group of messages, with a media area, an overlaid
 * avatar and channel-name bar, an action row with a page indicator, an expandable caption, and a
 * date and view-count row. KavoshCellCompose gets a view model keyed by dialog and message id and
 * hands it the message. It then reads the channel name, caption, current message and current user
 * or chat back from that view model, and reports visibility changes to it from a LaunchedEffect.
 * Each media view starts collectCompletelyVisible against the same view model. Caption text goes
 * through addEntitiesToText to become tagged ranges, ExpandableText truncates it, and its click
 * handler routes the Mention, Hashtag and Url tags to the caller's callbacks.
 */
package compose.kavosh

import android.text.format.DateUtils
import androidx.annotation.DrawableRes
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import compose.kavosh.viewModel.KavoshCellViewModel
import compose.ui.theme.fontFamily
import org.solbevan.messenger.FileLog
import org.solbevan.messenger.LocaleController
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.R
import org.solbevan.messenger.SharedConfig
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.Theme
import org.solbevan.features.explore.cells.KavoshMediaCell
import compose.explore.components.AvatarImageLoader
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun KavoshCellCompose(
    noForward: Boolean,
    messageObject: MessageObject,
    groupedMessages: MessageObject.GroupedMessages?,
    updatedView: Int,
    isCompletelyVisible: Boolean,
    onAvatarClicked: () -> Unit,
    onMediaClicked: (KavoshMediaCell) -> Unit,
    onShareOutClicked: () -> Unit,
    onShareClicked: () -> Unit,
    onViewMessageClicked: () -> Unit,
    onSaveClicked: () -> Unit,
    onMentionClicked: (String) -> Unit,
    onHashtagClicked: (String, Long) -> Unit,
    onLinkClicked: (String) -> Unit
) {
    // The key joins dialogId and message id, so each message gets its own view model in the
    // current store owner, and two cells showing the same message share one instance.
    val viewModel = viewModel<KavoshCellViewModel>(key = "kavosh_cell_${messageObject.dialogId}_${messageObject.id}")
    // Runs on every recomposition, not only the first, so the view model is handed the latest
    // message and group each time this composable recomposes.
    viewModel.setMessageObject(messageObject, groupedMessages)
    // The page count comes from the group size. It is zero when the message is not grouped, so
    // CustomIndicator then lays out no dots.
    val pagerState = rememberPagerState {
        groupedMessages?.messages?.size ?: 0
    }
    // These two hold the last message id and visibility pair reported to the view model. Both
    // start as null, so the first effect run always reports.
    val lastVisible = remember { mutableStateOf<Boolean?>(null) }
    val lastMessageId = remember { mutableStateOf<Int?>(null) }

    // The effect restarts whenever the id or the visibility changes. The guard on the next line
    // skips updateVisibility when the pair equals the one this composition last reported.
    LaunchedEffect(messageObject.id, isCompletelyVisible) {
        if (lastMessageId.value == messageObject.id && lastVisible.value == isCompletelyVisible) return@LaunchedEffect
        lastMessageId.value = messageObject.id
        lastVisible.value = isCompletelyVisible
        viewModel.updateVisibility(messageObject, isCompletelyVisible)
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color(Theme.getColor("chat_inBubble"))),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The media is drawn first and ItemTopBar after it, so the bar draws on top of the media's
        // upper edge.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // Grouped messages get a swipeable pager. A page whose message has no media renders
            // nothing.
            if (groupedMessages != null) {
                // Page n shows groupedMessages.messages[n] when that message has media.
                HorizontalPager(
                    state = pagerState,
                    userScrollEnabled = true,
                    pageSpacing = 0.dp
                ) { page ->
                    if (groupedMessages.messages[page].messageOwner.media != null) {
                        // The page index reads messages directly. That stays in range because the
                        // pager's page count was taken from the same list's size.
                        MessageMedia(
                            groupedMessages.messages[page],
                            viewModel,
                            onMediaClicked
                        )
                    }
                }
            } else {
                // A single message without media leaves the media slot empty, and only the 70dp
                // top bar fills this Box.
                if (messageObject.messageOwner.media != null) {
                    MessageMedia(messageObject, viewModel, onMediaClicked)
                }
            }
            // The bar is 70dp tall and only its upper 35dp is filled. MessageMedia pads its top by
            // 35dp, so the avatar's lower half overlaps the media.
            ItemTopBar(
                channelName = viewModel.getChannelName(),
                viewModel = viewModel,
                modifier = Modifier.align(Alignment.TopCenter),
                onAvatarClicked = onAvatarClicked
            )
        }
        // The action row and the 70dp-wide dot row are stacked in one centered Box, so the dots
        // sit in the middle of the action row.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            ItemsMenu(
                noForward = noForward,
                onShareOutClicked = onShareOutClicked,
                onShareClicked = onShareClicked,
                onViewMessageClicked = onViewMessageClicked,
                onSaveClicked = onSaveClicked
            )
            CustomIndicator(pagerState)
        }
        // The hashtag callback is wrapped so the caller also gets messageObject.dialogId along
        // with the tag text.
        Caption(
            channelName = viewModel.getChannelName(),
            caption = viewModel.getCurrentCaptionText(),
            entities = messageObject.messageOwner.entities,
            onChannelNameClicked = onAvatarClicked,
            onMentionClicked = onMentionClicked,
            onHashtagClicked = { onHashtagClicked(it, messageObject.dialogId) },
            onLinkClicked = onLinkClicked
        )
        // When the view model has no current message, the date and view-count row is left out.
        val currentMessageObject = viewModel.currentMessageObject
        if (currentMessageObject != null){
            val messageDate = currentMessageObject.messageOwner.date.toLong()
            // Shows the larger of the stored view count and updatedView. For example, stored 120
            // and updatedView 150 give 150, while updatedView 0 keeps 120.
            val messageViewCount =
                if (currentMessageObject.messageOwner.views < updatedView) updatedView else currentMessageObject.messageOwner.views

            DateAndViewCount(
                date = messageDate,
                viewCount = messageViewCount
            )
        }
    }
}

@Composable
fun MessageMedia(
    messageObject: MessageObject,
    viewModel: KavoshCellViewModel,
    onMediaClicked: (KavoshMediaCell) -> Unit
) {
    // A remembered int state passed into MessageMediaDelegate, which is where it gets read or
    // written.
    val mHeight = remember { mutableIntStateOf(0) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // The 35dp top padding leaves room for the filled upper half of ItemTopBar.
    Box(modifier = Modifier.padding(top = 35.dp), contentAlignment = Alignment.TopStart) {
        // The factory runs only when the view is first created, so the cell keeps the
        // messageObject bound here. There is no update block to rebind it on recomposition. The
        // delegate forwards only non-null cells to onMediaClicked.
        AndroidView(factory = { context ->
            val mCell = KavoshMediaCell(context)
            val mDelegate = MessageMediaDelegate(mHeight) { cell -> cell?.let(onMediaClicked) }

            mCell.setDelegate(mDelegate)
            mCell.setMessageObject(messageObject, null, false, false)

            lifecycleOwner.lifecycleScope.launch {
                // This collection runs in the lifecycle owner's scope, not in this composition's
                // scope. It is therefore cancelled when that lifecycle is destroyed, not when the
                // card leaves composition.
                collectCompletelyVisible(lifecycleOwner, viewModel, mCell)
            }
            mCell
        })
    }
}

@Composable
fun ItemTopBar(
    channelName: String,
    viewModel: KavoshCellViewModel,
    modifier: Modifier = Modifier,
    onAvatarClicked: () -> Unit
) {
    // The 70dp outer Box is transparent, so the media shows through its lower half.
    Box(
        modifier = modifier
            .height(70.dp)
            .fillMaxWidth()
            .background(Color.Transparent)
    ) {
        // Fills only the top 35dp with the card background, forming a strip that the avatar
        // straddles.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(35.dp)
                .background(Color(Theme.getColor("chat_inBubble")))
        )
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // A 50dp avatar, 4dp from the top, with a 3dp ring in the background color. The clip
            // comes after the border, so clicks and content stay inside the circle.
            Box(
                modifier = Modifier
                    .padding(start = 12.dp, top = 4.dp)
                    .size(50.dp)
                    .border(
                        BorderStroke(
                            3.dp,
                            Color(Theme.getColor("chat_inBubble"))
                        ), CircleShape
                    )
                    .clip(CircleShape)
                    .clickable(onClick = { onAvatarClicked() }),
                contentAlignment = Alignment.Center
            ) {
                // Keying on user and chat rebuilds the AndroidView when either changes. Without
                // the key, the factory would run only once and AvatarImageLoader would keep the
                // first user and chat.
                key(viewModel.currentUser, viewModel.currentChat) {
                    AndroidView({
                        AvatarImageLoader(
                            it,
                            viewModel.currentUser,
                            viewModel.currentChat
                        )
                    })
                }
            }
            // Half of the 70dp height is 35dp, so the name is centered vertically in the filled
            // strip, beside the avatar.
            Box(
                modifier = Modifier.padding(start = 4.dp).fillMaxHeight(.5f),
                contentAlignment = Alignment.CenterStart
            ) {
                Text(
                    text = channelName,
                    color = Color(Theme.getColor("chat_messageLinkIn")),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

@Composable
fun ItemsMenu(
    modifier: Modifier = Modifier,
    noForward: Boolean,
    onShareOutClicked: () -> Unit,
    onShareClicked: () -> Unit,
    onViewMessageClicked: () -> Unit,
    onSaveClicked: () -> Unit
) {
    // Local to this composition and only ever set to true. It returns to false when the composable
    // leaves composition and is remembered again.
    val savedByUser = remember {
        mutableStateOf(false)
    }
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // SpaceBetween places the share, forward and view-message buttons at one end and the save
        // button at the other.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Like forward and save, the share-out button is dimmed and ignores taps when
                // noForward is true.
                MenuIconButton(
                    icon = R.drawable.msg_shareout,
                    talkBackDescription = LocaleController.getString(
                        "ShareFile",
                        R.string.ShareFile
                    ),
                    noForward = noForward,
                    onIconClicked = { onShareOutClicked() }
                )
                MenuIconButton(
                    icon = R.drawable.msg_share,
                    talkBackDescription = LocaleController.getString(
                        "ForwardTo",
                        R.string.ForwardTo
                    ),
                    noForward = noForward,
                    onIconClicked = { onShareClicked() }
                )
                // Always enabled, because noForward is hard-coded to false, so going to the
                // message works even when forwarding is blocked.
                MenuIconButton(
                    icon = R.drawable.msg_message,
                    talkBackDescription = LocaleController.getString(
                        "AccDescrGoToMessage",
                        R.string.AccDescrGoToMessage
                    ),
                    noForward = false,
                    onIconClicked = { onViewMessageClicked() }
                )
            }
            // The icon switches to the selected variant after the first tap that gets through.
            // With noForward set, MenuIconButton drops the tap, so the flag never changes.
            MenuIconButton(
                icon = if (savedByUser.value) R.drawable.menu_selected_saved else R.drawable.menu_saved,
                talkBackDescription = LocaleController.getString(
                    "SavedMessages",
                    R.string.SavedMessages
                ),
                noForward = noForward,
                onIconClicked = {
                    savedByUser.value = true
                    onSaveClicked()
                }
            )
        }
    }
}

@OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
@Composable
fun Caption(
    channelName: String,
    caption: String,
    entities: ArrayList<TLRPC.MessageEntity>,
    onChannelNameClicked: () -> Unit,
    onMentionClicked: (String) -> Unit,
    onHashtagClicked: (String) -> Unit,
    onLinkClicked: (String) -> Unit
) {

    Column(
        modifier = Modifier
            .padding(top = 4.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = channelName,
            modifier = Modifier
                .padding(horizontal = 14.dp)
                .clickable(onClick = { onChannelNameClicked() }),
            color = Color(Theme.getColor("chat_messageLinkIn")),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = fontFamily
        )
        // The body size follows SharedConfig.fontSize. ContentOrRtl takes the direction from the
        // text itself and falls back to right-to-left.
        val style = TextStyle(
            color = Color(Theme.getColor("chat_messageTextIn")),
            fontSize = SharedConfig.fontSize.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = fontFamily,
            textDirection = TextDirection.ContentOrRtl
        )
        // The expand and collapse labels are 2sp smaller than the body. For example, a font size
        // of 16 gives 14sp labels.
        val showMoreStyle = SpanStyle(
            color = Color(Theme.getColor("chat_messageLinkIn")),
            fontSize = (SharedConfig.fontSize - 2).sp,
            fontWeight = FontWeight.Bold,
            fontFamily = fontFamily
        )
        ExpandableText(
            entities = entities,
            modifier = Modifier
                .padding(start = 14.dp, top = 10.dp, end = 14.dp)
                .fillMaxWidth(),
            style = style,
            text = caption,
            showMoreStyle = showMoreStyle,
            onMentionClicked = onMentionClicked,
            onHashtagClicked = onHashtagClicked,
            onLinkClicked = onLinkClicked
        )
    }
}

@Composable
fun DateAndViewCount(
    date: Long,
    viewCount: Int
) {
    // Merging descendants makes a screen reader treat the date, the count and the icon as one
    // node.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The date is in seconds, which is the unit passed to stringForMessageListDate here.
        Text(
            text = LocaleController.stringForMessageListDate(date),
            modifier = Modifier
                .padding(start = 14.dp)
                .clearAndSetSemantics {
                    // DateUtils.isToday expects milliseconds, so the seconds are multiplied by
                    // 1000. A message from today gets the TodayAt string and a space before the
                    // date.
                    stateDescription = LocaleController.formatString(
                        "AccDescrReceivedDate",
                        R.string.AccDescrReceivedDate,
                        (if (DateUtils.isToday(date * 1000)) LocaleController.getString(
                            "TodayAt",
                            R.string.TodayAt
                        ) + " " else "") + LocaleController.stringForMessageListDate(date)
                    )
                },
            color = Color(Theme.getColor("chats_date")),
            fontSize = 13.sp,
            fontFamily = fontFamily
        )
        // The visible count is at least 1, so 0 views shows as 1. The spoken description below
        // uses the raw viewCount.
        Text(
            text = String.format(
                "%s",
                LocaleController.formatShortNumber(1.coerceAtLeast(viewCount), null)
            ),
            modifier = Modifier
                .padding(start = 6.dp)
                .clearAndSetSemantics {
                    stateDescription = LocaleController.formatPluralString(
                        "AccDescrNumberOfViews",
                        viewCount
                    )
                },
            color = Color(Theme.getColor("chats_date")),
            fontSize = 13.sp,
            fontFamily = fontFamily
        )
        // A null content description keeps the icon out of accessibility. The count's state
        // description carries the meaning.
        Icon(
            painter = painterResource(id = R.drawable.msg_views),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 4.dp)
                .size(14.dp),
            tint = Color(Theme.getColor("chats_date"))
        )
    }
}

@Composable
fun MenuIconButton(
    @DrawableRes icon: Int,
    talkBackDescription: String,
    noForward: Boolean,
    onIconClicked: () -> Unit
) {
    // A disabled button still receives taps and focus; the click returns early and the button is
    // drawn at 0.3 alpha.
    IconButton(
        onClick = {
            if (noForward)
                return@IconButton
            onIconClicked()
        },
        modifier = Modifier
            .alpha(if (noForward) 0.3f else 1f)
            .size(48.dp)
            .semantics {
                // The label is given as a state description, while the inner icon has no content
                // description.
                stateDescription = talkBackDescription
            }
    ) {
        Icon(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color(Theme.getColor("actionBarDefaultSubmenuItemIcon"))
        )
    }
}

fun createTalkBackDescription(
    text: String,
    entities: ArrayList<TLRPC.MessageEntity>
): String {
    // Replacement happens only when SharedConfig.disableLink is set. Otherwise the caption is
    // returned unchanged for screen readers.
    if (!SharedConfig.disableLink) return text
    val linkText = LocaleController.getString("SetUrlPlaceholder", R.string.SetUrlPlaceholder)
    var mText = text
    try {
        // Going from the last entity to the first keeps earlier offsets valid, because the
        // placeholder can differ in length from the URL it replaces. For example, with URLs at
        // 0..5 and 10..20, replacing 10..20 first leaves 0..5 where it was. This relies on the
        // entities being listed in ascending offset order.
        for (entity in entities.reversed()) {
            val offset = entity.offset
            if (entity is TLRPC.TL_messageEntityUrl) {
                val linkLength = entity.length
                // Only URL entities are replaced, each by the whole placeholder string. An offset
                // or length beyond the current text makes replaceRange throw.
                mText = mText.replaceRange(offset, offset + linkLength, linkText)
            }
        }
    } catch (e: Exception) {
        // A failed replacement stops the loop. The text is returned with the replacements already
        // made before the failure.
        e.printStackTrace()
    }

    return mText
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CustomIndicator(pagerState: PagerState) {
    // This state drives the 70dp dot row, separately from the pager's own state.
    val indicatorState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    LazyRow(
        modifier = Modifier.width(70.dp),
        state = indicatorState,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One dot per page, and none when the pager has zero pages.
        items(pagerState.pageCount) {
            CustomIndicatorItem(pagerState, it)
        }
    }
    // On each page change, scrolls the dot row forward through scrollIndicatorToPage once the
    // current page is two or more past the first visible dot. When the current page reaches the
    // first visible dot, it scrolls back so the current dot sits third. For example, with the
    // first visible dot at 5 and page 5, it scrolls to 3. Pages 0 and 1 never scroll back.
    LaunchedEffect(pagerState.currentPage) {
        try {
            if (pagerState.currentPage >= indicatorState.firstVisibleItemIndex + 2)
                // The forward scroll is launched in the remembered scope, so it keeps running when
                // the effect restarts on the next page change. The backward scroll at 533 runs
                // inside the effect and is cancelled by such a restart.
                coroutineScope.launch {
                    scrollIndicatorToPage(indicatorState, pagerState)
                }
            else if (pagerState.currentPage <= indicatorState.firstVisibleItemIndex && pagerState.currentPage - 2 >= 0)
                indicatorState.animateScrollToItem(pagerState.currentPage - 2)
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }
}

@OptIn(ExperimentalFoundationApi::class, ExperimentalTextApi::class)
@Composable
fun ExpandableText(
    entities: ArrayList<TLRPC.MessageEntity>,
    modifier: Modifier = Modifier,
    textModifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    text: String,
    collapsedMaxLine: Int = 2,
    showMoreText: String = "...بیشتر",
    showMoreStyle: SpanStyle = SpanStyle(fontWeight = FontWeight.W500),
    showLessText: String = "...کمتر",
    showLessStyle: SpanStyle = showMoreStyle,
    textAlign: TextAlign? = null,
    onMentionClicked: (String) -> Unit,
    onHashtagClicked: (String) -> Unit,
    onLinkClicked: (String) -> Unit
) {
    // Becomes true only in onTextLayout, once the collapsed layout overflows. That turns on the
    // label and the cut.
    val clickable = remember { mutableStateOf(false) }
    val isExpanded = remember { mutableStateOf(false) }
    // Holds the end offset of the last visible collapsed line, taken from the layout. The cut
    // below slices the entity-annotated text up to this offset.
    val lastCharIndex = remember { mutableIntStateOf(0) }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Forces right-to-left layout for everything in this Box. The paragraph direction still
        // comes from the style's ContentOrRtl.
        CompositionLocalProvider(
            LocalLayoutDirection provides LayoutDirection.Rtl
        ) {
            val annotatedString = addEntitiesToText(text, entities, style)
            val finalText = buildAnnotatedString {
                if (clickable.value) {
                    if (!isExpanded.value) {
                        // The cut keeps the prefix up to lastCharIndex and drops as many
                        // characters as the label has, to make room for it. For example, an index
                        // of 80 and a 7-character label keep 73 characters before trimming.
                        // Converting to String removes the entity styles and tags from the prefix.
                        val adjustedText = annotatedString
                            .subSequence(startIndex = 0, endIndex = lastCharIndex.intValue)
                            .toString()
                            .dropLast(showMoreText.length).let {
                            // This ends as the index of the last char that is neither whitespace
                            // nor '.'. If there is none, the kept prefix is empty and only the
                            // label shows.
                            var lastKeptIndex = -1 // مقدار اولیه برای نشان دادن عدم پیدا شدن
                            for (i in it.lastIndex downTo 0) {
                                if (!it[i].isWhitespace() && it[i] != '.') {
                                    lastKeptIndex = i
                                    break
                                }
                            }
                            if (lastKeptIndex != -1) {
                                it.substring(0, lastKeptIndex + 1)
                            } else {
                                ""
                            }
                        }
                        // The label is appended after the trimmed prefix. Its tag and annotation
                        // are both the label text, which is how onClick tells it apart from entity
                        // tags.
                        append(adjustedText.toString())
                        pushStringAnnotation(
                            tag = showMoreText,
                            annotation = showMoreText
                        )
                        withStyle(showMoreStyle) { append(showMoreText) }
                        pop()
                    } else {
                        // When expanded, the full styled text with its entity annotations is
                        // shown, followed by the collapse label.
                        append(annotatedString)
                        pushStringAnnotation(
                            tag = showLessText,
                            annotation = showLessText
                        )
                        withStyle(showLessStyle) { append(showLessText) }
                        pop()
                    }
                } else {
                    // Text that never overflowed is shown as is, with no label.
                    append(annotatedString)
                }
            }
            ClickableText(
                text = finalText,
                modifier = textModifier
                    .fillMaxWidth()
                    .animateContentSize()
                    .clearAndSetSemantics {
                        // Screen readers get the plain caption from createTalkBackDescription, so
                        // the labels and entity styling are not read aloud.
                        this.text = AnnotatedString(createTalkBackDescription(text, entities))
                    },
                style = style,
                maxLines = if (isExpanded.value) Int.MAX_VALUE else collapsedMaxLine,
                onTextLayout = { textLayoutResult ->
                    if (!isExpanded.value && textLayoutResult.hasVisualOverflow) {
                        clickable.value = true
                        lastCharIndex.intValue = textLayoutResult.getLineEnd(collapsedMaxLine - 1)
                    }
                },
                onClick = { offset ->
                    finalText.getStringAnnotations(
                        start = offset,
                        end = offset
                    ).firstOrNull()?.let { result ->
                        if (result.item == showMoreText || result.item == showLessText)
                            // The expand and collapse labels both toggle the expanded state, which
                            // switches maxLines and the finalText branch on the next
                            // recomposition.
                            isExpanded.value = !isExpanded.value
                        else {
                            // The tapped string is read back from finalText by the annotation's
                            // range. Only the Mention, Hashtag and Url tags reach a callback, and
                            // Hashtag also covers cashtags.
                            val clickedText = finalText.text.substring(result.start, result.end)
                            when (result.tag){
                                "Mention" -> onMentionClicked(clickedText)
                                "Hashtag" -> onHashtagClicked(clickedText)
                                "Url" -> onLinkClicked(clickedText)
                                else -> null
                            }
                        }
                    }
                }
            )
        }
    }
}

@Composable
fun addEntitiesToText(
    text: String,
    entities: ArrayList<TLRPC.MessageEntity>,
    style: TextStyle
): AnnotatedString {
    // The ranges are built again whenever the text or the entities passed for this slot change.
    val textDataList = remember(text, entities) {
        // Builds an ordered list of ranges whose item is the substring and whose tag names its
        // kind. Appending them in list order rebuilds the caption piece by piece.
        with(mutableStateListOf<AnnotatedString.Range<String>>()) {
            // Marks where the last emitted piece ended. The gaps between entities are emitted as
            // plain "text" ranges.
            var lastEntityEnd = 0
            entities.forEach {
                val start = it.offset
                val end = start + it.length

                // An entity that runs past the text gives an empty string and is skipped. For
                // example, with text length 10, offset 8 and length 5 give an end of 13, so
                // nothing is added and those characters fall into the trailing piece.
                val entityString =
                    if (text.length > start && end <= text.length) text.substring(start, end)
                    else ""

                // جلوگیری از اضافه کردن رشته‌های خالی
                if (entityString != "") {
                    // Fills the gap before the entity. For example, with the last end at 0 and an
                    // entity starting at 4, characters 0..4 are added as a "text" range.
                    if (text.length > start && start > lastEntityEnd)
                        add(
                            AnnotatedString.Range(
                                text.substring(lastEntityEnd, start),
                                lastEntityEnd,
                                start,
                                "text",
                            )
                        )

                    if (text.length > start) {
                        // Hashtags and cashtags share the Hashtag tag. Any entity kind not listed
                        // here is kept as plain text.
                        when (it) {
                            is TLRPC.TL_messageEntityHashtag,
                            is TLRPC.TL_messageEntityCashtag ->
                                add(
                                    AnnotatedString.Range(
                                        entityString,
                                        start,
                                        end,
                                        "Hashtag",
                                    )
                                )

                            is TLRPC.TL_messageEntityMention ->
                                add(
                                    AnnotatedString.Range(
                                        entityString,
                                        start,
                                        end,
                                        "Mention",
                                    )
                                )

                            is TLRPC.TL_messageEntityUrl ->
                                add(
                                    AnnotatedString.Range(
                                        entityString,
                                        start,
                                        end,
                                        "Url",
                                    )
                                )

                            is TLRPC.TL_messageEntityBold ->
                                // ایجاد یک رنج جدید برای متن بولد
                                add(
                                    AnnotatedString.Range(
                                        entityString,
                                        start,
                                        end,
                                        "Bold"
                                    )
                                )

                            is TLRPC.TL_messageEntityItalic ->
                            // ایجاد یک رنج جدید برای متن ایتالیک
                                add(
                                    AnnotatedString.Range(
                                        entityString,
                                        start,
                                        end,
                                        "Italic"
                                    )
                                )

                            else ->
                                add(
                                    AnnotatedString.Range(
                                        entityString,
                                        start,
                                        end,
                                        "text",
                                    )
                                )
                        }
                        // Moves the marker to this entity's end, so the next gap or the trailing
                        // piece starts there.
                        lastEntityEnd = end
                    }
                }
            }
            // اضافه کردن قسمت باقی‌مانده از متن به لیست
            if (lastEntityEnd < text.length)
                // Whatever follows the last used entity is added as plain text. With no usable
                // entities, this is the whole caption from offset 0.
                add(AnnotatedString.Range(text.substring(lastEntityEnd, text.length), lastEntityEnd, text.length, "text"))
            this
        }
    }

    // Tagged entities are drawn in the link color at the configured font size.
    val linkSpanStyle = SpanStyle(
        color = Color(Theme.getColor("chat_messageLinkIn")),
        fontSize = SharedConfig.fontSize.sp,
        fontFamily = fontFamily
    )

    val annotatedString = buildAnnotatedString {
        // اضافه کردن توضیحات به متن
        textDataList.forEach { textData ->
            when (textData.tag) {
                "text" -> append(textData.item)

                "Bold" -> {
                    // ایجاد یک SpanStyle برای متن بولد
                    val boldStyle = style.toSpanStyle().copy(fontWeight = FontWeight.Bold)
                    // Bold and italic pieces take the full body style with only the weight or the
                    // style changed, and they get no annotation, so tapping them does nothing.
                    withStyle(boldStyle) {
                        append(textData.item)
                    }
                }

                "Italic" -> {
                    // ایجاد یک SpanStyle برای متن ایتالیک
                    val italicStyle = style.toSpanStyle().copy(fontStyle = FontStyle.Italic)
                    withStyle(italicStyle) {
                        append(textData.item)
                    }
                }

                else -> {
                    // Tagged pieces get a string annotation whose tag is the kind and whose value
                    // is the substring. ExpandableText's onClick reads it from there.
                    pushStringAnnotation(
                        tag = textData.tag,
                        annotation = textData.item,
                    )
                    withStyle(linkSpanStyle) {
                        append(textData.item)
                    }
                    pop()
                }
            }
        }
    }
    return if (annotatedString.text.isNotEmpty()) {
        annotatedString
    } else {
        buildAnnotatedString { append(text) }
    }
}
