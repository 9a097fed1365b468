/*
 * A horizontal strip of equal-width text tabs for picking a search filter, with a faint rounded
 * highlight that slides under the chosen tab. Each tab's TextView carries its filter value as its
 * tag, and a click moves the highlight through onTabSelected before reporting the value to the
 * delegate. onTabSelected animates the highlight's left and right edges from their last settled
 * place to the tab's bounds over 150 ms, and onDraw paints whatever rectangle the animation last
 * set. Each layout pass reruns the current selection so the highlight follows the tab's new
 * bounds.
 */
package org.solbevan.ui.Cells;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.LocaleController;
import org.solbevan.messenger.R;
import org.solbevan.ui.ActionBar.Theme;

public class SearchToolsCell extends LinearLayout {

    /**
     * Each value is also the view tag that findViewWithTag uses to find its tab, so the values
     * must stay distinct.
     */
    public static int SEARCH_FILTER_ALL = 0;
    public static int SEARCH_FILTER_TEXT = 1;
    public static int SEARCH_FILTER_PHOTO = 2;
    public static int SEARCH_FILTER_VIDEO = 16;
    public static int SEARCH_FILTER_MUSIC = 32;
    public static int SEARCH_FILTER_FILE = 8;
    /**
     * Start edges for the next animation. Both begin at 0, so the first highlight grows from the
     * strip's left edge, for example from (0, 0) to (120, 240) for a tab spanning 120 to 240.
     */
    private float oldLeft = 0;
    private float oldRight;
    private float newLeft;
    private float newRight;
    private float bottom;
    private float top;
    private int currentTabId = 0;
    /**
     * Filter values in the order they were added, used to recolor every tab once an animation
     * ends.
     */
    private final List<Integer> tabTags = new ArrayList<>();
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private SearchToolsDelegate delegate;


    public SearchToolsCell(Context context) {
        super(context);
        bgPaint.setColor(Theme.getColor(Theme.key_profile_tabSelectedLine));
        // Set after setColor, which also replaces the alpha, leaving the highlight at 30 of 255
        // opacity.
        bgPaint.setAlpha(30);
        // LinearLayout skips onDraw by default, so without this the highlight would never be
        // painted.
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Under right-to-left locales the order is reversed so the first tab still sits at the
        // reading start.
        if (LocaleController.isRTL) {
            addTabItem(SEARCH_FILTER_FILE, LocaleController.getString(R.string.SearchTabsFile));
            addTabItem(SEARCH_FILTER_MUSIC, LocaleController.getString(R.string.AttachMusic));
            addTabItem(SEARCH_FILTER_VIDEO, LocaleController.getString(R.string.AttachVideo));
            addTabItem(SEARCH_FILTER_PHOTO, LocaleController.getString(R.string.SearchTabsPhoto));
            addTabItem(SEARCH_FILTER_TEXT, LocaleController.getString(R.string.SearchTabsText));
            addTabItem(SEARCH_FILTER_ALL, LocaleController.getString(R.string.SearchTabsAll));
        } else {
            addTabItem(SEARCH_FILTER_ALL, LocaleController.getString(R.string.SearchTabsAll));
            addTabItem(SEARCH_FILTER_TEXT, LocaleController.getString(R.string.SearchTabsText));
            addTabItem(SEARCH_FILTER_PHOTO, LocaleController.getString(R.string.SearchTabsPhoto));
            addTabItem(SEARCH_FILTER_VIDEO, LocaleController.getString(R.string.AttachVideo));
            addTabItem(SEARCH_FILTER_MUSIC, LocaleController.getString(R.string.AttachMusic));
            addTabItem(SEARCH_FILTER_FILE, LocaleController.getString(R.string.SearchTabsFile));
        }
    }

    public void addTabItem(int tabType, String name) {
        TextView textView = new TextView(getContext());
        textView.setText(name);
        textView.setTextSize(13);
        textView.setTextColor(Theme.getColor(Theme.key_profile_tabText));
        textView.setTypeface(AndroidUtilities.getFontFamily(true));
        textView.setFocusable(true);
        textView.setGravity(Gravity.CENTER);
        textView.setContentDescription(name);
        textView.setTag(tabType);
        // Zero width with weight 1 splits the strip's width evenly, six ways here.
        textView.setLayoutParams(new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        textView.setOnClickListener((v) -> {
            onTabSelected((int) v.getTag());
            if (delegate != null) {
                delegate.onItemClicked(tabType);
            }
        });
        addView(textView);
        tabTags.add(tabType);
    }

    private void onTabSelected(int select) {
        currentTabId = select;
        // If no child carries this tag, the method returns before animating, but currentTabId is
        // already stored, so the next layout pass retries it.
        View selectedView = findViewWithTag(select);
        if (selectedView == null) return;
        newLeft = selectedView.getLeft();
        newRight = selectedView.getRight();
        // The highlight is inset 10 dp from the tab's top and bottom.
        top = selectedView.getTop() + AndroidUtilities.dp(10);
        bottom = selectedView.getBottom() - AndroidUtilities.dp(10);

        PropertyValuesHolder left = PropertyValuesHolder.ofFloat("left", oldLeft, newLeft);
        PropertyValuesHolder right = PropertyValuesHolder.ofFloat("right", oldRight, newRight);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(left, right);
        // Each frame rebuilds the rectangle from the interpolated edges and requests a redraw.
        animator.addUpdateListener(animation -> {
            float l = (float) animation.getAnimatedValue("left");
            float r = (float) animation.getAnimatedValue("right");
            rect.set(l, top, r, bottom);
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Start edges move only when an animation finishes, so a selection begun
                // mid-animation starts from the last finished position.
                oldLeft = newLeft;
                oldRight = newRight;

                for (int tag : tabTags) {
                    View textView = findViewWithTag(tag);
                    // The selected tab's text takes the highlight's color and all others revert to
                    // the normal tab text color.
                    if (select == tag) {
                        ((TextView) textView).setTextColor(Theme.getColor(Theme.key_profile_tabSelectedLine));
                    } else
                        ((TextView) textView).setTextColor(Theme.getColor(Theme.key_profile_tabText));
                }
            }
        });
        animator.setDuration(150);
        animator.start();
    }

    public void selectCurrentTab() {
        onTabSelected(currentTabId);
    }

    public void setDelegate(SearchToolsDelegate delegate) {
        this.delegate = delegate;
    }

    public interface SearchToolsDelegate {
        void onItemClicked(int item);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped in the layout editor preview; until the first animation frame the rectangle is
        // empty, so nothing shows.
        if (isInEditMode()) return;
        canvas.drawRoundRect(rect, AndroidUtilities.dp(35), AndroidUtilities.dp(35), bgPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after children are positioned, so the highlight uses current tab bounds; with
        // unchanged bounds the animation runs from the same edges to the same edges.
        selectCurrentTab();
    }
}
