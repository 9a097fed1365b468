/*
 * Renders single cells inside the launched activity under native graphics, then checks what they
 * show and how they respond. attach adds a view 48dp high and lets 200 ms of main-looper time
 * pass, so layout and posted work settle. The tests then read texts and views through the texts
 * and find helpers, click them, and compare text colours, layout sizes, started intents or drawn
 * pixels. ChatCommentCell keeps its text in private Layout fields, so the text helper reads those
 * by reflection after the cell has been measured and drawn.
 */
package org.solbevan.ui.Cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.solbevan.LaunchedApp;
import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.MessageObject;
import org.solbevan.messenger.MessagesController;
import org.solbevan.messenger.R;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.Components.ChatCommentCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CellsTest extends LaunchedApp {

    private <T extends View> T attach(T view) {
        // Every attached cell gets the same box: full width and a fixed 48dp height.
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return view;
    }

    @Test
    public void searchToolsTapMovesTheHighlightAndTellsTheFilter() {
        SearchToolsCell cell = attach(new SearchToolsCell(activity));
        ArrayList<Integer> filters = new ArrayList<>();
        // The delegate only records each filter it is given, so the list shows both which filter
        // was sent and how many calls were made.
        cell.setDelegate(filters::add);
        assertEquals(Arrays.asList("All", "Text", "Photos", "Video", "Music", "Files"), texts(cell));
        find(cell, "Photos").performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // One click must give exactly one call, carrying the photo filter.
        assertEquals(Collections.singletonList(SearchToolsCell.SEARCH_FILTER_PHOTO), filters);
        // The tapped tab takes the selected-line colour while the others keep the plain tab text
        // colour, so the highlight has moved off All.
        assertEquals(Theme.getColor(Theme.key_profile_tabSelectedLine), ((TextView) find(cell, "Photos")).getCurrentTextColor());
        assertEquals(Theme.getColor(Theme.key_profile_tabText), ((TextView) find(cell, "All")).getCurrentTextColor());
    }

    @Test
    public void nearbyCellShowsTheAdsPhotoAtSixteenByNineElseThePlainHeader() {
        TLRPC.Ads_Ad[] ad = new TLRPC.Ads_Ad[1];
        TLRPC.InputPeer peer = MessagesController.getInstance(0).getInputPeer(-2001);
        // Fetches an ad for peer -2001 from the test server. The callback fills the one-slot
        // array, which lets the lambda hand the result back to the test.
        MessagesController.getInstance(0).internalChannelAd(0, peer, (received, subtitle) -> ad[0] = received);
        waitUntil(() -> ad[0] != null);
        NearbyCell cell = attach(new NearbyCell(activity));
        cell.setThumbnail((TLRPC.TL_ads_simpleAd) ad[0]);
        ImageView photo = (ImageView) cell.getChildAt(1);
        assertEquals(Collections.emptyList(), texts(cell));
        assertNotNull(photo.getDrawable());
        // Height must be the display width times 9/16; for example, 1080 px wide gives 607.5. The
        // delta of one density unit absorbs rounding to whole pixels.
        assertEquals(AndroidUtilities.displaySize.x * 9 / 16f, photo.getLayoutParams().height, AndroidUtilities.density);
        // An ad with no photo falls back to the header's two strings and hides the photo view.
        cell.setThumbnail(new TLRPC.TL_ads_simpleAd());
        assertEquals(Arrays.asList(activity.getString(R.string.ChannelsNearby), activity.getString(R.string.ChannelsNearbyDescription)), texts(cell));
        assertEquals(View.GONE, photo.getVisibility());
    }

    @Test
    public void radioColorCellLinksTheStarredWordsToTheTerms() {
        // The asterisks mark the linked words. They are dropped from the shown text, and the words
        // between them become a ClickableSpan.
        RadioColorCell2 cell = new RadioColorCell2(activity, "I accept the *terms of service*");
        TextView text = (TextView) find(cell, "I accept the terms of service");
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan link = spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0];
        assertEquals("terms of service", spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString());
        link.onClick(text);
        // Clicking the span starts an activity whose data is the terms URL taken from resources.
        assertEquals(activity.getString(R.string.CreateChannelTermOfServiceUrl), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Reads a private Layout field by name. It throws if the name is wrong, and a
     * NullPointerException if the layout has not been built yet, so callers measure and draw the
     * cell first.
     */
    private static String text(ChatCommentCell cell, String layout) throws ReflectiveOperationException {
        java.lang.reflect.Field field = ChatCommentCell.class.getDeclaredField(layout);
        field.setAccessible(true);
        return ((Layout) field.get(cell)).getText().toString();
    }

    @Test
    public void chatCommentShowsTheSendersAvatarNameAndAShortPreview() throws Exception {
        MessagesController.getInstance(0).loadDialogs();
        // The sender must already be in memory before the MessageObject is built, or the name
        // cannot be resolved.
        waitUntil(() -> MessagesController.getInstance(0).getUser(1001L) != null);
        TLRPC.Message message = new TLRPC.TL_message();
        message.from_id = new TLRPC.TL_peerUser();
        message.from_id.user_id = 1001;
        // 206 characters containing a line break, long enough to force the preview to be cut.
        message.message = "Hello\n" + "x".repeat(200);
        ChatCommentCell cell = new ChatCommentCell(activity);
        cell.setMessageObject(new MessageObject(0, message, false, false));
        // Exact 320dp width with an unspecified height, so the cell picks its own height, which
        // then sizes the bitmap.
        cell.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(320), View.MeasureSpec.EXACTLY), 0);
        Bitmap bitmap = Bitmap.createBitmap(cell.getMeasuredWidth(), cell.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(bitmap));
        assertEquals("Lena Park", text(cell, "nameLayout"));
        // The line break shows as a space and the preview stops after 144 x's plus an ellipsis: 6
        // + 144 + 1 = 151 characters.
        assertEquals("Hello " + "x".repeat(144) + "…", text(cell, "messageLayout"));
        // the avatar: a circle in the avatar colour, at the start
        assertEquals(Theme.getColor(Theme.key_chats_actionBackground), bitmap.getPixel(AndroidUtilities.dp(30), AndroidUtilities.dp(35)));
        // Switching the sender to 1000 and then calling update and measuring again must turn the
        // name into the self-name string, so the cell treats 1000 as the current user.
        message.from_id.user_id = 1000;
        cell.update();
        cell.measure(View.MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(320), View.MeasureSpec.EXACTLY), 0);
        assertEquals(activity.getString(R.string.ChatYourSelfName), text(cell, "nameLayout"));
    }
}
