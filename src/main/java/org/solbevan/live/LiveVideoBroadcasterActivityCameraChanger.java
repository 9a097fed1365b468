/*
 * Runnable that calls changeCamera on the listener's activity; the listener keeps one instance so
 * it can cancel a pending change.
 */
package org.solbevan.live;

class LiveVideoBroadcasterActivityCameraChanger implements Runnable {
    final LiveVideoBroadcasterActivityCameraSwitchListener owner;

    LiveVideoBroadcasterActivityCameraChanger(LiveVideoBroadcasterActivityCameraSwitchListener o) {
        owner = o;
    }

    @Override
    public void run() {
		owner.activity.changeCamera();
    }
}
