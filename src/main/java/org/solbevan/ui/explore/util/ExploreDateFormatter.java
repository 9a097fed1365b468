/*
 * Turns a post's time into text relative to the device clock, counted in minutes at the finest.
 */
package org.solbevan.ui.explore.util;

import android.text.format.DateUtils;

/** How long ago a post was made, as the explore grid shows it. */
public class ExploreDateFormatter {

    /** e.g. "5 minutes ago", "2 days ago", for a time in milliseconds. */
    public String toTimeAgo(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
