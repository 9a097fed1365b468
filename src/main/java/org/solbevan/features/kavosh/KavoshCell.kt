/*
 * Renders one feed post as a Compose column: media at the top (a horizontal pager when the post
 * belongs to an album, otherwise a single media view), a header with avatar and channel name drawn
 * over the media, an action row with a page indicator, an expandable caption built from the
 * message entities, and a date and view count line. KavoshCellCompose gets a KavoshCellViewModel
 * keyed by dialog and message id and hands it the message on each recomposition. It then reads the
 * channel name, caption, user, chat and current message back from that ViewModel. The caption
 * passes through addEntitiesToText, which splits it into tagged ranges and builds an annotated
 * string; ExpandableText then truncates that string and routes taps by annotation tag to the
 * mention, hashtag and link callbacks. Media views are Android views wrapped with AndroidView, and
 * their loading is started on the lifecycle owner's scope through mediaLoad.
 */
package org.solbevan.features.kavosh

import android.text.format.DateUtils
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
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
import androidx.compose.ui.text.AnnotatedString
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
import kotlinx.coroutines.launch
import org.solbevan.features.explore.cells.KavoshMediaCell
import org.solbevan.features.kavosh.viewModel.KavoshCellViewModel
import org.solbevan.features.theme.fontFamily
import org.solbevan.messenger.FileLog
import org.solbevan.messenger.LocaleController
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.R
import org.solbevan.messenger.SharedConfig
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.Theme

/**
 * Main cell view for Kavosh posts
 *
 * This composable functions as the main container for individual posts.
 * It handles the display of post content including:
 *
 * Features:
 * - Media display via Pager for grouped messages
 * - Channel/User Avatar
 * - Caption text with entity support (Links, Mentions, Hashtags)
 * - Interactive buttons (Share, Save, View)
 * - Visibility reporting to the ViewModel
 * - View count and date display
 *
 * Behavior:
 * - Reports visibility to the ViewModel whenever the message or its visibility changes
 * - Handle interaction: Delegates actions (share/save) to the provided callbacks
 *
 * @param isDisabled Disabled state
 * @param messageObject [MessageObject] The single primary message object for this cell
 * @param messages [MessageObject.GroupedMessages] Non-null if this cell is part of a media group/album
 * @param minViews Fallback minimum view count
 * @param isCompletelyVisible Whether the cell is completely visible, reported to the ViewModel
 * @param onAvatarClicked Callback for avatar and channel name click
 * @param onMediaClicked Callback for media click
 * @param onShareOutClicked Callback for share out action
 * @param onShareClicked Callback for share action
 * @param onViewMessageClicked Callback for view message action
 * @param onSaveClicked Callback for save action
 * @param onMentionClicked Callback for user mention in caption
 * @param onHashtagClicked Callback for hashtag in caption, with the dialog id
 * @param onLinkClicked Callback for URL in caption
 */
