/*
 * Screen variants a web container fragment can be opened with.
 */
package org.solbevan.ui.webContainer;

public enum WebSettingType {
    CHANGE_PHONE,
    TRENDS,
    EXPLORE,
    APP_CENTER,
    IMAGE_SEARCH,
    MANAGE_CHANNEL_LOCATION
}
