/*
 * Installs one insets-animation callback on a root view. On every animation frame it passes the
 * current insets to each subscribed listener, together with the view that listener names.
 * Listeners come and go through subscribe and unsubscribe.
 */
package org.solbevan.ui.Components.inset;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;

/** Hands the window's insets, while the keyboard animates, to the screens that subscribe. */
public class WindowAnimatedInsetsProvider {

    public interface Listener {
        View getAnimatedInsetsTargetView();

        void onAnimatedInsetsChanged(View view, WindowInsetsCompat insets);
    }

    private final ArrayList<Listener> listeners = new ArrayList<>();

    public WindowAnimatedInsetsProvider(View root) {
        // CONTINUE_ON_SUBTREE lets the root's children receive the same animation callbacks as
        // well.
        ViewCompat.setWindowInsetsAnimationCallback(root, new WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
            @NonNull
            @Override
            public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets, @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
                // Iterating over a copy lets a listener subscribe or unsubscribe during dispatch
                // without a ConcurrentModificationException.
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.onAnimatedInsetsChanged(listener.getAnimatedInsetsTargetView(), insets);
                }
                // The insets are returned unchanged; nothing here consumes them.
                return insets;
            }
        });
    }

    public void subscribeToWindowInsetsAnimation(Listener listener) {
        // Duplicates are ignored, so each listener is called at most once per frame.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unsubscribeFromWindowInsetsAnimation(Listener listener) {
        listeners.remove(listener);
    }
}
