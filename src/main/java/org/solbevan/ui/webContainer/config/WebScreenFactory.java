package org.solbevan.ui.webContainer.config;

import org.solbevan.ui.webContainer.WebSettingType;
import org.solbevan.ui.webContainer.screens.AppCenterWebScreen;
import org.solbevan.ui.webContainer.screens.ChangePhoneScreen;
import org.solbevan.ui.webContainer.screens.ExploreWebScreen;
import org.solbevan.ui.webContainer.screens.TrendsWebScreen;

/**
 * Factory for creating WebScreen instances based on WebSettingType.
 * This class serves as a central point for instantiating specific web screen implementations
 * (e.g., ChangePhoneScreen, AppCenterWebScreen) based on the provided WebSettingType.
 * It acts as a central registry for available WebScreen types and abstracts away the direct
 * instantiation of different WebScreen implementations, making the code that uses them cleaner
 * and more decoupled.
 *
 * <p>Usage:</p>
 * <pre><code>
 * // Create a screen for changing a phone number (no extra parameters)
 * WebScreen changePhoneScreen = WebScreenFactory.createScreen(WebSettingType.CHANGE_PHONE, null);
 *
 * // Create an app center screen (with a specific end point)
 * String appCenterUrl = "https://apps.service.example/";
 * WebScreen appCenterScreen = WebScreenFactory.createScreen(WebSettingType.APP_CENTER, appCenterUrl);
 * </code></pre>
 */
public abstract class WebScreenFactory {

  /**
   * Creates a {@link WebScreen} instance.
   *
   * @param webSettingType The {@link WebSettingType} specifying which web source to use.
   * @param endPoint       The end point for the web page that needs to be loaded.
   * @return A {@link WebScreen} instance.
   * @throws IllegalArgumentException if the {@code webSettingType} is not supported.
   */
  public static WebScreen createScreen(WebSettingType webSettingType, String endPoint) {
    // Switching on a null enum throws NullPointerException, not the IllegalArgumentException
    // below, so webSettingType must never be null.
    switch (webSettingType) {
      case CHANGE_PHONE:
        return new ChangePhoneScreen();
      case TRENDS:
        return new TrendsWebScreen();
      case EXPLORE:
        return new ExploreWebScreen();
      case APP_CENTER:
        // Only the app center screen reads endPoint. Every other type ignores it, which is why
        // passing null for them is fine.
        return new AppCenterWebScreen(endPoint);
      default:
        // Reached by any WebSettingType constant that has no case here. A new screen type must be
        // added to this switch before it can be created.
        throw new IllegalArgumentException("Unknown screen type: " + webSettingType);
    }
  }
}
