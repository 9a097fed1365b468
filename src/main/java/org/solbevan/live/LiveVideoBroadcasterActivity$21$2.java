package org.solbevan.live;

import java.util.TimerTask;

import org.solbevan.messenger.AndroidUtilities;

class LiveVideoBroadcasterActivity$21$2 extends TimerTask {
final LiveVideoBroadcasterActivity$21 owner;
	long lastTickTime = 0;
	LiveVideoBroadcasterActivity$21$2(LiveVideoBroadcasterActivity$21 o){
	super();owner=o;}
@Override
	public void run() {
	AndroidUtilities.runOnUIThread(new LiveVideoBroadcasterActivity$21$2$1(this));
	}
}
