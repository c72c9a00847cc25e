/*
 * Draws a piano keyboard as a row of white keys with a layer of black keys over their top half,
 * and turns touches into pressed notes. initKeyboard must run before any touch: it sizes the keys,
 * creates the key views and gives each view its note. updateFirstKeyboardNote later shifts those
 * notes. Each touch event is matched against the keys to update a list of held keys. When that
 * list changes, a new thread presses the held keys, gathers the keys that report pressed, plays
 * their sounds and tells the listener. getKeyboardPositionIndex and the visible-range getters
 * report where a given note is drawn.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class KeyboardLayout extends FrameLayout {
	/**
	 * Lifecycle of a PressedKeyboard across touch events: it is added as NEW and stays PRESSED
	 * while a pointer is on it. At the start of each event it is marked OLD, and it is removed if
	 * no pointer claims it again.
	 */
	private static final int KEY_STATUS_NEW = 1;
	private static final int KEY_STATUS_PRESSED = 2;
	private static final int KEY_STATUS_OLD = 3;

	public static final int NOTE_WHITE_WITH_BLACK = 1;
	public static final int NOTE_BLACK = 2;
	public static final int NOTE_WHITE_NO_BLACK = 3;
	
	/**
	 * Kind of each note within an octave, indexed by the note's distance from MusicalNote.NOTE_0A
	 * modulo COUNT_OCTAVE_KEY. NOTE_WHITE_WITH_BLACK marks a white key whose lower neighbour (note
	 * - 1) is black, so relocateBlackKeyboard places that black key on this white key's left
	 * boundary. NOTE_WHITE_NO_BLACK marks a white key with a white key below it.
	 */
	public static final int[] NOTE_KEYBOARD_INDEX = {NOTE_WHITE_WITH_BLACK, 
		NOTE_BLACK, NOTE_WHITE_WITH_BLACK, NOTE_WHITE_NO_BLACK, NOTE_BLACK, NOTE_WHITE_WITH_BLACK,
		NOTE_BLACK, NOTE_WHITE_WITH_BLACK, NOTE_WHITE_NO_BLACK, NOTE_BLACK, NOTE_WHITE_WITH_BLACK,
		NOTE_BLACK
	};
	
	public static final int NUM_WHITE_KEYBOARD_OCTAVE = 7;
	public static final int NUM_BLACK_KEYBOARD_OCTAVE = 5;
	
	/**
	 * One ratio serves two purposes: a black key is half a white key wide, and the black layer
	 * takes half the keyboard's height, both in init and in onSizeChanged.
	 */
	private static final float BLACK_KEYBOARD_RATIO = 0.5f;
	
	/**
	 * Returned by getKeyboardPositionIndex for a note outside the visible range.
	 */
	public static final int NOTE_INVISIBLE_POSX = -1000;
	
	private LinearLayout mWhiteKeyboardLayout;
	private RelativeLayout mBlackKeyboardLayout;
	
	/**
	 * Both stay -1 until initKeyboard runs; the black count is derived from the white count.
	 */
	private int mNumOfWhiteKeyboard = -1;
	private int mNumOfBlackKeyboard = -1;
	
	// Size of White Keyboard
	private int mWhiteKeyboardWidth = LayoutParams.WRAP_CONTENT;
	
	// Size of Black Keyboard
	private int mBlackKeyboardWidth = LayoutParams.WRAP_CONTENT;
	/**
	 * The offset that centres a black key on the boundary between two white keys.
	 */
	private int mHalfBlackKeyboardWidth = LayoutParams.WRAP_CONTENT;
	
	/**
	 * Keys under the pointers of the latest touch event, kept across events on the UI thread.
	 */
	private ArrayList<PressedKeyboard> mPressingKeyList;
	/**
	 * Scratch list that updateKeyboardStatus rebuilds with the notes of the keys that report
	 * pressed.
	 */
	private ArrayList<Integer> mPressingKeyboards;
	
	// First Key Note of the first White Keyboard
	private int mFirstWhiteKeyboardNote = MusicalNote.NOTE_4C;
	
	// Range of Pressed Keyboards
	private int mBlackKeyboardHeight = LayoutParams.WRAP_CONTENT;
	
	private int mKeyboardHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
	
	private PressedNoteListener mPressedNoteListener;
	
	private NoteSoundPoolPlayer mNoteSoundPoolPlayer;
	
	/**
	 * Lowest and highest notes drawn, including a half-visible black key at either end.
	 * relocateBlackKeyboard sets them and getKeyboardPositionIndex uses them.
	 */
	private int mLastVisibleKeyNote;
	private int mFirstVisibleKeyNote;
	
	public KeyboardLayout(Context context) {
		super(context);
		
		init();
	}
	
	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public KeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	/**
	 * Builds two stacked layers. The white keys fill the frame. On top, a vertical LinearLayout
	 * gives its upper half (weight 0.5) to the black keys and its lower half to an empty View, so
	 * black keys cover only the top half. The overlay is added second, so it draws above the white
	 * keys.
	 */
	private void init() {
		mPressingKeyList = new ArrayList<PressedKeyboard>();
		mPressingKeyboards = new ArrayList<Integer>();
		mNoteSoundPoolPlayer = NoteSoundPoolPlayer.getNoteSoundPoolPlayer();
		
		mWhiteKeyboardLayout = new LinearLayout(getContext());
		mBlackKeyboardLayout = new RelativeLayout(getContext());
		
		LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(mWhiteKeyboardLayout, lp);
		
		LinearLayout ll = new LinearLayout(getContext());
		LayoutParams lp1 = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(ll, lp1);
		
		ll.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				0, BLACK_KEYBOARD_RATIO);
		ll.addView(mBlackKeyboardLayout, l);
		
		View v = new View(getContext());
		LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
				0, BLACK_KEYBOARD_RATIO);
		ll.addView(v, l2);
	}
	
	public void releaseResource() {
	}
	
	public int getWhiteKeyboardWidth(){
		return mWhiteKeyboardWidth;
	}
	
	public int getBlackKeyboardWidth() {
		return mBlackKeyboardWidth;
	}
	
	/**
	 * Must run before touches or updateFirstKeyboardNote, since both read the key views it
	 * creates. All widths derive from the white width: for example, 80 px white gives a 40 px
	 * black key and a half width of 20 px.
	 */
	public void initKeyboard(int numWhiteKeyboard, int whiteKeyboardWith) {
		mNumOfWhiteKeyboard = numWhiteKeyboard;
		mWhiteKeyboardWidth = whiteKeyboardWith;
		mBlackKeyboardWidth = (int)(mWhiteKeyboardWidth * KeyboardLayout.BLACK_KEYBOARD_RATIO);
		mHalfBlackKeyboardWidth = (int)(mBlackKeyboardWidth * 0.5f);
		
		initNumOfKeyboards();
		initWhiteKeyboard(getContext());
		initBlackKeyboard(getContext());
		relocateBlackKeyboard();
	}
	
	/**
	 * Allocates five black keys per full group of seven white keys, plus an extra number set by
	 * the remainder. For example, 10 white keys give 5 + 3 = 8. relocateBlackKeyboard hides any
	 * key that the start note leaves unused.
	 */
	private void initNumOfKeyboards() {
		mNumOfBlackKeyboard = (mNumOfWhiteKeyboard / KeyboardLayout.NUM_WHITE_KEYBOARD_OCTAVE)
				* KeyboardLayout.NUM_BLACK_KEYBOARD_OCTAVE;
		int remainWhite = mNumOfWhiteKeyboard % KeyboardLayout.NUM_WHITE_KEYBOARD_OCTAVE;
		switch (remainWhite) {
		case 0:
			++mNumOfBlackKeyboard;
			break;
		case 1:
			mNumOfBlackKeyboard += 2;
			break;
		case 2:
			mNumOfBlackKeyboard += 3;
			break;
		case 3:
			mNumOfBlackKeyboard += 3;
			break;
		case 4:
			mNumOfBlackKeyboard += 4;
			break;
		case 5:
			mNumOfBlackKeyboard += 5;
			break;
		case 6:
			mNumOfBlackKeyboard += 5;
			break;
		}
	}
	
	private void initWhiteKeyboard(Context context) {
		for(int index = 0; index < mNumOfWhiteKeyboard; index++) {
			Keyboard keyboard = new Keyboard(context);
			keyboard.init(true);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mWhiteKeyboardWidth,
					ViewGroup.LayoutParams.MATCH_PARENT);
			keyboard.setLayoutParams(lp);
			
			mWhiteKeyboardLayout.addView(keyboard);
		}
	}
	
	private void initBlackKeyboard(Context context) {
		// Dividing the screen height by the 0.5 ratio doubles it, so a black key is never shorter
		// than its layer; the visible part ends at the layer's bottom edge.
		int blackKeyboardHeight = (int) (Utils.getScreenHeight(context) / BLACK_KEYBOARD_RATIO);
		for(int index = 0; index < mNumOfBlackKeyboard; index++) {
			Keyboard keyboard = new Keyboard(context);
			keyboard.init(false);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mBlackKeyboardWidth,
					blackKeyboardHeight);
			keyboard.setLayoutParams(lp);
			
			mBlackKeyboardLayout.addView(keyboard);
		}
	}
	
	/**
	 * Walks the notes upward from mFirstWhiteKeyboardNote and gives each white key view its note
	 * in order. When a white key has a black lower neighbour, the next black key view is placed on
	 * that white key's left boundary with note - 1. Black views are therefore filled in ascending
	 * position, which the hit tests rely on.
	 */
	private void relocateBlackKeyboard() {
		// Set Black Note's Visibility & Position
		// Accumulate White Key Note Index
		// If Set Note Index for White Keys, stop and change the index checking
		
		int whiteNoteIndex = 0;
		int blackNoteIndex = 0;
		int maxWhiteNoteIndex = mNumOfWhiteKeyboard;
		int noteIndex = mFirstWhiteKeyboardNote;
		mFirstVisibleKeyNote = mFirstWhiteKeyboardNote;
		mLastVisibleKeyNote = mFirstVisibleKeyNote + mNumOfWhiteKeyboard;
		// whiteNoteIndex runs up to mNumOfWhiteKeyboard inclusive. The last pass can only place a
		// black key half off the right edge, and then it breaks at the white check.
		while(whiteNoteIndex <= maxWhiteNoteIndex) {
			// 21 is the lowest note, 108 the highest
			int index = ((noteIndex - MusicalNote.NOTE_0A) % MusicalNote.COUNT_OCTAVE_KEY);
			
			// Relocate Black Key
			if((NOTE_KEYBOARD_INDEX[index] == KeyboardLayout.NOTE_WHITE_WITH_BLACK)
					&& noteIndex != MusicalNote.NOTE_0A
					&& noteIndex < MusicalNote.NOTE_8C) {
				Keyboard k = (Keyboard)mBlackKeyboardLayout.getChildAt(blackNoteIndex);
				k.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)k.getLayoutParams();
				// Example: with white width 80 and half black 20, whiteNoteIndex 2 gives margin
				// 140, so the 40 px key spans 140 to 180 around the boundary at 160. At
				// whiteNoteIndex 0 the margin is -20, so the key is half cut off at the left.
				int leftMargin = (mWhiteKeyboardWidth * whiteNoteIndex) - mHalfBlackKeyboardWidth;
				lp.leftMargin = leftMargin;
				blackNoteIndex++;
				
				// The left edge is also stored on the key, for the hit tests in
				// getPressKeyboardIndex and pressKeyboard.
				k.setLeftEdge(leftMargin);
				k.setNoteIndex(noteIndex - 1);
				k.requestLayout();
				
				// A black key left of the first white key extends the visible range below
				// mFirstWhiteKeyboardNote.
				if(noteIndex - 1 < mFirstVisibleKeyNote) {
					mFirstVisibleKeyNote = noteIndex - 1;
				}
				else if(noteIndex - 1 > mLastVisibleKeyNote) {
					mLastVisibleKeyNote = noteIndex - 1;
				}
			}
			
			// Check White Key
			if(NOTE_KEYBOARD_INDEX[index] != KeyboardLayout.NOTE_BLACK) {
				if(whiteNoteIndex == maxWhiteNoteIndex) {
					break;
				}
				
				if(whiteNoteIndex < mNumOfWhiteKeyboard) {
					Keyboard k = (Keyboard)mWhiteKeyboardLayout.getChildAt(whiteNoteIndex);
					k.setNoteIndex(noteIndex);
				}
				whiteNoteIndex++;
				
				if(noteIndex > mLastVisibleKeyNote) {
					mLastVisibleKeyNote = noteIndex;
				}
			}
			
			++index;
			index %= MusicalNote.COUNT_OCTAVE_KEY;
			++noteIndex;
		}
		
		// Black views not reached in this pass are hidden. GONE also ends the hit-test loops, so
		// hidden keys must come after every visible one.
		for(int index = blackNoteIndex; index < mBlackKeyboardLayout.getChildCount(); index++) {
			Keyboard k = (Keyboard)mBlackKeyboardLayout.getChildAt(index);
			k.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on the thread started from performTouchEventInBackground. It is synchronized, so
	 * overlapping threads rebuild mPressingKeyboards one at a time. The list is emptied and
	 * refilled with the note of every white key and visible black key whose
	 * updatePressedState(true) returns true. Each note is then played and passed to the listener.
	 */
	private synchronized void updateKeyboardStatus(boolean isInThreadMode) {
		int pressingKeyboard = mPressingKeyboards.size();
		// Removes from the end, so no remaining element shifts while the list is cleared.
		for(int index = pressingKeyboard; index > 0; index--) {
			mPressingKeyboards.remove(index - 1);
		}
		
		// Calculate the new list.
		for(int index = 0; index < mNumOfWhiteKeyboard; index++) {
			Keyboard k = (Keyboard)mWhiteKeyboardLayout.getChildAt(index);
			if(k.updatePressedState(true)) {
				mPressingKeyboards.add(k.getNoteIndex());
			}
		}
		
		for(int index = 0; index < mNumOfBlackKeyboard; index++) {
			Keyboard k = (Keyboard)mBlackKeyboardLayout.getChildAt(index);
			if(k.getVisibility() == View.VISIBLE 
					&& k.updatePressedState(true)) {
				mPressingKeyboards.add(k.getNoteIndex());
			}
		}
		
		pressingKeyboard = mPressingKeyboards.size();
		for(int index = 0; index < pressingKeyboard; index++) {
			mNoteSoundPoolPlayer.playSound(mPressingKeyboards.get(index));
			if(mPressedNoteListener != null) {
				mPressedNoteListener.OnPressedNoteListener(mPressingKeyboards.get(index));
			}
		}
	}
	
	/**
	 * Black keys are tested first because they overlap white keys. Until onSizeChanged sets the
	 * black height, only white keys are hit. Key edges are exclusive, so a touch exactly on a
	 * black key's edge falls to the white key. A touch beyond either end is clamped to the white
	 * key at that end.
	 */
	private PressedKeyboard getPressKeyboardIndex(int posX, int posY) {
		boolean isBlackNote = false;
		Keyboard k = null;
		if(posY < mBlackKeyboardHeight) {
			int childKeyboard = mBlackKeyboardLayout.getChildCount();
			for(int index = 0; index < childKeyboard; index++) {
				Keyboard tempK = (Keyboard)mBlackKeyboardLayout.getChildAt(index);
				int tempKeyLeftEdge = tempK.getLeftEdge();
				// Black keys are ordered by position, so reaching a hidden key, or one that starts
				// right of the touch, ends the search.
				if(tempK.getVisibility() == View.GONE) {
					break;
				}
				else if(posX < tempKeyLeftEdge) {
					break;
				}
				else if(tempKeyLeftEdge < posX && tempKeyLeftEdge + mBlackKeyboardWidth > posX) {
					k = tempK;
					isBlackNote = true;
					break;
				}
			}	
		}
		if(k == null){
			// Example: with white width 80, posX 250 gives key 3. posX -10 truncates to 0, and -90
			// gives -1, which is clamped to 0.
			int whiteNoteIndex = posX / mWhiteKeyboardWidth;
			if(whiteNoteIndex >= mNumOfWhiteKeyboard) {
				whiteNoteIndex = mNumOfWhiteKeyboard - 1;
			}
			else if(whiteNoteIndex < 0) {
				whiteNoteIndex = 0;
			}
			k = (Keyboard)mWhiteKeyboardLayout.getChildAt(whiteNoteIndex);
		}
		return new PressedKeyboard(isBlackNote, k.getNoteIndex());
	}
	
	/**
	 * Takes posY in the parent's coordinates and subtracts getTop() to make it local. Unlike
	 * getPressKeyboardIndex, it does not clamp the white index, so posX must fall within the white
	 * keys.
	 */
	private void pressKeyboard(int posX, int posY) {
		Keyboard k = null;
		posY -= getTop();
		if(posY < mBlackKeyboardHeight) {
			int childKeyboard = mBlackKeyboardLayout.getChildCount();
			for(int index = 0; index < childKeyboard; index++) {
				Keyboard tempK = (Keyboard)mBlackKeyboardLayout.getChildAt(index);
				int tempKeyLeftEdge = tempK.getLeftEdge();
				if(tempK.getVisibility() == View.GONE) {
					break;
				}
				else if(posX < tempKeyLeftEdge) {
					break;
				}
				else if(tempKeyLeftEdge < posX && tempKeyLeftEdge + mBlackKeyboardWidth > posX) {
					k = tempK;
					break;
				}
			}
		}
		if(k == null) {
			int whiteNoteIndex = posX / mWhiteKeyboardWidth;
			k = (Keyboard)mWhiteKeyboardLayout.getChildAt(whiteNoteIndex);
		}
		k.pressKeyboard();
	}
	
	/**
	 * Finds the key by note among the chosen layer's views, including hidden black views, and
	 * presses the first match. A note with no view is ignored.
	 */
	private void pressKeyboard(int keyboardIndex, boolean isBlack) {
		Keyboard k = null;
		if(isBlack) {
			int childKeyboard = mBlackKeyboardLayout.getChildCount();
			for(int index = 0; index < childKeyboard; index++) {
				Keyboard tempK = (Keyboard)mBlackKeyboardLayout.getChildAt(index);
				if(tempK.getNoteIndex() == keyboardIndex) {
					k = tempK;
					break;
				}
			}
		}
		else {
			int childKeyboard = mWhiteKeyboardLayout.getChildCount();
			for(int index = 0; index < childKeyboard; index++) {
				Keyboard tempK = (Keyboard)mWhiteKeyboardLayout.getChildAt(index);
				if(tempK.getNoteIndex() == keyboardIndex) {
					k = tempK;
					break;
				}
			}
		}
		if(k != null) { 
			k.pressKeyboard();
		}
	}
	
	/**
	 * The incoming index is converted with MusicalNote.getWhiteKeyboardIndex. The key views and
	 * counts from initKeyboard are reused; only notes and black-key positions change.
	 */
	public void updateFirstKeyboardNote(int keyboardIndex) {
		mFirstWhiteKeyboardNote = MusicalNote.getWhiteKeyboardIndex(keyboardIndex);
		relocateBlackKeyboard();
	}
	
	public void setOnPressedNoteListener(PressedNoteListener pressedNoteListener) {
		mPressedNoteListener = pressedNoteListener;
	}
	
	/**
	 * Returns the key's left x offset, matching the positions relocateBlackKeyboard sets. It
	 * counts white keys from mFirstWhiteKeyboardNote up to keyIndex. A white key sits at that
	 * count times the white width, and a black key sits on the left boundary of the next white
	 * key. Example with white width 80, half black 20 and a first note whose table entry is
	 * NOTE_WHITE_NO_BLACK: the next note (black) ends with count 0, raised to 1, giving 80 - 20 =
	 * 60. The note after that (white) gives count 1, so 80.
	 */
	public int getKeyboardPositionIndex(int keyIndex, boolean isBlackkey) {
		if(keyIndex < mFirstVisibleKeyNote || keyIndex > mLastVisibleKeyNote) {
			return KeyboardLayout.NOTE_INVISIBLE_POSX;
		}
		else if(keyIndex == mFirstWhiteKeyboardNote - 1 && isBlackkey) {
			return -mHalfBlackKeyboardWidth;
		}
		else if(keyIndex == mFirstWhiteKeyboardNote) {
			return 0;
		}
		else {
			int index = ((mFirstWhiteKeyboardNote - MusicalNote.NOTE_0A) % MusicalNote.COUNT_OCTAVE_KEY);
			// Starts at -1, so the first white note counted gets position 0.
			int startPosition = -1;
			for(int key = mFirstWhiteKeyboardNote; key <= MusicalNote.NOTE_8C; key++) {
				if(NOTE_KEYBOARD_INDEX[index] != NOTE_BLACK) {
					++startPosition;
				}
				
				if(key == keyIndex) {
					break;
				}
				
				++index;
				index %= MusicalNote.COUNT_OCTAVE_KEY;
			}
			
			if(isBlackkey) {
				++startPosition;
				return (startPosition * mWhiteKeyboardWidth) - mHalfBlackKeyboardWidth;
			}
			else {
				return (startPosition) * mWhiteKeyboardWidth;
			}
		}
	}
	
	public int getFirstVisibleKeyIndex () {
		return mFirstVisibleKeyNote;
	}
	
	public int getLastVisibileKeyIndex() {
		return mLastVisibleKeyNote;
	}

	public interface PressedNoteListener {
		public void OnPressedNoteListener(int noteIndex);
	}
	
	/**
	 * One touched key, holding its layer, its note and a KEY_STATUS value, as matched in
	 * performTouchEventInBackground.
	 */
	class PressedKeyboard{
		private PressedKeyboard(boolean isBlack, int keyIndex){
			this.mIsBlack = isBlack;
			this.mKeyIndex = keyIndex;
			this.mStatus = KEY_STATUS_NEW;
		}
		
		private void setStatus(int status) {
			mStatus = status;
		}
		
		private int getStatus() {
			return mStatus;
		}
		
		private int getKeyIndex() {
			return this.mKeyIndex;
		}
		
		boolean mIsBlack;
		int mKeyIndex;
		int mStatus;
	}
	
	/**
	 * Plays a note on a new thread for each call, apart from the touch tracking.
	 */
	public void playSound(final int noteIndex) {
		new Thread (new Runnable() {
			public void run() {
				mNoteSoundPoolPlayer.playSound(noteIndex);
			}
		}).start();
	}
	
	/**
	 * Runs on the UI thread; only key pressing and sound move to a new thread. Until sounds have
	 * loaded, each event just shows a toast. Otherwise every tracked key is marked OLD, and each
	 * pointer's key is marked PRESSED or added as NEW. Then OLD entries are dropped and NEW ones
	 * become PRESSED. A snapshot goes to the thread only when an entry was added or dropped.
	 */
	private void performTouchEventInBackground(MotionEvent event) {
		if(mNoteSoundPoolPlayer == null
				|| mNoteSoundPoolPlayer.isSucceedLoadSound() == false
				|| mPressingKeyList == null) {
			Toast.makeText(getContext(), "Please Wait", Toast.LENGTH_SHORT).show();
		}
		else {
			int listSize = mPressingKeyList.size();
			if(listSize > 0) {
				for(int index = 0; index < listSize; index++) {
					mPressingKeyList.get(index).setStatus(KEY_STATUS_OLD);
				}
			}
			
			int action = event.getAction();
			boolean bUpdated = false;
			int eventCount = event.getPointerCount();
			// Pointers are gathered when more than one is down, or when a lone pointer is not
			// ending. For a lone pointer's up, cancel or outside event none are gathered, so every
			// tracked key is dropped below.
			if(eventCount > 1 || (((action & MotionEvent.ACTION_MASK)
					!= MotionEvent.ACTION_POINTER_UP)
					&& (action != MotionEvent.ACTION_OUTSIDE)
					&& (action != MotionEvent.ACTION_CANCEL)
					&& (action != MotionEvent.ACTION_UP))) {
				boolean isExist = false;
				for(int index = 0; index < eventCount; index++) {
					PressedKeyboard pressedKeyboard = getPressKeyboardIndex((int)event.getX(index), (int)event.getY(index));
	
					
					// Update the status
					for(int inListIndex = 0; inListIndex < listSize; inListIndex++) {
						if(pressedKeyboard.getKeyIndex() == mPressingKeyList.get(inListIndex).getKeyIndex()) {
							mPressingKeyList.get(inListIndex).setStatus(KEY_STATUS_PRESSED);
							isExist = true;
							break;
						}
					}
					
					if(!isExist) {
						bUpdated = true;
						mPressingKeyList.add(pressedKeyboard);
						++listSize;
					}
					isExist = false;
				}
			}
			
			// Walks backwards so that remove(index) does not shift entries still to be visited.
			for(int index = listSize - 1; index >= 0; index--) {
				PressedKeyboard pressedKey = mPressingKeyList.get(index);
				switch (pressedKey.getStatus()) {
				case KEY_STATUS_NEW:
					bUpdated = true;
					mPressingKeyList.get(index).setStatus(KEY_STATUS_PRESSED);
					break;
				case KEY_STATUS_OLD:
					bUpdated = true;
					mPressingKeyList.remove(index);
					--listSize;
				}
			}
			
			if(bUpdated) {
				// make a param
				final int[] pressedKeyIndexList = new int[listSize];
				final boolean[] pressedKeyBoolList = new boolean[listSize];
				
				for(int index = 0; index < listSize; index++) {
					pressedKeyIndexList[index] = mPressingKeyList.get(index).getKeyIndex();
					pressedKeyBoolList[index] = mPressingKeyList.get(index).mIsBlack;
				}
				
				new Thread(new Runnable() {
					public void run() {
						int length = pressedKeyIndexList.length;
						for(int index = length - 1; index >= 0; index--) {
							KeyboardLayout.this.pressKeyboard(pressedKeyIndexList[index], pressedKeyBoolList[index]);
						}
						updateKeyboardStatus(true);
					}
				}).start();
			}
		}
	}
	
	public void reset() {
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		performTouchEventInBackground(event);
		
		// Returning true keeps this view receiving the rest of each gesture.
		return true;
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Matches the 0.5 weight given to the black layer in init, so touches in the top half are
		// tested against black keys first.
		mBlackKeyboardHeight = (int) (h * KeyboardLayout.BLACK_KEYBOARD_RATIO);
	}
}
