package org.solbevan.ui.webContainer.screens;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.util.function.Consumer;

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
import org.solbevan.ui.webContainer.config.WebScreen;

/**
 * Web screen configuration for changing the user's phone number.
 *
 * <p><b>Implemented Methods:</b></p>
 *
 * <ul>
 *   <li><b>getScreenTitle:</b> Returns the localized "change phone number" title.</li>
 *   <li><b>buildScreenUrl:</b> Constructs the final URL for the web page, appending
 *   the authentication hash, theme values and system bar heights as query parameters.</li>
 *   <li><b>fetchScreenAuthHash:</b> Executes a network request to retrieve and provide
 *   the required authentication token.</li>
 *   <li><b>customScreenOrientation:</b> Locks the screen to portrait.</li>
 *   <li><b>loadSkeleton:</b> Loads the default skeleton.</li>
 * </ul>
 */
public class ChangePhoneScreen implements WebScreen {

  @Override
  public String getScreenTitle() {
    // The title is looked up through LocaleController, so it follows the app language rather than
    // the system one.
    return LocaleController.getString(R.string.ChangePhoneNumber);
  }

  /**
   * Builds the web page URL with necessary query parameters.
   * Uses the authentication hash and system bar heights passed in.
   * @return The full URL string for the web page.
   */
  @Override
  public String buildScreenUrl(String authHash, int actionBarHeight, int buttonNavigationHeight,
                               int systemStatusBarHeight, int systemNavigationBarHeight) {
    // The address is fixed here; unlike the app center, this screen ignores any endpoint.
    String url = "https://web.messenger.example/m/change-number";

    // actionBarHeight and buttonNavigationHeight are not sent, and neither is isWebView. This page only
    // receives the system bar heights. The same encoding rules as the app center apply: the
    // hash is encoded once, here, and colors are signed decimal ints.
    return Uri.parse(url)
      .buildUpon()
      .appendQueryParameter("hash", authHash)
      .appendQueryParameter("build", String.valueOf(BuildVars.BUILD_VERSION_CODE))
      .appendQueryParameter("isDark", String.valueOf(Theme.getActiveTheme().isDark()))
      .appendQueryParameter("primaryColor", String.valueOf(Theme.getColor(Theme.key_chat_messagePanelSend)))
      .appendQueryParameter("primaryTextColor", String.valueOf(Theme.getColor(Theme.key_chats_name)))
      .appendQueryParameter("secondaryTextColor", String.valueOf(Theme.getColor(Theme.key_chats_message)))
      .appendQueryParameter("secondaryBackgroundColor", String.valueOf(Theme.getColor(Theme.key_windowBackgroundGray)))
      .appendQueryParameter("primaryBackgroundColor", String.valueOf(Theme.getColor(Theme.key_windowBackgroundWhite)))
      .appendQueryParameter("primaryColorDisabled", String.valueOf(Theme.getColor(Theme.key_player_progressBackground)))
      .appendQueryParameter("primaryColorInactive", String.valueOf(Theme.getColor(Theme.key_switchTrack)))
      .appendQueryParameter("fontName", AndroidUtilities.getFontName())
      .appendQueryParameter("fontSize", String.valueOf(SharedConfig.fontSize))
      .appendQueryParameter("language", LocaleController.getCurrentLanguageName())
      .appendQueryParameter("systemStatusBarHeight", String.valueOf(systemStatusBarHeight))
      .appendQueryParameter("systemNavigationBarHeight", String.valueOf(systemNavigationBarHeight))
      .build()
      .toString();
  }

  /**
   * Requests an authentication hash from the server.
   * The hash is required to authenticate the user on the web page.
   * @param callback A consumer that will be called with the authentication hash upon success.
   */
  @Override
  public void fetchScreenAuthHash(Consumer<String> callback) {
    TLRPC.TL_GetAuthHash req = new TLRPC.TL_GetAuthHash();
    TLRPC.TL_inputAuthHashPay inputAuthHashPay = new TLRPC.TL_inputAuthHashPay();
    req.location = inputAuthHashPay;
    inputAuthHashPay.flags = 1;
    TLRPC.TL_peerUser peerUser = new TLRPC.TL_peerUser();
    inputAuthHashPay.peer = peerUser;
    // msg_id is sent as 0
    req.location.msg_id = 0;
    // The callback runs on the UI thread and only on success. An error response, or a reply that
    // is not a TL_UserPayHash, leaves it uncalled; the cast failure is logged.
    ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
      if (error == null) {
        try {
          String authHash = ((TLRPC.TL_UserPayHash) response).hash;
          callback.accept(authHash);
        } catch (Exception e) {
          FileLog.e(e);
        }
      }
    }));
  }

  @Override
  public int customScreenOrientation() {
    // Pinned to portrait, so the page never has to lay itself out in landscape.
    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
  }

  /**
   * Injects a cached skeleton into the WebView where user can see a simplified version of their desired screen
   *
   * @param webView The WebView in which the skeleton will be displayed.
   */
  @Override
  public void loadSkeleton(WebView webView) {
    // Uses the generic skeleton; only the app center has its own.
    AndroidUtilities.webViewLoadDefaultSkeleton(webView);
  }
}
