/*
 * Holds the app's fixed colour table and picks the light or dark column on every lookup. Three
 * parallel structures must stay in step: each key_ constant is an index into both keyNames and
 * colors, so a new key has to be appended to all three at the same position. activeTheme is shared
 * static state, set by checkAutoNightThemeConditions from the system configuration and read by
 * both getColor overloads; until that runs, lookups use the light column. applyThemeFile
 * separately parses a key=colour text file into a new ThemeInfo.
 */
package org.solbevan.ui.ActionBar;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import org.solbevan.messenger.ApplicationLoader;
import org.solbevan.messenger.FileLog;
import org.solbevan.tgnet.TLRPC;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;

/** The app's colours: a light and a dark value for each key, picked by the system's night mode. */
public class Theme {

    /**
     * The values run from 0 to 35 with no gaps, and each must equal its row in colors and its
     * position in keyNames, because getColor(int) indexes the array directly and getColor(String)
     * passes on the position it finds.
     */
    public static final int key_actionBarDefault = 0;
    public static final int key_actionBarDefaultSubmenuItemIcon = 1;
    public static final int key_actionBarDefaultTitle = 2;
    public static final int key_ai_bottomSheet = 3;
    public static final int key_chat_fieldOverlayText = 4;
    public static final int key_chat_inBubble = 5;
    public static final int key_chat_inTimeText = 6;
    public static final int key_chat_messageLinkIn = 7;
    public static final int key_chat_messagePanelSend = 8;
    public static final int key_chat_messageTextIn = 9;
    public static final int key_chats_actionBackground = 10;
    public static final int key_chats_date = 11;
    public static final int key_chats_message = 12;
    public static final int key_chats_name = 13;
    public static final int key_chats_unreadCounter = 14;
    public static final int key_dialogBackground = 15;
    public static final int key_dialogRadioBackground = 16;
    public static final int key_dialogRadioBackgroundChecked = 17;
    public static final int key_divider = 18;
    public static final int key_featuredStickers_addButton = 19;
    public static final int key_glass_defaultIcons = 20;
    public static final int key_graySectionText = 21;
    public static final int key_player_progressBackground = 22;
    public static final int key_profile_tabSelectedLine = 23;
    public static final int key_profile_tabText = 24;
    public static final int key_solbevan_color = 25;
    public static final int key_statisticChartRipple = 26;
    public static final int key_switchTrack = 27;
    public static final int key_windowBackgroundGray = 28;
    public static final int key_windowBackgroundWhite = 29;
    public static final int key_windowBackgroundWhiteBlackText = 30;
    public static final int key_windowBackgroundWhiteBlueHeader = 31;
    public static final int key_windowBackgroundWhiteGrayText6 = 32;
    public static final int key_windowBackgroundWhiteLinkText = 33;
    public static final int key_windowBackgroundWhiteValueText = 34;
    public static final int key_chat_inPreviewInstantText = 35;

    /**
     * Names carry no key_ prefix, so each entry must equal its constant's name with key_ removed,
     * since that is the form getColor(String) compares against.
     */
    private static final String[] keyNames = {
            "actionBarDefault",
            "actionBarDefaultSubmenuItemIcon",
            "actionBarDefaultTitle",
            "ai_bottomSheet",
            "chat_fieldOverlayText",
            "chat_inBubble",
            "chat_inTimeText",
            "chat_messageLinkIn",
            "chat_messagePanelSend",
            "chat_messageTextIn",
            "chats_actionBackground",
            "chats_date",
            "chats_message",
            "chats_name",
            "chats_unreadCounter",
            "dialogBackground",
            "dialogRadioBackground",
            "dialogRadioBackgroundChecked",
            "divider",
            "featuredStickers_addButton",
            "glass_defaultIcons",
            "graySectionText",
            "player_progressBackground",
            "profile_tabSelectedLine",
            "profile_tabText",
            "solbevan_color",
            "statisticChartRipple",
            "switchTrack",
            "windowBackgroundGray",
            "windowBackgroundWhite",
            "windowBackgroundWhiteBlackText",
            "windowBackgroundWhiteBlueHeader",
            "windowBackgroundWhiteGrayText6",
            "windowBackgroundWhiteLinkText",
            "windowBackgroundWhiteValueText",
            "chat_inPreviewInstantText"
    };

