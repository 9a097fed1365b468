/*
 * Static search state shared across screens; DialogsActivity reads it once on creation and then
 * clears globalSearch.
 */
package org.solbevan.ui.Components;

/** The search state handed to the next {@link org.solbevan.ui.DialogsActivity} that opens. */
public class SearchViewPager {
    /** Set with {@link #trendString} before a DialogsActivity is presented: it searches the server for that text. */
    public static boolean globalSearch;
    public static String trendString;
}
