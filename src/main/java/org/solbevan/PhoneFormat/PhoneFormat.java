/*
 * A single shared formatter, obtained through getInstance. format returns its argument itself, so
 * a null phone gives null.
 */
package org.solbevan.PhoneFormat;

/** Phone numbers as shown: as given, with their leading '+'. */
public class PhoneFormat {

    private static final PhoneFormat instance = new PhoneFormat();

    public static PhoneFormat getInstance() {
        return instance;
    }

    public String format(String phone) {
        return phone;
    }
}