@Composable
fun KavoshCellCompose(
    isDisabled: Boolean,
    messageObject: MessageObject,
    messages: MessageObject.GroupedMessages?,
    minViews: Int,
    isCompletelyVisible: Boolean,
    onAvatarClicked: () -> Unit,
    onMediaClicked: (Int) -> Unit,
    onShareOutClicked: () -> Unit,
    onShareClicked: () -> Unit,
    onViewMessageClicked: () -> Unit,
    onSaveClicked: () -> Unit,
    onMentionClicked: (String) -> Unit,
    onHashtagClicked: (String, Long) -> Unit,
    onLinkClicked: (String) -> Unit
) {
    // The key joins dialog id and message id, so dialog 5 and message 42 give the key
    // kavosh_cell_5_42, and the same pair maps back to the same ViewModel instance on later
    // recompositions.
    val viewModel = viewModel<KavoshCellViewModel>(key = "kavosh_cell_${messageObject.dialogId}_${messageObject.id}")
    // This runs on every recomposition, not inside an effect. The ViewModel comes from the nearest
    // ViewModelStoreOwner, one for each message.
    viewModel.setMessageObject(messageObject, messages)
    // The pager reads the page count from this lambda, so the count follows the album's size. A
    // post that is not in an album gives 0 pages, which also leaves CustomIndicator with no dots.
    val pagerState = rememberPagerState { messages?.messages?.size ?: 0 }

    // These two hold the message id and visibility that were last reported. Both start as null, so
    // the first run of the effect below always finds a difference and reports.
    val lastVisible = remember { mutableStateOf<Boolean?>(null) }
    val lastMessageId = remember { mutableStateOf<Int?>(null) }

    // The effect restarts whenever the message id or the visibility changes, and the comparison
    // below decides whether a report is due. If the cell moves from message 3 to message 7, the id
    // check fires even when visibility stayed the same.
    LaunchedEffect(messageObject.id, isCompletelyVisible) {
        val shouldTrigger = when {
            lastMessageId.value != messageObject.id -> true
            lastVisible.value != isCompletelyVisible -> true
            else -> false
        }

        // The stored values are updated before the ViewModel call, so the next restart compares
        // against what was just reported.
        if (shouldTrigger) {
            lastMessageId.value = messageObject.id
            lastVisible.value = isCompletelyVisible
            viewModel.updateVisibility(messageObject, isCompletelyVisible)
        }
    }

    // The column fills the cell and takes the incoming bubble color as its background, so the
    // theme decides the card color.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(Theme.getColor(Theme.key_chat_inBubble))),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Media and header share one Box. The header is drawn after the media, so it sits on top.
        // MessageMedia pads its content down by 35 dp, so the media starts under the header's
        // opaque strip.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Grouped messages get one pager page per message. Entries without media leave their
            // page empty instead of being skipped, so page indexes stay aligned with
            // messages.messages.
            if (messages != null) {
                HorizontalPager(state = pagerState) { index ->
                    if (messages.messages[index].messageOwner.media != null) {
                        MessageMedia(messages.messages[index], viewModel, onMediaClicked)
                    }
                }
            } else {
                if (messageObject.messageOwner.media != null) {
                    MessageMedia(messageObject, viewModel, onMediaClicked)
                }
            }
            val channelName = viewModel.channelName
            ItemTopBar(
                channelName = channelName,
                viewModel = viewModel,
                modifier = Modifier.align(Alignment.TopCenter),
                onAvatarClicked = onAvatarClicked
            )

        }
        // The action buttons and the page indicator are stacked in one centered Box, so the
        // indicator is drawn in the middle of the button row.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            ItemsMenu(
                isDisabled = isDisabled,
                onShareOutClicked = onShareOutClicked,
                onShareClicked = onShareClicked,
                onViewMessageClicked = onViewMessageClicked,
                onSaveClicked = onSaveClicked
            )
            CustomIndicator(pagerState)
        }
        val channelName = viewModel.channelName
        val currentCaptionText = viewModel.currentCaptionText
        val entities = messageObject.messageOwner.entities
        // The hashtag callback is wrapped here, so Caption reports only the tag text and this
        // message's dialog id is added on the way out.
        Caption(
            channelName,
            currentCaptionText,
            entities,
            onAvatarClicked,
            onMentionClicked,
            { onHashtagClicked(it, messageObject.dialogId) },
            onLinkClicked
        )

        // Date and views come from the ViewModel's current message, and the row is left out while
        // that message is null. The view count is raised to minViews: with minViews 100, a post
        // with 40 views shows 100 and one with 250 shows 250.
        viewModel.currentMessageObject?.let {
            DateAndViewCount(
                date = it.messageOwner.date.toLong(),
                viewCount = if (it.messageOwner.views >= minViews) it.messageOwner.views else minViews
            )
        }
    }
}

/**
 * Draws a 70 dp header. The top 35 dp are filled with the bubble color and the rest is
 * transparent, so the 50 dp avatar, inset 4 dp from the top, overlaps the media below it. The
 * channel name sits beside the avatar.
 */
