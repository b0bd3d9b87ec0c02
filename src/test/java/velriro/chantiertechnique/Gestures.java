package velriro.chantiertechnique;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A finger on a view, as a user's touches reach it. */
final class Gestures {
    private Gestures() {
    }

    static void tap(View view) {
        // Taps the centre, so the view must already have a size; an unlaid view is hit at 0,0.
        tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    static void tapAt(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Drags from the left edge to the right by the given distance. */
    static void swipeRight(View view, float distance) {
        // Stays 2 px inside the left and bottom edges so every event falls within the view.
        float y = view.getHeight() - 2;
        touch(view, MotionEvent.ACTION_DOWN, 2, y);
        touch(view, MotionEvent.ACTION_MOVE, 2 + distance, y);
        touch(view, MotionEvent.ACTION_UP, 2 + distance, y);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch, so no view may keep it.
        event.recycle();
        // Runs the click handlers the view posted before the gesture returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
