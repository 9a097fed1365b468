/*
 * Keys that the container fragment reads by name from its "type" argument to pick a web screen
 * configuration.
 */
package ir.solbevan.ui.webContainer;

public enum WebSettingType {
    CHANGE_PHONE,
    MANAGE_CHANNEL_LOCATION,
}
