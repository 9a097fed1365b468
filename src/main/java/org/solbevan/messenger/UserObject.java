/*
 * Joins first and last names with one space, dropping null or empty parts: "Ann" and "Lee" give
 * "Ann Lee"; a null user gives "".
 */
package org.solbevan.messenger;

import org.solbevan.tgnet.TLRPC;

public class UserObject {

    /** The user's first and last names. */
    public static String getUserName(TLRPC.User user) {
        if (user == null) return "";
        String name = user.first_name == null ? "" : user.first_name;
        if (user.last_name != null && !user.last_name.isEmpty()) {
            name = name.isEmpty() ? user.last_name : name + " " + user.last_name;
        }
        return name;
    }
}