@Composable
fun ItemTopBar(
    channelName: String,
    viewModel: KavoshCellViewModel,
    modifier: Modifier = Modifier,
    onAvatarClicked: () -> Unit
) {
    Box(
        modifier = modifier
            .height(70.dp)
            .fillMaxWidth()
            .background(Color.Transparent),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(35.dp)
                .background(Color(Theme.getColor(Theme.key_chat_inBubble)))
        )

        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The border is applied before clip, so it is drawn around the full 50 dp circle.
            // clickable comes after clip, so its ripple is clipped to the circle.
            Box(
                modifier = Modifier
                    .padding(start = 12.dp, top = 4.dp)
                    .size(50.dp)
                    .border(
                        BorderStroke(3.dp, Color(Theme.getColor(Theme.key_chat_inBubble))),
                        shape = CircleShape
                    )
                    .clip(CircleShape)
                    .clickable { onAvatarClicked() },
                contentAlignment = Alignment.Center
            ) {
                // The avatar view takes the user and chat only when it is made, so it is made again
                // whenever either changes.
                key(viewModel.currentUser, viewModel.currentChat) {
                    AndroidView(
                        factory = { context ->
                            AvatarImageLoader(context, viewModel.currentUser, viewModel.currentChat)
                        }
                    )
                }
            }

            // fillMaxHeight(0.5f) takes half of the 70 dp row, so the name is vertically centered
            // in the 35 dp opaque strip.
            Box(
                modifier = Modifier
                    .padding(start = 4.dp)
                    .fillMaxHeight(0.5f),
                contentAlignment = Alignment.CenterStart
            ) {
                Text(
                    text = channelName,
                    color = Color(Theme.getColor(Theme.key_chat_messageLinkIn)),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Lays out the share-out, forward and open-message buttons on the start side and the save button
 * on the end side. The open-message button passes false for isDisabled and stays active. The other
 * three are dimmed and ignore taps when isDisabled is set.
 */
@Composable
fun ItemsMenu(
    modifier: Modifier = Modifier,
    isDisabled: Boolean,
    onShareOutClicked: () -> Unit,
    onShareClicked: () -> Unit,
    onViewMessageClicked: () -> Unit,
    onSaveClicked: () -> Unit
) {
    // The saved flag lives only in this composition. It starts false and turns true on the first
    // save tap that gets through, and nothing here sets it back. After one tap the icon switches
    // to the selected drawable. A disabled button never runs the lambda, so the flag stays false.
    val selectedSaved = remember { mutableStateOf(false) }
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The first three buttons are grouped in their own Row, so SpaceBetween pushes only
            // the save button to the far end.
            Row {
                MenuIconButton(
                    icon = R.drawable.msg_shareout,
                    talkBackDescription = LocaleController.getString(
                        "ShareFile",
                        R.string.ShareFile
                    ),
                    isDisabled = isDisabled,
                    onIconClicked = onShareOutClicked
                )
                MenuIconButton(
                    icon = R.drawable.msg_share,
                    talkBackDescription = LocaleController.getString(
                        "ForwardTo",
                        R.string.ForwardTo
                    ),
                    isDisabled = isDisabled,
                    onIconClicked = onShareClicked
                )
                MenuIconButton(
                    icon = R.drawable.msg_message,
                    talkBackDescription = LocaleController.getString(
                        "AccDescrGoToMessage",
                        R.string.AccDescrGoToMessage
                    ),
                    isDisabled = false,
                    onIconClicked = onViewMessageClicked
                )
            }
            MenuIconButton(
                icon = if (selectedSaved.value) R.drawable.menu_selected_saved
                else R.drawable.menu_saved,
                talkBackDescription = LocaleController.getString(
                    "SavedMessages",
                    R.string.SavedMessages
                ),
                isDisabled = isDisabled,
                onIconClicked = {
                    selectedSaved.value = true
                    onSaveClicked()
                }
            )
        }
    }
}

/**
 * Shows one dot per pager page in a scrolling row 70 dp wide. The effect at the end scrolls that
 * row as the pager moves, keeping the current page's dot in view.
 */
@Composable
fun CustomIndicator(pagerState: PagerState) {
    val lazyListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    LazyRow(
        modifier = Modifier.width(70.dp),
        state = lazyListState,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Dot size depends on distance from the current page: 8 dp for the current page, 6 dp for
        // its direct neighbours and 5 dp further out. With current page 3, pages 2 and 4 get 6 dp,
        // while pages 0, 1 and 5 get 5 dp. Each dot also has 4 dp of padding on every side.
        items(pagerState.pageCount) { page ->
            val isCurrentPage = pagerState.currentPage == page
            val baseSize = 6.dp
            val currentItemSize = if (isCurrentPage) 8.dp else {
                val tinyEdge =
                    (page > pagerState.currentPage + 1 || page < pagerState.currentPage - 1)
                if (tinyEdge) baseSize - 1.dp else baseSize
            }
            // Size changes animate over 300 ms, so dots grow and shrink smoothly as the current
            // page moves.
            val animatedSize by animateDpAsState(
                targetValue = currentItemSize,
                animationSpec = tween(300),
                label = ""
            )

            // Only the current dot uses the link color, and every other dot is gray.
            Box(
                modifier = Modifier
                    .padding(4.dp)
                    .size(animatedSize)
                    .background(
                        if (isCurrentPage) Color(Theme.getColor(Theme.key_chat_messageLinkIn))
                        else Color.Gray,
                        shape = CircleShape
                    )
            )
        }
    }
    // Runs after each page change. If the current page is at least two items past the first
    // visible dot, the row scrolls forward through scrollIndicatorToPage. If the current page is
    // at or before the first visible dot, the row scrolls so that the dot two before the current
    // page comes first. For example, with the first visible item at 4, reaching page 6 scrolls
    // forward, and going back to page 4 scrolls to item 2.
    LaunchedEffect(pagerState.currentPage) {
        try {
            if (pagerState.currentPage >= lazyListState.firstVisibleItemIndex + 2) {
                // The forward scroll is launched in the remembered composition scope, so a restart
                // of this effect for the next page does not cancel it. The backward scroll runs
                // inside the effect itself.
                coroutineScope.launch {
                    scrollIndicatorToPage(lazyListState, pagerState)
                }
            } else if (pagerState.currentPage <= lazyListState.firstVisibleItemIndex && pagerState.currentPage - 2 >= 0) {
                lazyListState.animateScrollToItem(index = pagerState.currentPage - 2)
            }
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }
}

/**
 * Builds a 48 dp touch target around a 24 dp tinted icon. When disabled, the button is drawn at
 * 30% opacity and the click is dropped in the onClick lambda. The IconButton itself stays enabled,
 * so it still receives taps.
 */
@Composable
fun MenuIconButton(
    icon: Int,
    talkBackDescription: String,
    isDisabled: Boolean,
    onIconClicked: () -> Unit
) {
    IconButton(
        onClick = {
            if (isDisabled.not()) {
                onIconClicked()
            }
        },
        modifier = Modifier
            .alpha(if (isDisabled) 0.3f else 1f)
            .size(48.dp)
            .semantics {
                // TalkBack reads the label from the state description, because the Icon below
                // passes a null content description.
                stateDescription = talkBackDescription
            }
    ) {
        Icon(
            painter = painterResource(icon),
            modifier = Modifier.size(24.dp),
            tint = Color(
                Theme.getColor(Theme.key_actionBarDefaultSubmenuItemIcon)
            ),
            contentDescription = null
        )
    }
}

/**
 * Shows the channel name as a clickable bold heading, then the caption as expandable text. Both
 * body text and the more/less marker are sized from SharedConfig.fontSize, with the marker 2 sp
 * smaller: with font size 16, the body is 16 sp and the marker 14 sp.
 */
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
                .clickable { onChannelNameClicked() },
            color = Color(Theme.getColor(Theme.key_chat_messageLinkIn)),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = fontFamily
        )

        // ContentOrRtl takes the direction from the first strong character. It falls back to
        // right-to-left when the text has no strong character, for example a caption made only of
        // digits.
        val captionTextStyle = TextStyle(
            color = Color(Theme.getColor(Theme.key_chat_messageTextIn)),
            fontSize = SharedConfig.fontSize.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = fontFamily,
            textDirection = TextDirection.ContentOrRtl
        )

        val linkStyle = SpanStyle(
            color = Color(Theme.getColor(Theme.key_chat_messageLinkIn)),
            fontSize = (SharedConfig.fontSize - 2).sp,
            fontWeight = FontWeight.Bold,
            fontFamily = fontFamily
        )

        ExpandableText(
            text = caption,
            entities = entities,
            style = captionTextStyle,
            moreStyle = linkStyle,
            modifier = Modifier
                .padding(start = 14.dp, top = 10.dp, end = 14.dp)
                .fillMaxWidth(),
            onMentionClicked = onMentionClicked,
            onHashtagClicked = onHashtagClicked,
            onLinkClicked = onLinkClicked
        )
    }
}

