package org.solbevan.messenger;

/** Settings shared by the accounts. */
public class SharedConfig {
    /** The messages' text size, in sp. */
    public static int fontSize = 16;
    /** The compose screens' font: 0 IRANSans, 2 Roboto, 3 Nahid, 4 Sahel, 5 Tanha, else Vazir. */
    public static int fontFamily = 1;
    /** Whether inline videos play with sound; a tap on a video switches it. */
    public static boolean shouldPlayWithSound;
    /** Links in captions are not read out by TalkBack when set. */
    public static boolean disableLink;
}
