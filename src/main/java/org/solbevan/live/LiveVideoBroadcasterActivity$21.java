package org.solbevan.live;

import android.view.View;
import android.widget.ImageView;

import java.util.Timer;

import org.solbevan.messenger.AndroidUtilities;

// Animates the camera switcher button with a horizontal flip and switches the camera when the flip ends.
class LiveVideoBroadcasterActivity$21 implements View.OnClickListener
    {    
final LiveVideoBroadcasterActivity activity;
final ImageView cameraSwitcher;
boolean switchToBack = false,backwardAnimation = false;
    Timer timer = null;
LiveVideoBroadcasterActivity$21(LiveVideoBroadcasterActivity a,ImageView v){activity=a;cameraSwitcher=v;}

float time = 0;
final float duration = 500; 
	Runnable cameraChanger = new LiveVideoBroadcasterActivity$21$1(this);
@Override
public void onClick(View view)
{
    if(timer != null) {
        timer.cancel();
        backwardAnimation = !backwardAnimation;
    }
	AndroidUtilities.cancelRunOnUIThread(cameraChanger);
	switchToBack = activity.isFrontCamera();
	timer = new Timer();
	timer.schedule(new LiveVideoBroadcasterActivity$21$2(this), 0,16);
}
    }
