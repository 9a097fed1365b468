/*
 * Lets a tab hide or show the bottom tab bar.
 */
package org.solbevan.ui;

/** What a tab may ask of the main tabs. */
public interface MainTabsActivityController {
    void setTabsVisible(boolean visible);
}