    /**
     * Each row is {light, dark} as a 0xAARRGGBB int, and getColor takes column 1 when the active
     * theme is dark. The trailing comments only label rows, so moving a row without moving its
     * constant makes lookups return another key's colour.
     */
    private static final int[][] colors = {
            {0xff527da3, 0xff212d3b}, // actionBarDefault
            {0xff676b70, 0xff8f9aa6}, // actionBarDefaultSubmenuItemIcon
            {0xffffffff, 0xffffffff}, // actionBarDefaultTitle
            {0xffffffff, 0xff1c242f}, // ai_bottomSheet
            {0xff3a8ccf, 0xff5fa7e4}, // chat_fieldOverlayText
            {0xffffffff, 0xff212d3b}, // chat_inBubble
            {0xffa1aab3, 0xff6d7d8c}, // chat_inTimeText
            {0xff2678b6, 0xff62abeb}, // chat_messageLinkIn
            {0xff62b0eb, 0xff5fa7e4}, // chat_messagePanelSend
            {0xff000000, 0xfff5f5f5}, // chat_messageTextIn
            {0xff65a9e0, 0xff3a8ccf}, // chats_actionBackground
            {0xff95999c, 0xff6d7d8c}, // chats_date
            {0xff8b8d8f, 0xff8c9aa8}, // chats_message
            {0xff222222, 0xfff5f5f5}, // chats_name
            {0xff4ecc5e, 0xff3e88c7}, // chats_unreadCounter
            {0xffffffff, 0xff1c242f}, // dialogBackground
            {0xffb3b3b3, 0xff5f6b77}, // dialogRadioBackground
            {0xff37a9f0, 0xff5fa7e4}, // dialogRadioBackgroundChecked
            {0xffd9d9d9, 0xff101820}, // divider
            {0xff50a8eb, 0xff3e88c7}, // featuredStickers_addButton
            {0xff6e7780, 0xffb0bcc8}, // glass_defaultIcons
            {0xff82868a, 0xff8c9aa8}, // graySectionText
            {0xffe9eff5, 0xff3b4a5a}, // player_progressBackground
            {0xff4fa6e9, 0xff5fa7e4}, // profile_tabSelectedLine
            {0xff878c90, 0xff8c9aa8}, // profile_tabText
            {0xff1e88e5, 0xff42a5f5}, // solbevan_color
            {0x2c7e9db7, 0x2c53667a}, // statisticChartRipple
            {0xffa0acb6, 0xff58636d}, // switchTrack
            {0xfff0f0f0, 0xff101820}, // windowBackgroundGray
            {0xffffffff, 0xff1c242f}, // windowBackgroundWhite
            {0xff222222, 0xfff5f5f5}, // windowBackgroundWhiteBlackText
            {0xff3a95d5, 0xff5fa7e4}, // windowBackgroundWhiteBlueHeader
            {0xff757575, 0xff8c9aa8}, // windowBackgroundWhiteGrayText6
            {0xff2678b6, 0xff62abeb}, // windowBackgroundWhiteLinkText
            {0xff3a95d5, 0xff5fa7e4}, // windowBackgroundWhiteValueText
            {0xff3a8ccf, 0xff62abeb}, // chat_inPreviewInstantText
    };

    public interface ResourcesProvider {
        /**
         * Returns null unless an implementation overrides it, so a caller that unboxes the Integer
         * without checking gets a NullPointerException.
         */
        default Integer getColor(int key) {
            return null;
        }
    }

