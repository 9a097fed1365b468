/*
 * Each click starts a fresh timer that ticks about every 16 ms; the tick tasks read and write this
 * object's time, direction and timer fields to drive the flip and the camera change.
 */
package org.solbevan.live;

import android.view.View;
import android.widget.ImageView;

import java.util.Timer;

import org.solbevan.messenger.AndroidUtilities;

// Animates the camera switcher button with a horizontal flip and switches the camera when the flip ends.
class LiveVideoBroadcasterActivityCameraSwitchListener implements View.OnClickListener
    {    
final LiveVideoBroadcasterActivity activity;
final ImageView cameraSwitcher;
boolean switchToBack = false,backwardAnimation = false;
    Timer timer = null;
LiveVideoBroadcasterActivityCameraSwitchListener(LiveVideoBroadcasterActivity a,ImageView v){activity=a;cameraSwitcher=v;}

float time = 0;
/**
 * time runs from 0 to 500 ms, with 250 as the flip's midpoint.
 */
final float duration = 500; 
	Runnable cameraChanger = new LiveVideoBroadcasterActivityCameraChanger(this);
@Override
public void onClick(View view)
{
    if(timer != null) {
        timer.cancel();
        // A click during a flip reverses its direction, so the button turns back from where it is.
        backwardAnimation = !backwardAnimation;
    }
	// Drops a camera change still waiting from an earlier finished flip.
	AndroidUtilities.cancelRunOnUIThread(cameraChanger);
	switchToBack = activity.isFrontCamera();
	timer = new Timer();
	timer.schedule(new LiveVideoBroadcasterActivityCameraSwitchTimerTask(this), 0,16);
}
    }
