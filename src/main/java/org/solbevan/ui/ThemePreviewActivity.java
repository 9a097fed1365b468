/*
 * Lists every colour of the given theme info as a labelled strip in a scrolling column, with a
 * back button that closes the screen.
 */
package org.solbevan.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.ui.ActionBar.ActionBar;
import org.solbevan.ui.ActionBar.BackDrawable;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.ActionBar.Theme;

import java.util.Map;

/** A theme file's colours, each shown on its own swatch. */
public class ThemePreviewActivity extends BaseFragment {

    /**
     * Read once in createView; its colors map decides the strips and their order.
     */
    private final Theme.ThemeInfo themeInfo;

    public ThemePreviewActivity(Theme.ThemeInfo themeInfo) {
        this.themeInfo = themeInfo;
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(themeInfo.name);
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 closes the screen; any other id is ignored.
                if (id == -1) finishFragment();
            }
        });
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Strips follow the map's iteration order; an empty map gives an empty page under the
        // title.
        for (Map.Entry<String, Integer> color : themeInfo.colors.entrySet()) {
            TextView swatch = new TextView(context);
            swatch.setText(color.getKey());
            swatch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            swatch.setBackgroundColor(color.getValue());
            // Labels use the running theme's text colour, whatever colour the strip shows.
            swatch.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
            swatch.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(14), AndroidUtilities.dp(16), AndroidUtilities.dp(14));
            list.addView(swatch);
        }
        // The column can grow taller than the screen, so it scrolls; ScrollView holds a single
        // child, which is why the strips sit in one column.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        scrollView.addView(list);
        fragmentView = scrollView;
        return fragmentView;
    }
}
