/*
 * Caps the text an edit field holds at a fixed number of Unicode code points rather than UTF-16
 * chars, trimming or rejecting each insertion so the result fits.
 */
package ir.solbevan.ui.Components;

import android.text.InputFilter;
import android.text.Spanned;

public abstract class CodepointsLengthInputFilter implements InputFilter {
    private final int mMax;

    public CodepointsLengthInputFilter(int maxCodepoints) {
        mMax = maxCodepoints;
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd,
                               Spanned dest, int destCodepointStart, int destCodepointEnd) {
        // Code points left in dest after the replaced range is removed; e.g. max 5, dest "abcd"
        // and nothing replaced gives 4, so to is 1 and inserting "xy" keeps only "x".
        int destLengthInCodepoint =
                Character.codePointCount(dest, 0, dest.length()) -
                        Character.codePointCount(dest, destCodepointStart, destCodepointEnd);
        int to = mMax - destLengthInCodepoint;
        if (to <= 0) {
            return "";
        } else if (to >= Character.codePointCount(source, sourceStart, sourceEnd)) {
            return null;
        }
        int sourceEndAdj = Character.offsetByCodePoints(source, sourceStart, to);
        // Drops a trailing high surrogate so the cut never ends mid-pair; if that leaves nothing,
        // the insertion is rejected.
        if (Character.isHighSurrogate(source.charAt(sourceEndAdj - 1))) {
            if (--sourceEndAdj == sourceStart) {
                return "";
            }
        }
        return source.subSequence(sourceStart, sourceEndAdj);
    }
}
