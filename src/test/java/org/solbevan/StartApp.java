/*
 * Works through LaunchedApp's setup, then lets the main looper run two seconds of scheduled work
 * before capturing the screen. It collects the visible texts of the decor view, one per line, into
 * screen.txt. It then draws the same view into an ARGB_8888 bitmap saved as screen.png, with
 * native graphics at 360 by 640 dp xhdpi.
 */
package org.solbevan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

/**
 * The app's start here, Robolectric being the host: with the stand-in server of stubs/ on loopback,
 * launches LaunchActivity, lets it settle, and writes the texts on the screen and a screenshot to
 * target/start/. Run by scripts/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends LaunchedApp {

    @Test
    public void start() throws Exception {
        // Moves the looper clock on by two seconds so that delayed startup tasks run before the
        // capture.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        File dir = new File("target/start");
        // mkdirs returns false when the directory already exists; the result is not checked.
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            for (String text : texts(root)) {
                out.println(text);
            }
        }
        // The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
        // height is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
