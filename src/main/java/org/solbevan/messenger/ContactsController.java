/*
 * Hands out one contacts holder per account, created on the first request; the map starts empty
 * and contactsLoaded starts false.
 */
package org.solbevan.messenger;

import org.solbevan.tgnet.TLRPC;

import java.util.concurrent.ConcurrentHashMap;

/** An account's contacts, by user id; none are loaded yet. */
public class ContactsController {

    private static final ContactsController[] instances = new ContactsController[UserConfig.MAX_ACCOUNT_COUNT];

    public final ConcurrentHashMap<Long, TLRPC.User> contactsDict = new ConcurrentHashMap<>();
    public boolean contactsLoaded;

    /**
     * Locking on the array gives concurrent first calls for one account the same instance; an
     * account outside 0..MAX_ACCOUNT_COUNT-1 throws ArrayIndexOutOfBoundsException.
     */
    public static ContactsController getInstance(int account) {
        synchronized (instances) {
            if (instances[account] == null) {
                instances[account] = new ContactsController();
            }
            return instances[account];
        }
    }

    /**
     * Always false, so callers never wait on a load from here.
     */
    public boolean isLoadingContacts() {
        return false;
    }
}
