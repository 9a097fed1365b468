/*
 * Renders one message as a rounded, clickable card, with optional media at the top, then the
 * channel title, the message text with hashtags and mentions highlighted, and a relative post
 * date. The card is a Box: the media view and the text column overlap, and the column is pushed
 * down by the media height that the embedded PhotoVideoCell reports through its delegate.
 * HashtagsMentionsTextView splits the text into plain and hashtag/mention ranges, styles them in
 * an AnnotatedString, and maps a tap offset back to a range. GridPost keeps that view's clicks
 * disabled, so a tap on the text reports null and opens the whole post.
 */
package compose.explore.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.google.android.exoplayer2.util.Log

import compose.kavosh.createTalkBackDescription
import compose.ui.components.PhotoVideoCell
import compose.ui.theme.AppFontFamily as appFontFamily

import org.solbevan.messenger.AndroidUtilities
import org.solbevan.messenger.MessageObject
import org.solbevan.messenger.MessagesController
import org.solbevan.messenger.UserConfig
import org.solbevan.tgnet.TLRPC
import org.solbevan.ui.ActionBar.Theme
import org.solbevan.ui.explore.util.ExploreDateFormatter

import java.util.ArrayList

/**
 * Read at each use, so a change of the selected account is seen here.
 */
private val currentAccount get() = UserConfig.selectedAccount
/**
 * Builds the card for messageObject and calls onClick with that message both for a tap on the card
 * and for a tap on its text.
 */
