package com.lorsalix.cfchat;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that records where the last touch went down, so that a long press can be mapped to a
 * character offset.
 */
public class ChatEditText extends EditText {

    protected float LastDownPositionX;
    protected float LastDownPositionY;

    public ChatEditText(Context context_) {
        super(context_);
    }

    public ChatEditText(Context context_, AttributeSet attrs_) {
        super(context_, attrs_);
    	}

    @Override
    public boolean onTouchEvent(MotionEvent event_)
    {
        int iAction = event_.getActionMasked();

        // Save the position of this very event in case we have a long press coming.
        // This must be done by hand as it is not saved for us by the edit text class.
        if(iAction == MotionEvent.ACTION_DOWN) {
            LastDownPositionX = event_.getX();
            LastDownPositionY = event_.getY();
        }
        return super.onTouchEvent(event_);
    }


    // Public access to protected fields.
    public float GetLastDownPositionX() { return LastDownPositionX;}
    public float GetLastDownPositionY() { return LastDownPositionY;}


    /**
     * This function determines the offset in the editbox of the character under the last mouse down position provided.
     * The current implementation will only function on devices running API 13 or lower; newer devices always get 0.
     * @return
     * The index into the couples editbox string corresponding to the character below the last mouse down position
     * provided. Will return -1 in the case of an invalid parse.
     */
    public int GetOffsetForLastDownPosition() {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            return 0;
        } else {
            return GetOffsetForPositionOlderSdk();
        }
    }


    /**
     * Maps the last down position to a line and then to a character offset within that line.
     * @return
     * Same thing as GetOffsetForLastDownPosition.
     */
    public int GetOffsetForPositionOlderSdk() {
        // Returns -1 until the text has been laid out.
        if (getLayout() == null) return -1;
        final int line = GetLineAtCoordinateOlderSDK(LastDownPositionY);
        final int offset = GetOffsetAtCoordinateOlderSDK(line, LastDownPositionX);
        return offset;
    }


    // Line of the layout under the given vertical view coordinate.
    public int GetLineAtCoordinateOlderSDK(float y_) {
        // Clamped to the content area, then shifted by the scroll so the value is a layout
        // coordinate. With top padding 10 and a touch at y 5, the layout sees 0 plus scrollY,
        // which selects the first visible line.
        y_ -= getTotalPaddingTop();
        // Clamp the position to inside of the view.
        y_ = Math.max(0.0f, y_);
        // The - 1 keeps the point on the last pixel row inside the content area.
        y_ = Math.min(getHeight() - getTotalPaddingBottom() - 1, y_);
        y_ += getScrollY();
        return getLayout().getLineForVertical((int) y_);
    }

    // Character offset on the given line under the given horizontal view coordinate.
    protected int GetOffsetAtCoordinateOlderSDK(int line_, float x_) {
        x_ = ConvertToLocalHorizontalCoordinateOlderSDK(x_);
        return getLayout().getOffsetForHorizontal(line_, x_);
    }

    // Converts a horizontal view coordinate into layout coordinates.
    protected float ConvertToLocalHorizontalCoordinateOlderSDK(float x_) {
        // Same clamping as for lines: a touch in the left padding maps to the first column, and
        // one past the right edge maps to the last.
        x_ -= getTotalPaddingLeft();
        // Clamp the position to inside of the view.
        x_ = Math.max(0.0f, x_);
        x_ = Math.min(getWidth() - getTotalPaddingRight() - 1, x_);
        x_ += getScrollX();
        return x_;
    }

}
