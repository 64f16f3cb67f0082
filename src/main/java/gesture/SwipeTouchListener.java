/*
 * Detects swipes on one view with a GestureDetector and reports them through four overridable
 * callbacks, which do nothing by default. onTouch feeds every event to the detector. The fling
 * handler returns true only for a long enough horizontal fling, and only that true makes onTouch
 * consume the event and send the view a synthetic cancel. Vertical flings still fire up or down
 * but return false, so their events reach the view as usual.
 */
package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on the view it is attached to into the callbacks left, right, up and down.
 * A horizontal fling is consumed: its callback runs and the view is told to drop the touch, so
 * no item click or long press follows the swipe. A vertical fling only reports up or down and
 * stays with the view, so lists still fling-scroll. Every other touch (taps, long presses,
 * scrolling) goes on to the view untouched.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    // Shortest travel, in dp, that counts as a swipe.
    private static final float SWIPE_DISTANCE_DP = 50f;

    private final GestureDetector gestureDetector;
    private final float minDistance;

    public SwipeTouchListener(Context context) {
        // Converts the dp threshold to pixels once, so a swipe covers the same physical distance
        // on every screen: 50 dp at density 2.0 gives 100 px.
        minDistance = SWIPE_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector hands no start event when it never saw the touch go down.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The axis with the larger travel decides the direction; an exact diagonal with
                // equal travel is treated as vertical.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // A horizontal fling shorter than the threshold is dropped entirely: it is
                    // neither reported nor consumed, and it does not fall through to the vertical
                    // check.
                    if (Math.abs(dx) < minDistance) {
                        return false;
                    }
                    if (dx < 0) {
                        left();
                    } else {
                        right();
                    }
                    return true;
                }
                if (Math.abs(dy) >= minDistance) {
                    if (dy < 0) {
                        up();
                    } else {
                        down();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!gestureDetector.onTouchEvent(event)) {
            return false;
        }
        // The fling ended the gesture here; the view still holds the press it began on the way
        // down (pending click or long press), so it gets a cancel in place of this up.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        v.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /** Swipe towards the left: the next item. */
    public void left() {
    }

    /** Swipe towards the right: the previous item. */
    public void right() {
    }

    /** Fling upwards. */
    public void up() {
    }

    /** Fling downwards. */
    public void down() {
    }
}
