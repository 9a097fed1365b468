package org.solbevan.ui.webContainer.managers;

import android.content.Context;

import java.util.function.Consumer;

import org.solbevan.helper.WebViewProto;
import org.solbevan.messenger.R;
import org.solbevan.messenger.browser.Browser;
import org.solbevan.ui.ActionBar.ActionBar;
import org.solbevan.ui.ActionBar.BaseFragment;
import org.solbevan.ui.webContainer.WebScreenHost;

/**
 * <h2>Communication Manager between WebView and Native Android App</h2>
 *
 * <p>The <b>WebViewBridge</b> class manages event-based communication between WebView and the native Android application.
 * It is intended to control navigation and display messages from the native side within WebView.</p>
 *
 * <p>This class handles common events like closing the screen, setting the title, handling the back button,
 * and other UI features from JavaScript code.</p>
 *
 * <h3>Key Features:</h3>
 * <ul>
 *   <li><strong>ET_closeActivity</strong> – finishes the hosting fragment</li>
 *   <li><strong>ET_setTitle</strong> and <strong>ET_setText</strong> – set the title in the ActionBar</li>
 *   <li><strong>ET_setupBackButton</strong> – manage a button for showing a close icon or back icon</li>
 *   <li><strong>ET_openUrl</strong> – open a URL via the browser helper</li>
 *   <li><strong>ET_openUrlWithClose</strong> – open a URL and pop back to the root screen</li>
 *   <li><strong>ET_canSlideChanged</strong> – enable or disable sliding of the parent tabs</li>
 *   <li><strong>ET_setMainTabVisibility</strong> – show or hide the main window tabs</li>
 * </ul>
 *
 * <p>The <b>requestNavigateBack</b> method also sends a <code>ET_onBackPressed</code> event to JavaScript
 * to let the web page decide whether the back press should be handled natively.</p>
 *
 * @see WebViewProto
 * @see BaseFragment
 */
public class WebViewBridge {

  private final WebViewProto proto;
  private final BaseFragment fragment;
  private final WebScreenHost host;
  private final Context context;
  private final ActionBar actionBar;
  private final int account;

  /**
   * Starts as true, so the parent tabs can slide until the page sends ET_canSlideChanged.
   */
  private boolean canParentTabsSlide = true;

  public WebViewBridge(WebViewProto proto, WebScreenHost host) {
    this.proto = proto;
    this.host = host;
    this.fragment = host.getFragment();
    this.context = host.getWebview().getContext();
    this.actionBar = fragment.getActionBar();
    // The account is read once at construction, so later account switches do not reach this
    // bridge.
    this.account = fragment.getCurrentAccount();

    // Handlers are registered in the constructor, so each bridge attaches to exactly one proto.
    // The event names must match the ones the page sends exactly.
    proto.registerEventHandler("ET_closeActivity", s -> closeActivity());
    proto.registerEventHandler("ET_setTitle", this::setTitle);
    proto.registerEventHandler("ET_setText", this::setTitle);
    proto.registerEventHandler("ET_setupBackButton", this::setupBackButton);
    proto.registerEventHandler("ET_openUrl", this::openUrl);
    proto.registerEventHandler("ET_openUrlWithClose", this::openUrlWithClose);
    proto.registerEventHandler("ET_canSlideChanged", this::canSlideChanged);
    proto.registerEventHandler("ET_setMainTabVisibility", this::setMainTabsVisibility);
  }

  /**
   * Finishes the fragment that hosts the WebView.
   */
  private void closeActivity() {
    fragment.finishFragment();
  }

  /**
   * Sets the title in the ActionBar.
   *
   * @param title Text received from WebView
   */
  private void setTitle(String title) {
    actionBar.setTitle(title);
  }

  /**
   * Determines whether the back button is shown or the close button is shown based on a parameter.
   *
   * @param canGoBack String showing "true" or "false"
   */
  private void setupBackButton(String canGoBack) {
    // The comparison is case-sensitive and null-safe. Only the exact string "true" keeps the back
    // arrow; "TRUE", "1" or null all show the close icon.
    actionBar.setBackButtonImage("true".equals(canGoBack) ? R.drawable.ic_ab_back : R.drawable.ic_close_white);
  }

  /**
   * Opens a URL via the browser helper.
   *
   * @param url URL to open
   */
  private void openUrl(String url) {
    Browser.openUrl(context, url);
  }

  /**
   * Opens a URL and pops the host back to its root screen.
   *
   * @param url URL to navigate to
   */
  private void openUrlWithClose(String url) {
    openUrl(url);
    // The URL is handed to the browser helper first, and only then is the host popped to its root.
    host.popToRoot();
  }

  /**
   * Enables/disables the sliding ability of the main tabs based on the "canSlide" message.
   *
   * @param canSlide String boolean ("true"/"false")
   */
  private void canSlideChanged(String canSlide) {
    // Only the exact string "true" enables sliding. Any other value, including null, disables it.
    canParentTabsSlide = "true".equals(canSlide);
  }

  /**
   * Sets the visibility of the main window tabs.
   *
   * @param visibility String showing "true" or "false"
   */
  private void setMainTabsVisibility(String visibility) {
    host.setMainTabsVisible("true".equals(visibility));
  }

  /**
   * Sends a request to WebView to inform the Back key press
   * The WebView, based on its state, will decide whether to handle the navigation itself or not,
   * and based on the response to this function, we will know what to do in return.
   *
   * @param callback Callback function that receives false if the WebView answered "true", true otherwise
   */
  public void requestNavigateBack(Consumer<Boolean> callback) {
    proto.postEvent("ET_onBackPressed", response -> {
      // Only the exact response "true" means the page handled back itself. A null, empty or any
      // other reply lets native navigation go back.
      boolean shouldGoBack = !"true".equals(response);
      callback.accept(shouldGoBack);
    });
  }

  /**
   * Indicates whether sliding is enabled for parent tabs.
   *
   * @return true if sliding is enabled, otherwise false
   */
  public boolean canParentTabsSlide() {
    return canParentTabsSlide;
  }
}
