/*
 * A TextView that stores the coordinates of each touch-down, so a later long click can be turned
 * into a character offset. On SDK levels up to HONEYCOMB_MR2, the stored point is clamped to the
 * content area, shifted by the scroll, and passed to the Layout to find the line and then the
 * offset.
 */
package com.lorsalix.cfchat;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/*
 * TextView that remembers the last touch-down position so that a
 * long click can be mapped to a character offset.
 */

public class ChatTextView extends TextView {

	/**
	 * View-relative coordinates of the latest ACTION_DOWN, overwritten by each new press.
	 */
	protected float LastDownPositionX;
	protected float LastDownPositionY;

	public ChatTextView(Context context) {
		super(context);
	}

	public ChatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();

		// Only the first finger's down is recorded, because ACTION_POINTER_DOWN is a different
		// masked action.
		if (action == MotionEvent.ACTION_DOWN) {
			LastDownPositionX = event.getX();
			LastDownPositionY = event.getY();
		}

		// Every event still reaches TextView, so click and long-click detection keep working.
		return super.onTouchEvent(event);
	}

	public float GetLastDownPositionX() {
		return LastDownPositionX;
	}

	public float GetLastDownPositionY() {
		return LastDownPositionY;
	}

	public int GetOffsetForLastDownPosition() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			return 0;
		} else {
			return GetOffsetForPositionOlderSdk();
		}
	}

	public int GetOffsetForPositionOlderSdk() {
		// The layout is null until the view has been laid out.
		if (getLayout() == null)
			return -1;
		final int line = GetLineAtCoordinateOlderSDK(LastDownPositionY);
		final int offset = GetOffsetAtCoordinateOlderSDK(line, LastDownPositionX);
		return offset;
	}

	public int GetLineAtCoordinateOlderSDK(float y) {
		// With top padding 10, bottom padding 10 and height 100, y=5 clamps to 0 and y=200 clamps
		// to 79, before the scroll is added.
		y = Math.max(0, y - getTotalPaddingTop());
		y = Math.min(getHeight() - getTotalPaddingBottom() - 1, y);
		y += getScrollY();
		return getLayout().getLineForVertical((int) y);
	}

	protected int GetOffsetAtCoordinateOlderSDK(int line, float x) {
		x = ConvertToLocalHorizontalCoordinateOlderSDK(x);
		return getLayout().getOffsetForHorizontal(line, x);
	}

	protected float ConvertToLocalHorizontalCoordinateOlderSDK(
			float x) {
		// The same clamping is applied horizontally: left padding is removed, the value is capped
		// at the last pixel inside the right padding, and scroll is added.
		x = Math.max(0, x - getTotalPaddingLeft());
		x = Math.min(getWidth() - getTotalPaddingRight() - 1, x);
		x += getScrollX();
		return x;
	}
}
