/*
 * Moves a highlight window across a miniature keyboard and reports the window's start index. init
 * must run after the children are inflated: it looks up the mini view and the highlight by id,
 * sizes the highlight to visibleSize notes, centres the strip with padding and sets the start
 * position. Drags, step commands and reset all pass through updatePos. updatePos clamps the index
 * to 0..mMaxIndex, moves the highlight and calls the listener only when the index changes.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class KeyboardMiniContainer extends RelativeLayout {
	public static final int MOVE_LEFT_NOTE = 1;
	public static final int MOVE_RIGHT_NOTE = 2;
	public static final int MOVE_LEFT_OCTAVE = 3;
	public static final int MOVE_RIGHT_OCTAVE = 4;
	
	/**
	 * Minimum milliseconds between drag updates; up and cancel events bypass it.
	 */
	private static final int INDEX_UPDATE_THRESHOLD = 110;
	private static final int START_POS = 23;
	
	/**
	 * Current start index of the highlight, in notes; it is 0 until init.
	 */
	private int mStartPosX;
	
	private int mMaxIndex;
	
	private KeyboardMiniView mMiniView;
	private int mVisibleSize;
	private int mHalfVisibleSize;
	
	private View mHighlightView = null;
	
	private MoveListener mMoveListener;
	
	private int mLeftPadding = 0;
	private int mRightPadding = 0;
	
	private long mLastIndexUpdate = -1;

	public KeyboardMiniContainer(Context context) {
		super(context);
	}

	public KeyboardMiniContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardMiniContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void init(int visibleSize) {
		mMiniView = (KeyboardMiniView)findViewById(R.id.keyboardMiniLayout);
		
		mVisibleSize = visibleSize;
		mHalfVisibleSize = visibleSize / 2;
		
		// Largest start index that keeps the whole window on the strip; for example, 52 notes with
		// 10 visible gives 42.
		mMaxIndex = mMiniView.getAllWhiteNotes() - visibleSize;
		
		mHighlightView = findViewById(R.id.keyboardMiniHighlight);
		mHighlightView.getLayoutParams().width = mMiniView.getNotewidth() * visibleSize;
		
		int remainSize = mMiniView.getRemainSize();
		// Leftover pixels are split with the odd one on the right: for example, 7 gives 3 left and
		// 4 right.
		mLeftPadding = remainSize / 2;
		mRightPadding = (remainSize + 1) / 2;
		setPadding(mLeftPadding, 0, mRightPadding, 0);
		
		updatePos(KeyboardMiniContainer.START_POS);
	}
	
	private void updatePos (int index) {
		if(mHighlightView != null) {
			if(index < 0) {
				index = 0;
			}
			else if (index > mMaxIndex) {
				index = mMaxIndex;
			}
			
			// An unchanged index triggers no layout and no listener call, so the listener hears of
			// each change once.
			if(mStartPosX != index) {
				mStartPosX = index;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mHighlightView.getLayoutParams();
				lp.leftMargin = mStartPosX * mMiniView.getNotewidth();
				mHighlightView.requestLayout();
				
				if(mMoveListener != null) {
					mMoveListener.OnMoveListener(this, index);
				}
			}
		}
	}
	
	private void updateKeyboardIndexPos(int posX, boolean forceUpdate) {
		long currentTime = System.currentTimeMillis();
		
		if(!forceUpdate && (mLastIndexUpdate + KeyboardMiniContainer.INDEX_UPDATE_THRESHOLD > currentTime)) {
			return;
		}
		mLastIndexUpdate = currentTime;
		
		// Centres the window under the finger. Example: with left padding 5, note width 20, posX
		// 305 and visibleSize 10, (305 - 5) / 20 = 15. Subtracting 5 gives 10, a window over notes
		// 10 to 19.
		int index = (posX - mLeftPadding) / mMiniView.getNotewidth();
		index -= mHalfVisibleSize;
		
		updatePos(index);
	}
	
	/**
	 * The octave moves step by the window size. An unknown state leaves the index unchanged, so
	 * updatePos does nothing.
	 */
	public void updateKeyboardIndexPos(int state) {
		int index = mStartPosX;
		switch (state) {
		case MOVE_LEFT_NOTE:
			--index;
			break;
		case MOVE_RIGHT_NOTE:
			++index;
			break;
		case MOVE_LEFT_OCTAVE:
			index -= mVisibleSize;
			break;
		case MOVE_RIGHT_OCTAVE:
			index += mVisibleSize;
			break;
		}
		
		updatePos(index);
	}
	
	public void addNewNote(int index, boolean isBlack) {
		mMiniView.updateNoteIndicator(index, isBlack, true);
	}
	
	public void removeNote(int index, boolean isBlack) {
		mMiniView.updateNoteIndicator(index, isBlack, false);
	}

	public void reset() {
		mMiniView.reset();
		
		updatePos(KeyboardMiniContainer.START_POS);
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			updateKeyboardIndexPos((int)event.getX(), false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			updateKeyboardIndexPos((int)event.getX(), true);
			break;
		default:
			break;
		}
		return true;
	}
	
	public void setOnMoveListener(MoveListener moveListener) {
		this.mMoveListener = moveListener;
	}
	
	public interface MoveListener {
		public void OnMoveListener(KeyboardMiniContainer view, int posX);
	}
}
