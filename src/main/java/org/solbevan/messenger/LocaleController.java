/*
 * Formats strings, dates and numbers for display from the application context's resources and the
 * device's default locale. Each call reads these afresh, so a locale change shows on the next
 * call.
 */
package org.solbevan.messenger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LocaleController {

    public static boolean isRTL = false;

    public static String getString(int res) {
        return ApplicationLoader.applicationContext.getString(res);
    }

    /**
     * The key is ignored; only the resource id picks the string.
     */
    public static String getString(String key, int res) {
        return getString(res);
    }

    public static String formatString(String key, int res, Object... args) {
        return ApplicationLoader.applicationContext.getString(res, args);
    }

    /** The count with the string of its plural form, e.g. "Views_one" or "Views_other". */
    public static String formatPluralString(String key, int count) {
        android.content.Context context = ApplicationLoader.applicationContext;
        // Only 1 maps to "_one", and 0, 2 and every other count take "_other". When no resource
        // has that name, getIdentifier returns 0 and getString throws Resources.NotFoundException.
        int res = context.getResources().getIdentifier(key + (count == 1 ? "_one" : "_other"), "string", context.getPackageName());
        return context.getString(res, count);
    }

    /** A message's date as the lists show it: the time today, else the day and month, else the date. */
    public static String stringForMessageListDate(long date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        // Dates arrive as seconds since the epoch, hence the multiplication by 1000.
        then.setTimeInMillis(date * 1000);
        // The year is compared first, so the same day of the year in another year still shows the
        // full date. Example: earlier today gives 09:15, yesterday gives Dec 14, and last year
        // gives 14.12.yy.
        String pattern = now.get(Calendar.YEAR) != then.get(Calendar.YEAR) ? "dd.MM.yy"
                : now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR) ? "MMM d" : "HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(date * 1000));
    }

    /** The day and time of a date, e.g. "Dec 15, 14:30". */
    public static String formatDateChat(long date) {
        return new SimpleDateFormat("MMM d, HH:mm", Locale.getDefault()).format(new Date(date * 1000));
    }

    /** 950, 1.2K, 3.4M. */
    public static String formatShortNumber(int number, int[] rounded) {
        // rounded gets the number as given, not the shortened value.
        if (rounded != null) rounded[0] = number;
        if (number < 1000) return String.valueOf(number);
        // 1234 becomes 1.2K, and 1000 becomes 1.0K, which is then trimmed to 1K; Locale.US keeps
        // the decimal a dot, so the trim always matches.
        if (number < 1000000) return String.format(Locale.US, "%.1fK", number / 1000f).replace(".0K", "K");
        return String.format(Locale.US, "%.1fM", number / 1000000f).replace(".0M", "M");
    }

    /** The language's own name, e.g. "English". */
    public static String getCurrentLanguageName() {
        Locale locale = Locale.getDefault();
        return locale.getDisplayLanguage(locale);
    }

    /** The language's code, e.g. "en". */
    public static String getCurrentLanguageShortName() {
        return Locale.getDefault().getLanguage();
    }
}
