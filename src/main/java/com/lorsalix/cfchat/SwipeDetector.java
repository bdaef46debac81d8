/*
 * Watches a view's touches: ACTION_DOWN records the start point and clears the action, and each
 * MOVE or UP compares the offset with that point. The click handler that follows reads
 * swipeDetected() and getAction().
 */
package com.lorsalix.cfchat;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the lists: it records whether the last touch was a horizontal swipe, and in
 * which direction, so that the click that follows can act on it. It consumes no event.
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum Action { LR, RL, None }

    /**
     * Pixels of horizontal travel from the down point that a swipe must exceed.
     */
    private static final float MIN_DISTANCE = 100.0f;

    private float _fDownX;
    private float _fDownY;
    private Action _action = Action.None;

    public boolean swipeDetected() { return _action != Action.None; }

    public Action getAction() { return _action; }

    @Override
    public boolean onTouch(View v_, MotionEvent event_) {
        switch (event_.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _fDownX = event_.getX();
                _fDownY = event_.getY();
                _action = Action.None;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float fDeltaX = event_.getX() - _fDownX;
                float fDeltaY = event_.getY() - _fDownY;
                // Needs more than 100 px sideways and more sideways than vertical travel: 180 to
                // 20 gives -160, so RL, while 80 to 20 gives only -60 and leaves None. Only
                // ACTION_DOWN clears a result once it is set.
                if (Math.abs(fDeltaX) > MIN_DISTANCE && Math.abs(fDeltaX) > Math.abs(fDeltaY))
                    _action = (fDeltaX > 0) ? Action.LR : Action.RL;
                break;
        }
        return false;
    }
}