/**
 * Collapses the text to minimizedMaxLines. When the text overflows, its tail is replaced by a
 * tappable more marker; once expanded, the full text is shown followed by a less marker. This
 * works in two passes. The first layout finds the overflow and records where the last collapsed
 * line ends. That sets isClickable, which recomposes the text with the truncated string.
 */
@Composable
fun ExpandableText(
    entities: ArrayList<TLRPC.MessageEntity>,
    modifier: Modifier = Modifier,
    textModifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    text: String,
    minimizedMaxLines: Int = 2,
    moreText: String = "...بیشتر",
    moreStyle: SpanStyle = SpanStyle(fontWeight = FontWeight.W500),
    lessText: String = "...کمتر",
    lessStyle: SpanStyle = moreStyle,
    align: TextAlign? = null,
    onMentionClicked: (String) -> Unit,
    onHashtagClicked: (String) -> Unit,
    onLinkClicked: (String) -> Unit,
) {
    var isExpanded by remember { mutableStateOf(false) }
    // isClickable turns true on the first overflowing layout and is never reset here, so the
    // toggle stays after expansion. lastCharIndex holds the character index where the last
    // collapsed line ends.
    var isClickable by remember { mutableStateOf(false) }
    var lastCharIndex by remember { mutableIntStateOf(0) }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The caption is always laid out right to left, whatever layout direction the surrounding
        // screen uses.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            val entityText = addEntitiesToText(
                text = text,
                entities,
                style
            )

            val annotatedString = buildAnnotatedString {
                if (isClickable) {
                    // The collapsed text is the laid-out prefix with as many characters dropped as
                    // the marker has, and trailing whitespace and dots then trimmed, which leaves
                    // room for the marker on the last line. If the second line ends at index 120,
                    // the kept prefix ends at 120 minus the marker length before trimming.
                    if (isExpanded.not()) {
                        append(
                            entityText
                                .subSequence(0, lastCharIndex)
                                .toString()
                                .dropLast(moreText.length)
                                .trimEnd { Character.isWhitespace(it) || it == '.' }
                        )
                        // Both the tag and the value of the annotation are the marker text itself,
                        // which is how onClick recognises a tap on the marker.
                        pushStringAnnotation(moreText, moreText)
                        withStyle(style = moreStyle) {
                            append(moreText)
                        }
                        pop()
                    } else {
                        append(entityText)
                        pushStringAnnotation(lessText, lessText)
                        withStyle(style = lessStyle) {
                            append(lessText)
                        }
                        pop()
                    }
                } else {
                    append(entityText)
                }
            }

            // The semantics are replaced with one state description built from the raw text.
            // TalkBack therefore reads the caption without the more/less marker, and with URLs
            // swapped for a placeholder when links are disabled.
            fun Modifier.semanticModifier(): Modifier {
                return clearAndSetSemantics {
                    this.stateDescription =
                        createTalkBackDescription(text, entities)
                }
            }

            ClickableText(
                text = annotatedString,
                modifier = textModifier
                    .fillMaxWidth()
                    .animateContentSize()
                    .semanticModifier(),
                style = style,
                maxLines = if (isExpanded) Int.MAX_VALUE else minimizedMaxLines,
                onTextLayout = { result ->
                    if (isExpanded.not() && result.hasVisualOverflow) {
                        // Overflow is only checked while collapsed, so expanding keeps isClickable
                        // and lastCharIndex as they were.
                        isClickable = true
                        // The line index is zero-based, so the default minimizedMaxLines of 2
                        // reads the end of the second line. minimizedMaxLines must be at least 1.
                        // The index comes from the text currently laid out, which after truncation
                        // is a prefix of entityText, so subSequence on entityText stays consistent.
                        lastCharIndex = result.getLineEnd(minimizedMaxLines - 1)
                    }
                },
                onClick = { offset ->
                    annotatedString.getStringAnnotations(
                        tag = moreText,
                        start = offset,
                        end = offset
                    ).firstOrNull()?.let {
                        // Only one of the two markers is in the string at a time, so a tap on
                        // whichever marker is shown flips the state exactly once.
                        isExpanded = isExpanded.not()
                    }
                    annotatedString.getStringAnnotations(
                        tag = lessText,
                        start = offset,
                        end = offset
                    ).firstOrNull()?.let {
                        isExpanded = isExpanded.not()
                    }
                    annotatedString.getStringAnnotations("Mention", offset, offset)
                        .firstOrNull()?.let { annotation ->
                            onMentionClicked(annotation.item)
                        }
                    annotatedString.getStringAnnotations("Hashtag", offset, offset)
                        .firstOrNull()?.let { annotation ->
                            onHashtagClicked(annotation.item)
                        }
                    annotatedString.getStringAnnotations("Url", offset, offset).firstOrNull()
                        ?.let { annotation ->
                            onLinkClicked(annotation.item)
                        }
                },
            )
        }
    }
}

