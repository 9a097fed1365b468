/*
 * Holds one account's signed-in user id, read from the settings file "userconfig" plus the account
 * index on the first getClientUserId call. ConnectionsManager writes this id before every request,
 * and isClientActivated treats a non-zero id as signed in.
 */
package org.solbevan.messenger;

import android.content.SharedPreferences;

/** An account's client: the signed-in user's id, kept in the account's settings. */
public class UserConfig {

    /**
     * Size of every per-account instance array, so account indexes run 0 to 3.
     */
    public static final int MAX_ACCOUNT_COUNT = 4;
    public static int selectedAccount;

    private static final UserConfig[] instances = new UserConfig[MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    public long clientUserId;
    private boolean configLoaded;

    public static UserConfig getInstance(int account) {
        synchronized (instances) {
            if (instances[account] == null) {
                instances[account] = new UserConfig(account);
            }
            return instances[account];
        }
    }

    private UserConfig(int account) {
        currentAccount = account;
    }

    private SharedPreferences getPreferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("userconfig" + currentAccount, 0);
    }

    public void loadConfig() {
        // Same lock as getClientUserId, so a reader never sees the id before configLoaded is set.
        synchronized (this) {
            clientUserId = getPreferences().getLong("clientUserId", 0);
            configLoaded = true;
        }
    }

    public long getClientUserId() {
        synchronized (this) {
            // Loaded once; a later change to the settings is seen only after loadConfig runs
            // again.
            if (!configLoaded) loadConfig();
            return clientUserId;
        }
    }

    public boolean isClientActivated() {
        return getClientUserId() != 0;
    }
}
