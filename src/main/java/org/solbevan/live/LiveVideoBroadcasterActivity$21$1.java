package org.solbevan.live;

class LiveVideoBroadcasterActivity$21$1 implements Runnable {
    final LiveVideoBroadcasterActivity$21 owner;

    LiveVideoBroadcasterActivity$21$1(LiveVideoBroadcasterActivity$21 o) {
        owner = o;
    }

    @Override
    public void run() {
		owner.activity.changeCamera();
    }
}
