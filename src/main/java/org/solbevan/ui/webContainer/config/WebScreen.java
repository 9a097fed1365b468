package org.solbevan.ui.webContainer.config;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.function.Consumer;

import org.solbevan.helper.WebViewProto;
import org.solbevan.messenger.R;
import org.solbevan.ui.webContainer.WebScreenHost;

/**
 * The `WebScreen` interface defines the contract for any screen (UI component)
 * that can be hosted within an Android web container. It outlines the essential
 * methods required to manage the lifecycle of a web-based screen, handle its
 * initialization, construct its URL, manage native integrations like authentication
 * and location, and customize its user interface elements.
 *
 * <p><b>Purpose:</b></p>
 * <ul>
 * <li>Abstracting UI Components: Defines a consistent interface for diverse web-based
 * screens (e.g., ChangePhoneScreen, AppCenterWebScreen) within the application.</li>
 * <li>Lifecycle Management: Provides callbacks for key lifecycle events (resume,
 * pause, destroy) to properly manage resources and adapt native components.</li>
 * <li>Native-JavaScript Bridge Management: Facilitates the setup and exchange of
 * data/events between Android native code and JavaScript running in the WebView.</li>
 * <li>Authentication: Streamlines the process of obtaining and injecting authentication
 * tokens into web requests.</li>
 * <li>Feature Access: Indicates whether the screen needs native features such as location.</li>
 * <li>UI Customization: Allows for screen-specific UI properties like titles, navigation
 * icons, and orientation.</li>
 * </ul>
 *
 * <p><b>Key Method Roles:</b></p>
 * <ul>
 * <li>`initialize`: Initializes the web view with screen-specific JavaScript event handlers.</li>
 * <li>`getScreenTitle`: Provides the title to be displayed in the action bar.</li>
 * <li>`buildScreenUrl`: Constructs the full URL for the web page, including necessary
 * query parameters and dynamic values.</li>
 * <li>`fetchScreenAuthHash`: Asynchronously retrieves and passes an authentication
 * token for the web page.</li>
 * <li>`customScreenOrientation`: Sets the preferred screen orientation for the activity.</li>
 * <li>`customWebViewClient`: Allows a custom `WebViewClient` for specialized URL interception.</li>
 * <li>`loadSkeleton`: Loads a placeholder (skeleton) while the main web page loads.</li>
 * <li>`keyEventHandler`: Receives key events for screen-specific handling.</li>
 * <li>`onResume`, `onPause`, `onDestroy`: Handle lifecycle changes.</li>
 * <li>`getNavigationIcon`: Specifies the icon for the action bar's navigation (back/close) button.</li>
 * <li>`needsLocationPermission`: Indicates if the screen requires location access for its functionality.</li>
 * </ul>
 *
 * <p>Implementations of this interface are responsible for providing the specific
 * URLs, authentication logic, and UI customizations required by a particular web feature.</p>
 */
public interface WebScreen {

  /**
   * Initializes the web view for the given fragment.
   * <p>This is where screen-specific JavaScript event handlers (ET (Event ToJS)) should be registered.
   *
   * @param host  The {@link WebScreenHost} instance that hosts this screen.
   * @param proto The {@link WebViewProto} instance for JavaScript communication.
   */
  default void initialize(WebScreenHost host, WebViewProto proto) {
  }

  /**
   * Returns the desired screen orientation for the web screen.
   * <p>By default, it returns {@link ActivityInfo#SCREEN_ORIENTATION_UNSPECIFIED}, allowing the system
   * to determine the orientation based on the device's sensor and user settings.
   * Override this to enforce a specific orientation (e.g., portrait or landscape).</p>
   *
   * @return The screen orientation constant (e.g., {@link ActivityInfo#SCREEN_ORIENTATION_PORTRAIT}).
   */
  default int customScreenOrientation() {
    // The value must be one of the ActivityInfo orientation constants. Unspecified leaves the
    // choice to the system, so a screen only pins its orientation when it overrides this.
    return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
  }

