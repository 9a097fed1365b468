/*
 * Timer-thread task that hands each tick to the UI thread; lastTickTime lives here, so each
 * click's new task starts timing afresh from zero.
 */
package org.solbevan.live;

import java.util.TimerTask;

import org.solbevan.messenger.AndroidUtilities;

class LiveVideoBroadcasterActivityCameraSwitchTimerTask extends TimerTask {
final LiveVideoBroadcasterActivityCameraSwitchListener owner;
	long lastTickTime = 0;
	LiveVideoBroadcasterActivityCameraSwitchTimerTask(LiveVideoBroadcasterActivityCameraSwitchListener o){
	super();owner=o;}
@Override
	public void run() {
	AndroidUtilities.runOnUIThread(new LiveVideoBroadcasterActivityCameraSwitchTick(this));
	}
}
