/*
 * Configures the change-number web screen with a portrait orientation, a back-arrow icon and a
 * localized title. fetchScreenAuthHash asks the server for a hash for the selected account and
 * hands it to the consumer on the main thread. The fragment passes that hash to buildScreenUrl,
 * which appends it with the build number, theme colors, font size and language as query parameters
 * on a fixed base address.
 */
package ir.solbevan.ui.webContainer.screens;

import android.content.pm.ActivityInfo;
import android.net.Uri;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.BuildVars;
import org.solbevan.messenger.FileLog;
import org.solbevan.messenger.LocaleController;
import org.solbevan.messenger.R;
import org.solbevan.messenger.SharedConfig;
import org.solbevan.messenger.UserConfig;
import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.Theme;
import ir.solbevan.ui.webContainer.config.WebScreenConfig;

import java.util.function.Consumer;

public class ChangePhoneScreen implements WebScreenConfig {

    @Override
    public String getScreenTitle() {
        return LocaleController.getString("ChangePhoneNumber", R.string.ChangePhoneNumber);
    }

    @Override
    public String buildScreenUrl(String authHash) {
        Uri.Builder builder = Uri.parse("https://webview.messenger.example/m/change-number")
                .buildUpon();

        // Values are encoded here; colors are packed ARGB ints written as signed decimals, so
        // opaque white 0xFFFFFFFF becomes "-1", and isDark becomes "true" or "false".
        builder.appendQueryParameter("hash", authHash)
                .appendQueryParameter("build", String.valueOf(BuildVars.BUILD_VERSION))
                .appendQueryParameter("isDark", String.valueOf(Theme.getActiveTheme().isDark()))
                .appendQueryParameter("appColor", String.valueOf(Theme.getColor("chats_actionBackground")))
                .appendQueryParameter("appBackground", String.valueOf(Theme.getColor("windowBackgroundWhite")))
                .appendQueryParameter("textColor", String.valueOf(Theme.getColor("windowBackgroundWhiteBlackText")))
                .appendQueryParameter("actionbarColor", String.valueOf(Theme.getColor("actionBarDefault")))
                .appendQueryParameter("fontSize", String.valueOf(SharedConfig.fontSize))
                .appendQueryParameter("language", LocaleController.getCurrentLanguageName());

        return builder.build().toString();
    }

    @Override
    public void fetchScreenAuthHash(Consumer<String> tokenConsumer) {
        TLRPC.TL_GetAuthHash getAuthHash = new TLRPC.TL_GetAuthHash();
        getAuthHash.location = new TLRPC.TL_inputAuthHashPay();
        getAuthHash.location.flags = 1;
        getAuthHash.location.peer = new TLRPC.TL_peerUser();
        getAuthHash.location.msg_id = 0;

        // The request goes out for the account currently in UserConfig.selectedAccount.
        ConnectionsManager.getInstance(UserConfig.selectedAccount)
                .sendRequest(getAuthHash, (response, error) -> {
                    // The consumer runs on the main thread. On a server error or a response of
                    // another type it is never called, so no URL is built. The hash goes on raw:
                    // buildScreenUrl encodes it.
                    AndroidUtilities.runOnUIThread(() -> {
                        if (error == null) {
                            try {
                                // A response of another type throws ClassCastException, which is
                                // logged instead of passed on.
                                tokenConsumer.accept(((TLRPC.TL_UserPayHash) response).hash);
                            } catch (Exception e) {
                                FileLog.e(e);
                            }
                        }
                    });
                });

    }

    @Override
    public int getNavigationIcon() {
        return R.drawable.ic_ab_back;
    }

    @Override
    public int customScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
