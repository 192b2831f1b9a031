/*
 * Turns raw touch events on a view into swipe, tap and double-tap callbacks. onTouch feeds every
 * event to a GestureDetector, whose inner listener works out the gesture and calls one of the
 * empty public hooks. A subclass overrides those hooks to act on the gestures.
 */
package com.elvotor.moonrunapp.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context c) {
        gestureDetector = new GestureDetector(c, new GestureListener());
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture at its first event; otherwise the view gets no
            // later events, and no fling or tap is detected.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleClickEvent();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // This also fires on the first tap of a double tap, so onClickEvent runs before
            // onDoubleClickEvent.
            onClickEvent();
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;

            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // The larger axis decides the direction, so a diagonal fling is reported only
                // once: diffX -150 and diffY 40 at velocityX -800 gives onSwipeLeft.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Both limits must be passed: more than 100 pixels of travel and more than 100
                    // pixels per second along that axis.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        result = true;
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        result = true;
                        if (diffY > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                    }
                }
            } catch (Exception exception) {
                // Any exception leaves result false, so the fling is reported as not handled.
                exception.printStackTrace();
            }

            return result;
        }
    }

    public void onSwipeRight() {

    }

    public void onSwipeLeft() {

    }

    public void onSwipeTop() {

    }

    public void onSwipeBottom() {

    }

    public void onDoubleClickEvent() {

    }

    public void onClickEvent() {

    }
}