@Composable
fun GridPost(
    modifier: Modifier = Modifier,
    messageObject: MessageObject,
    onClick: (MessageObject) -> Unit,
){
    val currentDensity = LocalDensity.current
    val controller = MessagesController.getInstance(currentAccount)
    // The message date is in seconds, so it is converted to Long before being multiplied by 1000
    // to get milliseconds. For example, 1700000000 becomes 1700000000000, which would overflow in
    // Int arithmetic.
    val datePost = AndroidUtilities.fixNumbers(" " + ExploreDateFormatter().toTimeAgo(messageObject.messageOwner.date.toLong()*1000)+" ")

    // Holds the channel looked up from the controller, and the media delegate's log line reads it.
    val channel= remember { mutableStateOf<TLRPC.Chat?>(null) }
    // A value of 0 means no media height has been reported yet, and the text then starts at the
    // top of the card.
    val mediaHeightPx= rememberSaveable {
        mutableIntStateOf(0)
    }


        // Runs in the composition body, so the channel is looked up again by peer_id.channel_id on
        // every recomposition. It stays null when the controller has no such chat.
        channel.value=controller.getChat(messageObject.messageOwner.peer_id.channel_id)
            val shape = RoundedCornerShape(12.dp)
            Box(
                modifier = modifier.then(Modifier
                    .background(
                        color = Color(Theme.getColor("chat_inBubble")),
                        shape = shape
                    )
                    .clip(RoundedCornerShape(12.dp))
                    .clickable {
                        onClick(messageObject)
                    }),
            ) {
                // For these four type values no PhotoVideoCell is created, so mediaHeightPx stays 0 and
                // the text starts at the top of the card.
                if(messageObject.type!=0&&
                    messageObject.type!=16&&
                    messageObject.type!=12&&
                    messageObject.type!=2)
                    // The factory runs once for this composable instance, and there is no update
                    // block. setMessageObject is therefore applied only at creation, and a later
                    // change of messageObject in the same slot does not reach the cell.
                    AndroidView(factory = {
                        val imageCell=PhotoVideoCell(it)
                        imageCell.setFullyDraw(true)
                        imageCell.setDelegate(object : PhotoVideoCell.PhotoVideoCellDelegate {
                            // Called by the cell with its measured height. The inherited
                            // implementation is invoked before this one records the height.
                            override fun correctHeight(height:Int) {
                                super.correctHeight(height)
                                // Only the first reported height (in pixels) is used as the text offset
                                if (mediaHeightPx.intValue==0) {
                                    Log.d("correctHeight","$height  -- ${channel.value?.title}")
                                    // mediaHeightPx is saveable, so after a restore it is already non-zero
                                    // and later heights are ignored.
                                    mediaHeightPx.intValue = height
                                }
                            }

                        })
                        imageCell.setMessageObject(messageObject, null, false, false)
                        imageCell
                    })
                // The pixel height is converted to dp with the current density. For example, 600
                // px at density 3 gives 200 dp of top padding, and 8 dp more is added on every
                // side.
                Column(
                    modifier = Modifier
                        .then(Modifier.padding(top = with(currentDensity) { mediaHeightPx.intValue.toDp() }))
                        .then(Modifier.padding(8.dp)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {

                    // Shows an empty title while the chat is not found, one line with an ellipsis.
                    Text(
                        text = channel.value?.title ?: "",
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TextStyle(
                            color = Color(Theme.getColor("windowBackgroundWhiteBlackText")),
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = appFontFamily
                        )
                    )
                    // The caption, when present, replaces messageText and is limited to 2 lines.
                    // Text-only posts get up to 23 lines.
                    if (messageObject.caption != null) {
                        HashtagsMentionsTextView(
                            text = messageObject.caption.toString(),
                            entities = messageObject.messageOwner.entities,
                            maxLines = 2
                        ) {
                            // enableClick is left at its default of false, so the callback always
                            // receives null and the tap opens the post.
                            if (it == null) {
                                onClick(messageObject)
                            }
                        }
                    } else {
                        HashtagsMentionsTextView(
                            text = messageObject.messageText.toString(),
                            entities = messageObject.messageOwner.entities,
                            maxLines = 23
                        ) {
                            if (it == null) {
                                onClick(messageObject)
                            }
                        }
                    }
                    // The LTR text direction keeps the space-padded relative time in left-to-right
                    // order even in an RTL layout.
                    Text(
                        text = datePost!!,
                        textAlign = TextAlign.Start,
                        style = TextStyle(
                            color = Color(Theme.getColor("chat_inTimeText")),
                            fontSize = 12.sp,
                            fontFamily = appFontFamily,
                            textDirection = TextDirection.Ltr
                        ),

                        )

                }
            }

}

/**
 * Shows text with every hashtag and mention styled as a link. With enableClick true, onClick gets
 * the tapped hashtag or mention string and plain text is ignored; with it false, any tap sends
 * null.
 */
@Composable
fun HashtagsMentionsTextView(
    modifier: Modifier = Modifier,
    text: String,
    entities: ArrayList<TLRPC.MessageEntity>,
    maxLines: Int,
    enableClick: Boolean = false,
    onClick: (String?) -> Unit
) {
    val textColorKey="chats_date"
    val linkColorKey="chat_inPreviewInstantText"
    // Both span styles set 16 sp, which overrides the 14 sp of the base style passed to
    // ClickableText.
    val textSpanStyle=SpanStyle(color = Color(Theme.getColor(textColorKey)),fontSize = 16.sp)
    val linkSpanStyle=SpanStyle(color = Color(Theme.getColor(linkColorKey)),fontSize = 16.sp)
    // The lookbehind checks the character before # or @, which must be neither a word character
    // nor '!'. One or more word characters or characters from the listed range follow.
    val regex = """((?<![\w!])[#@][\u4e00-\u9fa5\w]+)""".toRegex()
    // Splits the text into consecutive plain ("text") and hashtag/mention ("link") ranges
    val linkList = remember(text) {
        // The ranges tile the text in order with no gaps. For "hi #tag ok", the match spans 3..6,
        // which gives text [0,3) "hi ", link [3,7) "#tag" and text [7,10) " ok". Empty text gives
        // an empty list. The list is rebuilt only when text changes.
        mutableStateListOf<AnnotatedString.Range<String>>().apply {
            var currentIndex = 0
            regex.findAll(text).forEach {
                val start = it.range.first
                // MatchResult.range.last is inclusive, so 1 is added to get an exclusive end
                // index.
                val end = it.range.last + 1
                val hashtag = text.substring(start, end)
                if (start > currentIndex) {
                    add(
                        element = AnnotatedString.Range(
                            item = text.substring(
                                startIndex = currentIndex,
                                endIndex = start,
                            ),
                            start = currentIndex,
                            end = start,
                            tag = "text",
                        )
                    )
                }
                add(
                    element = AnnotatedString.Range(
                        item = hashtag,
                        start = start,
                        end = end,
                        tag = "link",
                    ),
                )
                // Continues after this match, so the next plain range starts where the link ended.
                currentIndex = end
            }
            // Adds any text after the last match, or the whole text when nothing matched.
            if (currentIndex < text.length) {
                add(
                    element = AnnotatedString.Range(
                        item = text.substring(
                            startIndex = currentIndex,
                            endIndex = text.length,
                        ),
                        start = currentIndex,
                        end = text.length,
                        tag = "text",
                    ),
                )
            }
        }
    }

    // Ranges are appended in order and unchanged, so character offsets in the AnnotatedString
    // equal offsets in text. The tap handler relies on this when it compares offsets with
    // linkList.
    val annotationBuilder = buildAnnotatedString {
        linkList.forEach {
            if (it.tag == "link") {
                // Attaches the hashtag string under the "link" tag to this span, and pop closes
                // the annotation after the styled text.
                pushStringAnnotation(
                    tag = it.tag,
                    annotation = it.item,
                )
                withStyle(linkSpanStyle) {
                    append(it.item)
                }
                pop()
            } else {
                withStyle(textSpanStyle){
                    append(it.item)
                }

            }
        }
    }
    val textStyle=TextStyle(fontSize = 14.sp, fontFamily = appFontFamily)


    ClickableText(
        text = annotationBuilder,
        modifier = modifier
            .clearAndSetSemantics {
                // Replaces the child semantics so accessibility services read a description built
                // from the raw text and its entities instead of the styled string.
                stateDescription = createTalkBackDescription(
                    text = text,
                    entities = entities,
                )
            },
        style = textStyle,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        onClick = remember(enableClick, onClick, linkList) {
            { offset: Int ->
                if (enableClick) {
                    val value =
                        linkList.first {
                            // Because the ranges tile the text, an offset inside the text matches
                            // exactly one range.
                            it.start <= offset && offset < it.end
                        }
                    // A tap on a plain-text range does nothing while clicks are enabled.
                    if (value.tag == "link") {
                        onClick(value.item)
                    }
                } else {
                    // With clicks disabled, every tap reports null, whichever range was hit.
                    onClick(null)
                }
            }
        },
    )
}