  /**
   * Null means this screen has no WebViewClient of its own. A screen that has to intercept
   * particular URLs overrides this and returns its own client.
   */
  default WebViewClient customWebViewClient() {
    return null;
  }

  /**
   * Builds the URL for the web screen using the provided parameters. This method is responsible
   * for constructing the complete URL string, often incorporating dynamic data like authentication
   * hashes, screen dimensions, theme colors, and locale settings.
   * <p>
   * The implemented logic should append the necessary data (e.g., theme, language,
   * layout paddings) as query parameters to the base URL.
   * </p>
   *
   * @param authHash  An optional authentication hash that may need to be included as a query parameter.
   *                  This is often the result of a call to {@link #fetchScreenAuthHash(Consumer)}.
   * @param actionBarHeight The height in dp of the ActionBar, particularly relevant for
   *                      edge-to-edge display implementations where the UI draws under the action bar.
   * @param buttonNavigationHeight The height in dp of the main navigation bar if it is around (floated back), in case where edge to edge will be handled on web page
   * @param systemStatusBarHeight The height in dp of the system status bar.
   * @param systemNavigationBarHeight The height in dp of the system navigation bar.
   * @return The constructed URL string for the web page.
   */
  String buildScreenUrl(String authHash, int actionBarHeight, int buttonNavigationHeight,
                        int systemStatusBarHeight, int systemNavigationBarHeight);

  /**
   * Fetches an authentication hash required for this web page. This method should initiate
   * an asynchronous request (e.g., network call) and invoke the callback with the result.
   * <p>If no hash is needed, or if it's already handled synchronously, this method can be empty
   * or directly call the callback with a pre-existing hash if applicable.</p>
   *
   * @param callback A {@link Consumer} that will receive the fetched authentication hash string.
   *                 This callback should be invoked on the UI thread if it interacts with UI elements.
   */
  void fetchScreenAuthHash(Consumer<String> callback);

  /**
   * Receives key events (like back press) so the screen can react to them.
   * Does nothing by default.
   *
   * @param keyEvent The key event to be processed.
   */
  default void keyEventHandler(KeyEvent keyEvent) {
  }

  /**
   * Checks if this screen requires location access.
   *
   * @return {@code true} if the screen needs location access, {@code false} otherwise.
   */
  default boolean needsLocationPermission() {
    // False unless a screen overrides it. A screen whose page uses location must return true;
    // otherwise it is reported as not needing location access.
    return false;
  }

  /**
   * Gets the resource ID for the navigation icon to be displayed on the ActionBar.
   * This is typically used for a back button or a close button.
   *
   * @return The resource ID of the drawable for the navigation icon. Defaults to {@code R.drawable.ic_ab_back}.
   */
  default int getNavigationIcon() {
    // This is the same back-arrow drawable that WebViewBridge shows when the page reports it can
    // go back. The close icon only appears if a screen overrides this or the page sends a setup
    // event.
    return R.drawable.ic_ab_back;
  }

  /**
   * Retrieves the title to be displayed in the action bar for this screen.
   *
   * @return The screen title string. Returns an empty string by default.
   */
  default String getScreenTitle() {
    // The default is empty rather than null, so a screen that never overrides this still gives the
    // action bar a usable string.
    return "";
  }

  /**
   * Callback for when the fragment and its view are resumed. This can be used
   * to re-establish connections, resume animations, or refresh data.
   */
  default void onResume() {
  }

  /**
   * Callback for when the fragment is about to be paused. This can be used
   * to save state, pause ongoing operations, or release resources like camera access.
   */
  default void onPause() {
  }

  /**
   * Callback for when the fragment is being destroyed. This is the place to
   * clean up any resources or remove listeners to prevent memory leaks.
   */
  default void onDestroy() {
  }

  /**
   * Injects a cached skeleton into the WebView where user can see a simplified version of their desired screen
   * @param webView The WebView in which the skeleton will be displayed.
   */
  void loadSkeleton(WebView webView);
}
