package org.solbevan.messenger;

import java.util.Locale;

public class LocaleController {

    public static boolean isRTL = false;

    public static String getString(int res) {
        return ApplicationLoader.applicationContext.getString(res);
    }

    public static String getString(String key, int res) {
        return getString(res);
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
