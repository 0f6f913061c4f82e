/*
 * Feeds each touch event to a GestureDetector. Its fling handler picks the dominant axis, checks
 * distance and speed, and calls one of four empty hooks, which subclasses override as needed.
 */
package jewish.bible.complete;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells swipes apart on a view: override the directions wanted. Taps and scrolls still reach the
 * view; only a recognised swipe is consumed.
 */
public class SwipeListener implements View.OnTouchListener {

    /**
     * Both thresholds are raw values, in pixels and in pixels per second, not dp.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector detector;

    public SwipeListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
                // The detector can pass a null first event when it did not see the gesture's down
                // event; nothing is recognised then.
                if (start == null) {
                    return false;
                }
                float dx = end.getX() - start.getX();
                float dy = end.getY() - start.getY();
                // The larger movement decides the axis: dx 150 and dy 40 is horizontal, and with a
                // speed of at least 100 it counts as a right swipe.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // A fling with dx 80 is under the distance threshold and returns false, which
                    // leaves the event unconsumed.
                    if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (dx > 0) onSwipeRight(); else onSwipeLeft();
                } else {
                    if (Math.abs(dy) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) {
                        return false;
                    }
                    if (dy > 0) onSwipeDown(); else onSwipeUp();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector's answer is returned as it is; returning true stops the view's own handling
        // of that event.
        return detector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
