/*
 * Turns a setting type into its screen configuration; only CHANGE_PHONE is mapped, and any other
 * type throws IllegalArgumentException.
 */
package ir.solbevan.ui.webContainer.config;

import android.os.Bundle;

import ir.solbevan.ui.webContainer.WebSettingType;
import ir.solbevan.ui.webContainer.screens.ChangePhoneScreen;

public abstract class WebScreenFactory {
    public static WebScreenConfig createScreen(WebSettingType type, Bundle args) {
        // A null type throws NullPointerException here.
        switch (type) {
            case CHANGE_PHONE:
                return new ChangePhoneScreen();
            default:
                throw new IllegalArgumentException("Unknown screen type: " + type);
        }
    }
}