/**
 * Shows the formatted date, then the view count and the views icon. The row merges its children
 * for accessibility, and each text replaces its own semantics with a spoken description.
 */
@Composable
fun DateAndViewCount(
    date: Long,
    viewCount: Int
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .semantics(mergeDescendants = true) {},
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = LocaleController.stringForMessageListDate(date),
            modifier = Modifier
                .padding(start = 14.dp)
                .clearAndSetSemantics {
                    // The date is in seconds, so it is multiplied by 1000 for DateUtils.isToday,
                    // which expects milliseconds. A message from today gets the TodayAt string and
                    // a space in front of the date.
                    this.stateDescription = LocaleController.formatString(
                        "AccDescrReceivedDate",
                        R.string.AccDescrReceivedDate,
                        (if (DateUtils.isToday(date * 1000)) LocaleController.getString(
                            "TodayAt",
                            R.string.TodayAt
                        ) + " " else "") + LocaleController.stringForMessageListDate(date)
                    )
                },
            color = Color(Theme.getColor(Theme.key_chats_date)),
            fontSize = 13.sp,
            fontFamily = fontFamily
        )
        // The visible count is raised to at least 1, so 0 views shows as 1, while the spoken
        // description uses the raw viewCount.
        Text(
            text = "%s".format(
                LocaleController.formatShortNumber(
                    viewCount.coerceAtLeast(1),
                    null
                )
            ),
            modifier = Modifier
                .padding(start = 6.dp)
                .clearAndSetSemantics {
                    stateDescription =
                        LocaleController.formatPluralString(
                            "AccDescrNumberOfViews",
                            viewCount
                        )
                },
            color = Color(Theme.getColor(Theme.key_chats_date)),
            fontSize = 13.sp,
            fontFamily = fontFamily
        )
        Icon(
            painter = painterResource(R.drawable.msg_views),
            modifier = Modifier
                .padding(start = 4.dp)
                .size(14.dp),
            contentDescription = null,
            tint = Color(Theme.getColor(Theme.key_chats_date))
        )
    }
}

