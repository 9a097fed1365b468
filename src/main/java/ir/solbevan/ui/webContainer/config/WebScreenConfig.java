package ir.solbevan.ui.webContainer.config;

import java.util.function.Consumer;

/**
 * Describes one web screen: title, back icon, orientation, and a URL built from an auth hash
 * fetched asynchronously; location access is off unless overridden.
 */
public interface WebScreenConfig {

        String buildScreenUrl(String authHash);
        /**
         * The consumer receives the hash as a String.
         */
        void fetchScreenAuthHash(Consumer<String> tokenConsumer);
        int getNavigationIcon();
        String getScreenTitle();
        int customScreenOrientation();
        default boolean needsLocationPermission() {
                return false;
        }

}
