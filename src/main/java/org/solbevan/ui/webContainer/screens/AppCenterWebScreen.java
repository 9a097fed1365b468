package org.solbevan.ui.webContainer.screens;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.solbevan.helper.WebViewProto;
import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.BuildVars;
import org.solbevan.messenger.FileLog;
import org.solbevan.messenger.LocaleController;
import org.solbevan.messenger.MessageObject;
import org.solbevan.messenger.SendMessagesHelper;
import org.solbevan.messenger.SharedConfig;
import org.solbevan.messenger.UserConfig;
import org.solbevan.tgnet.ConnectionsManager;
import org.solbevan.tgnet.TLRPC;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.ActionBar.Theme;
import org.solbevan.ui.Components.ShareAlert;
import org.solbevan.ui.webContainer.WebScreenHost;
import org.solbevan.ui.webContainer.config.WebScreen;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines the configuration and behavior for the embedded web screen
 * that hosts the 'App Center'. This web page allows users to
 * explore and discover various features and mini-applications.
 *
 * <p>Key functionalities include:
 * <ul>
 *   <li>Dynamically building the web page URL with necessary parameters.</li>
 *   <li>Providing authentication details for the web page.</li>
 *   <li>Handling share requests coming from the web page.</li>
 * </ul>
 * </p>
 *
 * <p><b>Usage Example:</b></p>
 * <pre><code>
 * // To instantiate the App Center web screen:
 * AppCenterWebScreen appCenterPage = new AppCenterWebScreen(endpoint);
 * </code></pre>
 *
 * @see ExploreWebScreen
 * @see TrendsWebScreen
 * @see BaseFragment
 * @see WebViewProto
 */
public class AppCenterWebScreen implements WebScreen {

  /** The account number associated with the current user's session. */
  private int account;
  /** The context of the view hosting the web content. */
  private Context context;
  /** The parent fragment hosting this web screen, used for showing dialogs. */
  private BaseFragment fragment;

  /**
   * The endpoint is stored exactly as given and only parsed when the URL is built, so it must be a
   * parseable absolute URL.
   */
  private final String endpoint;

  public AppCenterWebScreen(String endpoint) {
    this.endpoint = endpoint;
  }

  /**
   * Initializes the web screen configuration and sets up native JavaScript event handlers.
   * <p>
   * This method registers the 'ET_shareMiniapp' event handler to allow the web page
   * to initiate native sharing functionality.
   *
   * @param host The host responsible for providing UI and utility components.
   * @param webViewProto  The protocol interface for a bi-directional event-based communication with the WebView.
   */
  @Override
  public void initialize(WebScreenHost host, WebViewProto webViewProto) {
    // fragment, account and context are assigned only here. share() relies on them, so initialize
    // must run before the page can send ET_shareMiniapp.
    fragment = host.getFragment();
    account = host.getFragment().getCurrentAccount();
    context = host.getWebview().getContext();

    // JS side event handlers: define what should be done when a specific event is received from the webview
    webViewProto.registerEventHandler("ET_shareMiniapp", this::share);
  }

  @Override
  public void loadSkeleton(WebView webView) {
    AndroidUtilities.webViewLoadAppCenterSkeleton(webView);
  }

