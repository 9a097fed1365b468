/*
 * Builds a fixed-height bar from a back button and a column holding the title and subtitle. Both
 * are pushed down by the status bar height, so the bar's own background fills the area behind the
 * status bar. onMeasure forces the height to status bar plus bar height, whatever the parent
 * offers, and ActionBarLayout.attachFragment uses the same sum to place a fragment's view below
 * the bar. A tap on the back button reaches the registered ActionBarMenuOnItemClick as id -1, and
 * showing or hiding the button also shifts the titles column.
 */
package org.solbevan.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.ui.Components.LayoutHelper;

/** The bar at a fragment's top, over the status bar: back button, title and subtitle below it. */
public class ActionBar extends FrameLayout {

    /**
     * Subclassed to handle the bar's ids; the empty default ignores every id, including -1 from
     * the back button.
     */
    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    private final ImageView backButtonImageView;
    private final TextView titleTextView;
    private final TextView subtitleTextView;
    /**
     * Null until set; until then, back-button taps are dropped.
     */
    private ActionBarMenuOnItemClick actionBarMenuOnItemClick;
    /**
     * Read by ActionBarLayout.attachFragment: while this is true and the bar has no parent, the
     * bar is added over the fragment's view.
     */
    private boolean addToContainer = true;
    private boolean allowOverlayTitle;
    private View blurBackgroundView;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));
        backButtonImageView = new ImageView(context);
        backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
        backButtonImageView.setVisibility(GONE);
        backButtonImageView.setOnClickListener(v -> {
            if (actionBarMenuOnItemClick != null) actionBarMenuOnItemClick.onItemClick(-1);
        });
        addView(backButtonImageView, LayoutHelper.createFrame(54, 56, Gravity.LEFT | Gravity.TOP));

        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        titleTextView.setSingleLine(true);
        titleTextView.setGravity(Gravity.LEFT);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titles.addView(titleTextView);
        subtitleTextView = new TextView(context);
        subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        subtitleTextView.setVisibility(GONE);
        titles.addView(subtitleTextView);
        addView(titles, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 56, Gravity.LEFT | Gravity.TOP, 16, 0, 16, 0));
        // The bar covers the status bar: its back button and titles lie below it.
        ((LayoutParams) backButtonImageView.getLayoutParams()).topMargin = AndroidUtilities.statusBarHeight;
        ((LayoutParams) titles.getLayoutParams()).topMargin = AndroidUtilities.statusBarHeight;
    }

    public static int getCurrentActionBarHeight() {
        return AndroidUtilities.dp(56);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The offered height spec is ignored. With statusBarHeight 48 and
        // getCurrentActionBarHeight 112, the bar measures exactly 160 px tall. attachFragment's
        // top margin for the fragment view must keep the same sum.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.statusBarHeight + getCurrentActionBarHeight(), MeasureSpec.EXACTLY));
    }

    public void setTitle(CharSequence title) {
        titleTextView.setText(title);
    }

    public CharSequence getTitle() {
        return titleTextView.getText();
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleTextView.setText(subtitle);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the subtitle, and the
        // vertically centred column then holds only the title.
        subtitleTextView.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
    }

    public void setBackButtonImage(int resource) {
        // Resource 0 means no image and leads to null, which hides the button.
        setBackButtonDrawable(resource == 0 ? null : getContext().getDrawable(resource));
    }

    public void setBackButtonDrawable(Drawable drawable) {
        backButtonImageView.setImageDrawable(drawable);
        backButtonImageView.setVisibility(drawable == null ? GONE : VISIBLE);
        ((LayoutParams) ((View) titleTextView.getParent()).getLayoutParams()).leftMargin = AndroidUtilities.dp(drawable == null ? 16 : 64);
    }

    /** Shows the back arrow and gives its view. */
    public ImageView createBackButtonImage() {
        // Returns the same view as getBackButton, now visible and holding a BackDrawable.
        setBackButtonDrawable(new BackDrawable(false));
        return backButtonImageView;
    }

    public ImageView getBackButton() {
        return backButtonImageView;
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    public void setAddToContainer(boolean value) {
        addToContainer = value;
    }

    public boolean shouldAddToContainer() {
        return addToContainer;
    }

    public void setAllowOverlayTitle(boolean value) {
        allowOverlayTitle = value;
    }

    /** The view whose content shows through the bar. */
    public void setDrawBlurBackground(View view) {
        blurBackgroundView = view;
    }
}