/**
 * Wraps a KavoshMediaCell view. The view is set up only in the factory, which runs when the
 * AndroidView enters composition: the factory sets the delegate built from changedSize and the
 * click callback, binds the message, and starts loading.
 */
@Composable
fun MessageMedia(
    messageObject: MessageObject,
    viewModel: KavoshCellViewModel,
    onMediaClicked: (Int) -> Unit
) {
    val defaultSize = 0
    val changedSize = remember { mutableIntStateOf(defaultSize) }
    val lifecycleOwner = LocalLifecycleOwner.current
    Box(
        modifier = Modifier.padding(top = 35.dp),
        contentAlignment = Alignment.TopStart
    ) {
        AndroidView(
            factory = { context ->
                val cell = KavoshMediaCell(context)
                cell.setDelegate(mediaDelegate(changedSize, onMediaClicked))
                cell.setMessageObject(messageObject, null, false, false)
                lifecycleOwner.lifecycleScope.launch {
                    // mediaLoad runs on the lifecycle owner's scope rather than the composition's,
                    // so leaving composition does not cancel it; it ends with that lifecycle.
                    mediaLoad(lifecycleOwner, viewModel, cell)
                }
                cell
            },
        )
    }
}

/**
 * Splits the text into ordered ranges tagged text, Hashtag, Mention, Url, Bold or Italic, and
 * fills the gaps between entities with plain text ranges. It then builds an annotated string from
 * them. Bold and italic ranges get a style, plain text is appended as is, and the three link kinds
 * get a string annotation carrying their text plus the link style.
 */