  /**
   * Builds the URL for the App Center web page, including dynamic parameters
   * like authentication hash and current UI theme settings.
   * <p>
   * The URL is constructed using {@link Uri.Builder} to ensure proper encoding.
   * Parameters passed include build version, theme colors, font, language and UI metrics
   * to allow the web page to adapt to the app's environment.
   *
   * @param authHash  The authentication hash of the screen, obtained from {@link #fetchScreenAuthHash(Consumer)}.
   * @return The encoded, complete URL string for the web page.
   */
  @Override
  public String buildScreenUrl(String authHash, int actionBarHeight, int buttonNavigationHeight,
                               int systemStatusBarHeight, int systemNavigationBarHeight) {
    // Uri.Builder percent-encodes every value once, the auth hash among them. Colors are ARGB ints
    // written in signed decimal, so opaque white 0xFFFFFFFF is sent as "-1".
    return Uri.parse(endpoint)
      .buildUpon()
      .appendQueryParameter("hash", authHash)
      .appendQueryParameter("build", String.valueOf(BuildVars.BUILD_VERSION_CODE))
      .appendQueryParameter("isWebView", String.valueOf(true))
      .appendQueryParameter("primaryColor", String.valueOf(Theme.getColor(Theme.key_chat_messagePanelSend)))
      .appendQueryParameter("primaryTextColor", String.valueOf(Theme.getColor(Theme.key_chats_name)))
      .appendQueryParameter("secondaryTextColor", String.valueOf(Theme.getColor(Theme.key_chats_message)))
      .appendQueryParameter("secondaryBackgroundColor", String.valueOf(Theme.getColor(Theme.key_windowBackgroundGray)))
      .appendQueryParameter("primaryBackgroundColor", String.valueOf(Theme.getColor(Theme.key_windowBackgroundWhite)))
      .appendQueryParameter("primaryColorDisabled", String.valueOf(Theme.getColor(Theme.key_player_progressBackground)))
      .appendQueryParameter("primaryColorInactive", String.valueOf(Theme.getColor(Theme.key_switchTrack)))
      .appendQueryParameter("fontName", AndroidUtilities.getFontName())
      .appendQueryParameter("isDark", String.valueOf(Theme.getActiveTheme().isDark()))
      .appendQueryParameter("fontSize", String.valueOf(SharedConfig.fontSize))
      .appendQueryParameter("language", LocaleController.getCurrentLanguageName())
      .appendQueryParameter("actionBarHeight", String.valueOf(actionBarHeight))
      .appendQueryParameter("buttonNavigationHeight", String.valueOf(buttonNavigationHeight))
      .appendQueryParameter("systemStatusBarHeight", String.valueOf(systemStatusBarHeight))
      .appendQueryParameter("systemNavigationBarHeight", String.valueOf(systemNavigationBarHeight))
      .build()
      .toString();
  }

  /**
   * Fetches an authentication hash for the App Center web page.
   * <p>
   * The hash is passed to the web page so it can authenticate the request.
   *
   * @param callback The {@link java.util.function.Consumer} to receive the fetched hash string.
   */
  @Override
  public void fetchScreenAuthHash(Consumer<String> callback) {
    // Using TL_inputAuthHashAppCenter to specifically request an auth hash for this endpoint.
    TLRPC.TL_GetAuthHash req = new TLRPC.TL_GetAuthHash();
    // Requests a hash scoped to the app center, not the payment location that ChangePhoneScreen
    // uses.
    req.location = new TLRPC.TL_inputAuthHashAppCenter();

    // The request goes through UserConfig.selectedAccount rather than the account field. The
    // callback runs on the UI thread, and only on success; on a server error it is never called.
    ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
      if (error == null) {
        try {
          // A response that is not a TL_UserPayHash throws ClassCastException, which is logged and
          // leaves the callback uncalled. The hash goes on raw; buildScreenUrl encodes it.
          String authHash = ((TLRPC.TL_UserPayHash) response).hash;
          callback.accept(authHash);
        } catch (Exception e) {
          FileLog.e(e);
        }
      }
    }));
  }

  /**
   * Handles 'ET_shareMiniapp' event, providing two methods for sharing:
   * 1. (`saveToMsg` is true): Sends the message to the current user's own chat.
   * 2. (`saveToMsg` is false): Opens the native share dialog.
   * @param rawJsonData A JSON string containing the parameters for sharing.
   * @throws JSONException if JSON parsing fails.
   */
  private void share(String rawJsonData) throws JSONException {
    // Malformed JSON, or a missing saveToMsg or message key, throws JSONException out to the proto
    // handler before anything is sent. org.json's getBoolean also accepts the strings "true" and
    // "false".
    JSONObject jsonData = new JSONObject(rawJsonData);

    // 1. Retrieve data, including the `saveToMsg` boolean from the web app.
    final boolean saveToMsg = jsonData.getBoolean("saveToMsg");
    final String message = jsonData.getString("message");

    // 2. Create the MessageObject.
    TLRPC.Message tlMessage = new TLRPC.TL_message();
    tlMessage.message = message;
    ArrayList<MessageObject> messageObjects = new ArrayList<>();
    // The message is built locally and only its text is set, so it has no id or peer of its own.
    messageObjects.add(new MessageObject(account, tlMessage, false, true));

    // 3. Implement logic based on the `saveToMsg` flag.
    if (saveToMsg) {
      // Send to the current user's own chat
      SendMessagesHelper.getInstance(account).sendMessage(messageObjects, UserConfig.getInstance(account).getClientUserId(), false, false, false, 0, 0L);
    } else {
      // Open the share alert
      fragment.showDialog(new ShareAlert(context, null, messageObjects, null, null, false, null, null, false, false, false, null, null));
    }
  }
}
