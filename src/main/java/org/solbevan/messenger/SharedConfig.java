package org.solbevan.messenger;

/** Settings shared by the accounts. */
public class SharedConfig {
    /** The messages' text size, in sp. */
    public static int fontSize = 16;
}