@Composable
fun addEntitiesToText(
    text: String,
    entities: ArrayList<TLRPC.MessageEntity>,
    style: TextStyle
): AnnotatedString {

    // This is remembered with the text and entities as keys, so the ranges are built again when
    // either changes.
    val textDataList = remember(text, entities) {
        val localList = mutableStateListOf<AnnotatedString.Range<String>>()
        var lastEndIndex = 0
        entities.forEachIndexed { index, entity ->
            val endIndex = entity.offset + entity.length
            // An entity whose range does not fit inside the text gets an empty string and is
            // skipped. For example, offset 10 and length 5 on a 12-character text ends at 15, so
            // that entity is dropped; zero-length entities are dropped the same way.
            val linkString = if (text.length > entity.offset && endIndex <= text.length) {
                text.substring(entity.offset, endIndex)
            } else {
                ""
            }

            if (linkString == "") return@forEachIndexed

            val startIndex = entity.offset

            // A gap range is added only when this entity starts after the previous entity's end.
            // With entities at 0–4 and 10–15, the gap 4–10 becomes a text range.
            if (text.length > startIndex && startIndex > lastEndIndex) {
                localList.add(
                    AnnotatedString.Range(
                        item = text.substring(lastEndIndex, startIndex),
                        start = lastEndIndex,
                        end = startIndex,
                        tag = "text"
                    )
                )
            }
            if (text.length > startIndex) {
                when {
                    // Cashtags share the Hashtag tag, so taps on them also reach onHashtagClicked.
                    entity is TLRPC.TL_messageEntityHashtag ||
                            entity is TLRPC.TL_messageEntityCashtag -> {
                        localList.add(
                            AnnotatedString.Range(
                                item = linkString,
                                start = entity.offset,
                                end = endIndex,
                                tag = "Hashtag"
                            )
                        )
                    }

                    entity is TLRPC.TL_messageEntityMention -> {
                        localList.add(
                            AnnotatedString.Range(
                                item = linkString,
                                start = entity.offset,
                                end = endIndex,
                                tag = "Mention"
                            )
                        )
                    }

                    entity is TLRPC.TL_messageEntityUrl -> {
                        localList.add(
                            AnnotatedString.Range(
                                item = linkString,
                                start = entity.offset,
                                end = endIndex,
                                tag = "Url"
                            )
                        )
                    }

                    entity is TLRPC.TL_messageEntityBold -> {
                        localList.add(
                            AnnotatedString.Range(
                                item = linkString,
                                start = entity.offset,
                                end = endIndex,
                                tag = "Bold"
                            )
                        )
                    }

                    entity is TLRPC.TL_messageEntityItalic -> {
                        localList.add(
                            AnnotatedString.Range(
                                item = linkString,
                                start = entity.offset,
                                end = endIndex,
                                tag = "Italic"
                            )
                        )
                    }

                    else -> {
                        // Entity kinds not listed above keep their characters as a plain range, so
                        // no text is lost.
                        localList.add(
                            AnnotatedString.Range(
                                item = linkString,
                                start = entity.offset,
                                end = endIndex,
                                tag = "text"
                            )
                        )
                    }
                }
                // lastEndIndex moves to this entity's end, so the next gap and the trailing text
                // start from there.
                lastEndIndex = endIndex
            }
        }
        // Whatever follows the last entity becomes a final text range. With no usable entities,
        // this range is the whole text.
        if (lastEndIndex < text.length) {
            localList.add(
                AnnotatedString.Range(
                    item = text.substring(lastEndIndex, text.length),
                    start = lastEndIndex,
                    end = text.length,
                    tag = "text"
                )
            )
        }
        localList
    }

    val linkStyle = SpanStyle(
        color = Color(Theme.getColor(Theme.key_chat_messageLinkIn)),
        fontSize = SharedConfig.fontSize.sp,
        fontFamily = fontFamily
    )

    // Ranges are appended in list order, so the output is their items joined together. Annotation
    // positions come from the builder's running length, not from the stored start and end. If the
    // joined result is empty, the raw text is returned instead.
    return buildAnnotatedString {
        textDataList.forEach {
            when (it.tag) {
                "text" -> {
                    append(it.item)
                }

                "Bold" -> {
                    withStyle(style.toSpanStyle().copy(fontWeight = FontWeight.Bold)) {
                        append(it.item)
                    }
                }

                "Italic" -> {
                    withStyle(style.toSpanStyle().copy(fontStyle = FontStyle.Italic)) {
                        append(it.item)
                    }
                }

                else -> {
                    pushStringAnnotation(
                        tag = it.tag,
                        annotation = it.item
                    )
                    withStyle(linkStyle) {
                        append(it.item)
                    }
                    pop()
                }
            }
        }
    }.takeIf { it.text.isNotEmpty() } ?: buildAnnotatedString { append(text) }
}

/**
 * Returns the caption text for TalkBack. When SharedConfig.disableLink is set, the span of each
 * URL entity is replaced with the placeholder string; otherwise the text is returned unchanged.
 */
fun createTalkBackDescription(text: String, entities: ArrayList<TLRPC.MessageEntity>):String{
    if (SharedConfig.disableLink) {
        val urlHereString =
            LocaleController.getString("SetUrlPlaceholder", R.string.SetUrlPlaceholder)
        //reversed for avoid changing indices on replacing text
        var tempString = text
        try {
            for (i in entities.indices.reversed()) {
                val entity = entities[i]
                // Only URL entities are replaced, and every other entity keeps its text.
                if (entity is TLRPC.TL_messageEntityUrl) {
                    val startIndex = entity.offset
                    val endIndex = entity.offset + entity.length
                    tempString = tempString.replaceRange(
                        startIndex,
                        endIndex,
                        urlHereString
                    )
                }
            }
            return tempString

        } catch (e: Exception) {
            e.printStackTrace()
            return tempString
        }
    }
    return text
}
