/*
 * Opens the shared LiveVideoViewer on the chat's live after pointing it at the calling activity.
 */
package org.solbevan.helper.live;

import android.app.Activity;

import org.solbevan.ui.LiveVideoViewer;

/** The user's own live stream: the camera and the stream are not rebuilt here, its screen shows it. */
public class LiveHelper {

    public static void startLive(Activity activity, long dialogId, int messageId) {
        LiveVideoViewer.getInstance().setParentActivity(activity);
        // The dialog id is negated first: -42 becomes 42.
        LiveVideoViewer.getInstance().openLive(-dialogId, true);
    }
}
