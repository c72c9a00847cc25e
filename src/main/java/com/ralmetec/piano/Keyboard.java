/*
 * Draws one piano key as an ImageView and tracks its press with a small state machine.
 * pressKeyboard only records a press; each updatePressedState call advances the state, may swap
 * the background drawable and may stamp the press time. A new press shows the pressed drawable and
 * returns true once, and a later update restores the normal drawable. The background is set
 * directly, or posted to the view's thread when the caller runs on another thread.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class Keyboard extends ImageView {

	private static final int STATUS_NORMAL = 1;
	private static final int STATUS_PRESSED = 2;
	private static final int STATUS_PRESSING = 3;
	private static final int STATUS_PRESSED_PRESSING = 4;
	/**
	 * Moves from NORMAL to PRESSING to PRESSED and back to NORMAL across one pressKeyboard and two
	 * updates; a press while PRESSED becomes PRESSED_PRESSING, and the next update returns it to
	 * PRESSED without redrawing or returning true.
	 */
	private int mStatus = STATUS_NORMAL;

	private int mLeftEdgePos;

	private int mNoteIndex;

	private boolean mIsWhiteKeyboard;

    private long mLastPressedTime;

	/*
	 * Constructor
	 */
	public Keyboard(Context context) {
		super(context);
	}

	/*
	 * Constructor
	 */
	public Keyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * Constructor
	 */
	public Keyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/*
	 * Initialize
	 * isWhiteKeyboard - is white keyboard?
	 */
	public void init(boolean isWhiteKeyboard) {
		mIsWhiteKeyboard = isWhiteKeyboard;
		mStatus = STATUS_NORMAL;
        mLastPressedTime = 0;
		if (isWhiteKeyboard) {
			setBackgroundResource(R.drawable.white_keyboard);
		} else {
			setBackgroundResource(R.drawable.black_keyboard);
		}
	}

    public long getLastPressedTime() {
        return mLastPressedTime;
    }

	/*
	 * Press keyboard
	 */
	public void pressKeyboard() {
		switch (mStatus) {
		case STATUS_NORMAL:
			mStatus = STATUS_PRESSING;
			break;
		case STATUS_PRESSED:
			mStatus = STATUS_PRESSED_PRESSING;
			break;
		case STATUS_PRESSED_PRESSING:
		case STATUS_PRESSING:
		default:
			break;
		}
	}

	/*
	 * Update keyboard pressed state
	 */
	public boolean updatePressedState(boolean isInThreadMode) {
		boolean needPlaySound = false;

		int resourceId = -1;
		switch (mStatus) {
		case STATUS_NORMAL:
			return needPlaySound;
		case STATUS_PRESSED:
			if (mIsWhiteKeyboard) {
				resourceId = R.drawable.white_keyboard;
			} else {
				resourceId = R.drawable.black_keyboard;
			}
			mStatus = STATUS_NORMAL;
			break;
		case STATUS_PRESSING:
			if (mIsWhiteKeyboard) {
				resourceId = R.drawable.white_keyboard_p;
			} else {
				resourceId = R.drawable.black_keyboard_p2;
			}
			mStatus = STATUS_PRESSED;

			needPlaySound = true;
			playSound();
			break;
		case STATUS_PRESSED_PRESSING:
			mStatus = STATUS_PRESSED;
			return needPlaySound;
		default:
			return needPlaySound;
		}
		
		if (!isInThreadMode) {
			if (resourceId != -1) {
				setBackgroundResource(resourceId);
			}
		} else {
			// setBackgroundResource touches the view, so off the UI thread the call is posted to
			// run on the view's thread.
			updateBackgroundResourceForground(resourceId);
		}

		return needPlaySound;
	}

	/*
	 * Update resource in foreground
	 */
	private void updateBackgroundResourceForground(final int resourceId) {
		post(new Runnable(){
			public void run() {
				setBackgroundResource(resourceId);
			}
		});
	}

	/*
	 * Record the time of the last press
	 */
	private void playSound() {
		// Wall-clock milliseconds, read back through getLastPressedTime; init resets it to 0.
		mLastPressedTime = System.currentTimeMillis();
	}

	/*
	 * Set note index
	 */
	public void setNoteIndex(int index) {
		mNoteIndex = index;
	}

	/*
	 * Get note index
	 */
	public int getNoteIndex() {
		return mNoteIndex;
	}

	/*
	 * Set left edge position in drawable view
	 */
	public void setLeftEdge(int leftEdge) {
		mLeftEdgePos = leftEdge;
	}

	/*
	 * Get left edge position in drawable view
	 */
	public int getLeftEdge() {
		return mLeftEdgePos;
	}
}