    public static class ThemeInfo {
        /**
         * Fixed at construction; getColor uses only this flag of the active theme to choose a
         * column.
         */
        private final boolean dark;
        public String name;
        /** The colours a theme file sets, by key name. */
        public final LinkedHashMap<String, Integer> colors = new LinkedHashMap<>();

        ThemeInfo(boolean dark) {
            this.dark = dark;
        }

        public boolean isDark() {
            return dark;
        }
    }

    /**
     * These two instances are the only values activeTheme is ever given.
     */
    private static final ThemeInfo lightTheme = new ThemeInfo(false);
    private static final ThemeInfo darkTheme = new ThemeInfo(true);
    /**
     * Starts as lightTheme, so lookups made before checkAutoNightThemeConditions has run use the
     * light column.
     */
    private static ThemeInfo activeTheme = lightTheme;

    public static ThemeInfo getActiveTheme() {
        return activeTheme;
    }

    /** Follows the system's night mode. */
    public static void checkAutoNightThemeConditions() {
        // Without an application context there is no configuration to read, so the current theme
        // stays as it is.
        if (ApplicationLoader.applicationContext == null) return;
        // Masking uiMode keeps only the night bits. A dark system setting gives UI_MODE_NIGHT_YES
        // and selects darkTheme; NIGHT_NO and NIGHT_UNDEFINED both fall back to lightTheme.
        int mode = ApplicationLoader.applicationContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        activeTheme = mode == Configuration.UI_MODE_NIGHT_YES ? darkTheme : lightTheme;
    }

    /**
     * Reads a theme file, lines of "key=colour" (a number, or #rrggbb / #aarrggbb), into a theme
     * named after the file; null when it cannot be read.
     */
    public static ThemeInfo applyThemeFile(File file, String themeName, TLRPC.TL_theme theme, boolean temporary) {
        // A null file returns null, the same result as a file that cannot be read.
        if (file == null) return null;
        // The result is always built as a light ThemeInfo, and its name comes from themeName.
        ThemeInfo info = new ThemeInfo(false);
        info.name = themeName;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int eq = line.indexOf('=');
                // eq is -1 when the line has no '=' and 0 when the key before it is empty; either
                // way the line is skipped without error.
                if (eq <= 0) continue;
                String value = line.substring(eq + 1).trim();
                // Key and value are both trimmed, so "divider = 42" stores key "divider" with
                // value 42. A repeated key overwrites the earlier value but keeps its first
                // position in the LinkedHashMap.
                info.colors.put(line.substring(0, eq).trim(), value.startsWith("#") ? Color.parseColor(value) : Integer.parseInt(value));
            }
        } catch (IOException | IllegalArgumentException e) {
            FileLog.e(e);
            return null;
        }
        return info;
    }

    public static int getColor(int key) {
        // For example, key_divider (18) under a dark active theme reads colors[18][1]; a key
        // outside 0 to 35 throws ArrayIndexOutOfBoundsException.
        return colors[key][activeTheme.isDark() ? 1 : 0];
    }

    /** The same colour by its key's name, with or without the "key_" prefix. */
    public static int getColor(String key) {
        // Only one leading key_ is removed, so "key_divider" and "divider" both resolve to index
        // 18.
        String name = key.startsWith("key_") ? key.substring(4) : key;
        // A linear scan over all names on every call; the first equal name wins, and its index
        // goes through getColor(int), so the active theme still decides between light and dark.
        for (int i = 0; i < keyNames.length; i++) {
            if (keyNames[i].equals(name)) return getColor(i);
        }
        // An unknown name throws instead of returning a default, so a misspelt key fails at the
        // call.
        throw new IllegalArgumentException("unknown colour key " + key);
    }

    public static Drawable createCircleDrawable(int size, int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        // Setting the intrinsic size lets a view that wraps this drawable measure it at size
        // pixels square; the colour goes onto the ShapeDrawable's own paint.
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
