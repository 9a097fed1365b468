/*
 * Advances the flip by the real time since the previous tick, scales the button to draw it, and
 * ends it either below 0 when reversed, with no switch, or past 500, switching the camera.
 */
package org.solbevan.live;

import org.solbevan.messenger.AndroidUtilities;
import org.solbevan.messenger.R;

class LiveVideoBroadcasterActivityCameraSwitchTick implements Runnable {
final LiveVideoBroadcasterActivityCameraSwitchTimerTask tickTask;

LiveVideoBroadcasterActivityCameraSwitchTick(LiveVideoBroadcasterActivityCameraSwitchTimerTask o) {
	tickTask = o;
}

@Override
public void run()
{
	// A timer's first tick only records the time, so the flip starts moving on the next tick.
	if(tickTask.lastTickTime != 0) {
		long newTickTime = System.currentTimeMillis();
		// negative while the flip animation is being played backwards
		long delta = (newTickTime - tickTask.lastTickTime) * (tickTask.owner.backwardAnimation ? -1 : 1);
		if(!tickTask.owner.backwardAnimation && tickTask.owner.time < 250 && tickTask.owner.time + delta >= 250) {
			tickTask.owner.cameraSwitcher.setImageResource(R.drawable.camera_switch);
		}
		else if(tickTask.owner.backwardAnimation && tickTask.owner.time > 250 && tickTask.owner.time + delta <= 250) {
			tickTask.owner.cameraSwitcher.setImageResource(R.drawable.camera_switch);
		}
		tickTask.owner.time += delta;
		// Played backwards below 0: the flip is undone and stopped without changing the camera.
		if(tickTask.owner.time < 0) {
			tickTask.owner.cameraSwitcher.setScaleX(1);
			tickTask.owner.backwardAnimation = false;
			tickTask.owner.time = 0;
			tickTask.owner.timer.cancel();
			tickTask.owner.timer = null;
		}
		else if(tickTask.owner.time < 250){
			// The first half shrinks the scale from 1 to 0: time 125 gives 1 - 250/500 = 0.5.
			tickTask.owner.cameraSwitcher.setScaleX((1 - (2 * tickTask.owner.time) / tickTask.owner.duration));
		}
		else if(tickTask.owner.time <= 500) {
			// The second half grows it from 0 to 1: time 375 gives (0.75 - 0.5) * 2 = 0.5.
			tickTask.owner.cameraSwitcher.setScaleX(((tickTask.owner.time / tickTask.owner.duration) - 0.5f) * 2);
		}
		else {
			tickTask.owner.timer.cancel();
			tickTask.owner.timer = null;
			tickTask.owner.cameraSwitcher.setScaleX(1);
			tickTask.owner.backwardAnimation = false;
			tickTask.owner.time = 0;
			// The camera changes 100 ms after the flip ends.
			AndroidUtilities.runOnUIThread(tickTask.owner.cameraChanger, 100);
		}
	}
	tickTask.lastTickTime = System.currentTimeMillis();
}
}
