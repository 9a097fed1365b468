/*
 * replaceEmoji hands back the very object it was given, ignoring the font metrics and createNew.
 */
package org.solbevan.messenger;

import android.graphics.Paint;

/** Emoji in a text; the system font draws them. */
public class Emoji {

    public static CharSequence replaceEmoji(CharSequence text, Paint.FontMetricsInt fontMetrics, boolean createNew) {
        return text;
    }
}
