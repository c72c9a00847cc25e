/*
 * Draws a small 88-key keyboard into an off-screen bitmap, shows that bitmap in onDraw, and marks
 * notes on it with rows of indicator bars. onSizeChanged or reset builds the bitmap through
 * initBGBitmap: white background, dividers and black keys. updateNoteIndicator keeps a per-note
 * add/remove counter and repaints only that key's indicator band on the bitmap canvas. It then
 * posts an invalidate of the touched area to the UI thread through the Activity. All drawing steps
 * reuse the mRect and mPaint scratch objects, so any rectangle to keep is copied into
 * mInvalidateRect before mRect is overwritten.
 */
package com.ralmetec.piano;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class KeyboardMiniView extends View {

    public static final int KEYBOARD_NOTE_88 = 88;
    public static final int KEYBOARD_NOTE_UNKNOWN = -1;
    public static final int KEYBOARD_NOTE_NO_EXTEND = 0;
    private static final int NOTE_COUNT = 88;
    private static final float VIEW_WEIGHT = 0.6666667f;
    private static final int MAX_INDICATOR_COUNT = 3;

    private Paint mPaint;
    private Rect mRect;

    private Rect mInvalidateRect;

    private int    mKeyboardNote = KEYBOARD_NOTE_88;
    private int    mViewWidth  = 0;
    private int    mViewHeight = 0;
    private int[]  mNoteCountIndex = new int[NOTE_COUNT];
    private int    mNumOfIndicator;
    private Bitmap mMiniviewBitmap = null; //off-screen copy of the drawn keyboard
    private Canvas mMiniviewCanvas = null;  //canvas drawing into mMiniviewBitmap

    
    public KeyboardMiniView(Context context) {
        super(context);
        init();
    }

    public KeyboardMiniView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRect = new Rect();
        mInvalidateRect = new Rect();
        // The width comes from the screen, not from the layout. For a 1920 px screen:
        // (int)(1920*0.6666667)=1280, minus 20 gives 1260, so each white key is 1260/52=24 px and
        // the black half width is (int)(24*0.6*0.5)=7.
        mViewWidth = (int)(Utils.getScreenWidth(getContext()) * VIEW_WEIGHT) - 20;
        mWhiteKeyboardWidth = mViewWidth / KEYBOARD_NUM_WHITE_FOR_NOTE_88;
        mBlackKeyboardHalfWidth = (int) (mWhiteKeyboardWidth * BLACK_TO_WHITE_KEY_RATIO * 0.5f);
        mPaint = new Paint();
        int indicatorCount = MAX_INDICATOR_COUNT;
        // Tries 3 indicator slots and then 2, stopping at the first count where both half widths
        // are positive. Each slot takes 3 units and one more unit closes the row, hence count*3+1.
        // With 24/7 px keys and count 3, the black half width is 14/10=1 and the white one is
        // 22/10=2, so 3 slots fit. If count 2 also fails, the loop exits with the count at 1 and
        // the widths left from the count-2 attempt.
        for(;indicatorCount>1;indicatorCount--) {
            mBlackKeyHalfIndicatorWidth = mBlackKeyboardHalfWidth*2/(indicatorCount*3+1);
            mWhiteKeyHalfIndicatorWidth = (mWhiteKeyboardWidth-BLACK_DIVIDER_WHITE_KEYS) / (indicatorCount*3+1);
            if(mBlackKeyHalfIndicatorWidth > 0 && mWhiteKeyHalfIndicatorWidth > 0) {
                break;
            }
        }
        mNumOfIndicator = indicatorCount;
    }

    public int getNotewidth(){
        return mWhiteKeyboardWidth;
    }

    /**
     * Pixels left at the right after 52 whole white keys, e.g. 1260-52*24=12.
     */
    public int getRemainSize(){
        return mViewWidth - mWhiteKeyboardWidth*KEYBOARD_NUM_WHITE_FOR_NOTE_88;
    }

    /**
     * Gives 52 for the 88-key setting and KEYBOARD_NOTE_UNKNOWN for any other value of
     * mKeyboardNote.
     */
    public int getAllWhiteNotes(){
        int allWhite = KEYBOARD_NOTE_UNKNOWN;
        switch(mKeyboardNote) {
        case KEYBOARD_NOTE_88:
            allWhite = KEYBOARD_NUM_WHITE_FOR_NOTE_88;
            break;
        }
        return allWhite;
    }

    /**
     * Only the 88-key setting draws keys; any other setting leaves a plain white bitmap.
     */
    private void initNewBitmap(Canvas canvas) {
        mRect.set(0, 0, mViewWidth, mViewHeight);
        mPaint.setColor(getContext().getResources().getColor(android.R.color.white));
        canvas.drawRect(mRect, mPaint);
        switch(mKeyboardNote) {
        case KEYBOARD_NOTE_88:
            drawBlackKeyboards88(canvas);
            break;
        }
    }
     
    private void drawBlackKeyboards88(Canvas canvas) {
        int note = MusicalNote.NOTE_0A;
        // Advances note by note until 52 white keys are placed. NOTE_BLACK entries draw nothing
        // and do not move the white index.
        for(int whiteNoteIndex=0; whiteNoteIndex<KEYBOARD_NUM_WHITE_FOR_NOTE_88; note++) {
            // Position of the note inside its octave, counted from NOTE_0A. NOTE_KEYBOARD_INDEX
            // classifies that position as black, white, or white with a black key on its left.
            int normalizeNoteNum = (note - MusicalNote.NOTE_0A) % MusicalNote.COUNT_OCTAVE_KEY;
            if(KeyboardLayout.NOTE_KEYBOARD_INDEX[normalizeNoteNum] != KeyboardLayout.NOTE_BLACK) {
                if(note != MusicalNote.NOTE_0A) {
                    // A 2 px divider centred on the key's left edge, e.g. white index 5 at 24 px
                    // gives x 119..121. The first key gets no divider.
                    int noteBeginX = mWhiteKeyboardWidth * whiteNoteIndex - 1;
                    mRect.set(noteBeginX, 0, noteBeginX + 2, mViewHeight);
                    mPaint.setColor(getContext().getResources().getColor(R.color.white_keys_divider));
                    canvas.drawRect(mRect, mPaint);
                }
                if(KeyboardLayout.NOTE_KEYBOARD_INDEX[normalizeNoteNum] == KeyboardLayout.NOTE_WHITE_WITH_BLACK && note != MusicalNote.NOTE_0A && note < MusicalNote.NOTE_8C) {
                    // Black key centred on the left divider of a NOTE_WHITE_WITH_BLACK key, never at
                    // the first key or at note 108.
                    int noteBeginX = mWhiteKeyboardWidth * whiteNoteIndex - mBlackKeyboardHalfWidth;
                    mRect.set(noteBeginX, 0, noteBeginX + mBlackKeyboardHalfWidth*2, mBlackKeyHeight);
                    mPaint.setColor(getContext().getResources().getColor(android.R.color.black));
                    canvas.drawRect(mRect, mPaint);
                }
                whiteNoteIndex++;
            }
        }
    }

    /**
     * For a white key, the result is its left edge plus 1 to clear the divider. For a black key,
     * it uses the white key after it (note+1), whose left edge is the boundary, minus the black
     * half width. Example: white index 10 at 24 px gives 241 for white and 233 for black.
     */
    private int getPosX(int note, boolean black) {
        int posx = MusicalNote.getWhiteNoteIndex(note+(black?1:0)) * mWhiteKeyboardWidth;
        if (black) {
            posx -= mBlackKeyboardHalfWidth;
        } else {
            posx+=1;
        }
        return posx;
    }

    /**
     * note is an absolute note number. After subtracting NOTE_0A it must fall in 0..87, or the
     * array access throws. With N slots, counts 1..N draw that many bars and N+1 fills the band.
     * Higher counts change the counter but repaint nothing, and nothing is drawn before the bitmap
     * canvas exists.
     */
    public synchronized void updateNoteIndicator(int note, boolean black, boolean addNewNote) {
        note-=MusicalNote.NOTE_0A;
        if(addNewNote) {
            mNoteCountIndex[note]++;
        } else {
            mNoteCountIndex[note]--;
        }
        if(mMiniviewCanvas != null && mNoteCountIndex[note] <= mNumOfIndicator+1) {
            int posx = getPosX(note + MusicalNote.NOTE_0A, black);
            // Black-key indicators sit near the bottom of the black key; white-key indicators sit
            // near the bottom of the view.
            int posMaxY = black ? mBlackKeyHeight : mViewHeight;
            int halfWidth = black ? mBlackKeyHalfIndicatorWidth : mWhiteKeyHalfIndicatorWidth;
            if(mNoteCountIndex[note] == mNumOfIndicator+1) {
                drawMaxIndicator(posx, posMaxY, halfWidth, black);
            } else {
                drawIndicator(posx, posMaxY, halfWidth, mNoteCountIndex[note], black);
            }
        }
    }

    private void drawMaxIndicator(int posx, int posMaxY, int halfWidth, boolean black) {
        if(mRect != null && mMiniviewCanvas != null) {
            int indicatorColor = getContext().getResources().getColor(R.color.note_indicator_color);
            paintIndicator(posx, posMaxY, halfWidth, black, indicatorColor);
            mInvalidateRect.set(mRect);
            invalidateRect();
        }
    }

    private void paintIndicator(int posx, int maxPosY, int halfWidth, boolean black, int color) {
        if(mRect != null && mMiniviewCanvas != null) {
            mPaint.setColor(color);
            // The band spans the key's width (a white key minus its divider) and runs from 6 to 2
            // half widths above the bottom. With a white half width of 2 and height 200, that is y
            // 188..196.
            int posEndX = posx + (black?2*mBlackKeyboardHalfWidth:(mWhiteKeyboardWidth-BLACK_DIVIDER_WHITE_KEYS));
            int posStartY = maxPosY - 6*halfWidth;
            int posEndY = maxPosY - 2*halfWidth;
            mRect.set(posx, posStartY, posEndX, posEndY);
            mMiniviewCanvas.drawRect(mRect, mPaint);
        }
    }

    /**
     * First repaints the band in the key's colour, which erases earlier bars. It saves that band
     * as the area to invalidate before mRect is reused for the bars. Bar i covers (3i+1)..(3i+3)
     * half widths, so a white key at 2 px gets bars at +2..6, +8..12 and +14..18.
     */
    private void drawIndicator(int posx, int posMaxY, int halfWidth, int count, boolean black) {
        int posStartY = posMaxY - 6 * halfWidth;
        int posEndY = posMaxY - 2 * halfWidth;
        int color = getContext().getResources().getColor(black ? android.R.color.black : android.R.color.white);
        paintIndicator(posx, posMaxY, halfWidth, black, color);
        mInvalidateRect.set(mRect);

        if (count > 0) 
        {
            mPaint.setColor(getContext().getResources().getColor(R.color.note_indicator_color));
            for (int i = 0; i < count; i++) {
                int posStartX = posx + (3 * i + 1) * halfWidth;
                int posEndX = posx + (3 * i + 3) * halfWidth;
                mRect.set(posStartX, posStartY, posEndX, posEndY);
                mMiniviewCanvas.drawRect(mRect, mPaint);
            }
        }
        invalidateRect();
    }

    /**
     * The invalidate is run with runOnUiThread. If the context is not an Activity, nothing is
     * invalidated here and changes show at the next redraw.
     */
    private void invalidateRect() {
        if(getContext() instanceof Activity) {
            ((Activity)getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidate(mInvalidateRect);
                }
            });
        }
    }

    /**
     * Clears every counter and rebuilds the background bitmap. The view must already have a
     * height, since Bitmap.createBitmap rejects a zero size.
     */
    public void reset() {
        for (int i = 0; i < NOTE_COUNT; i++)
            mNoteCountIndex[i] = 0;
        initBGBitmap();
    }

    private void initBGBitmap() {
        // The bitmap is fully drawn before the fields point at it, so indicators are never painted
        // onto a half-built background.
        Bitmap input = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.RGB_565);
        Canvas backCanvas = new Canvas();
        backCanvas.setBitmap(input);
        initNewBitmap(backCanvas);
        mMiniviewBitmap = input;
        mMiniviewCanvas = backCanvas;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored. Only the height is taken from the layout; the bitmap width stays
        // mViewWidth from init. Black keys are 60% of the height.
        if (w > 0 && h > 0) {
            mViewHeight = h;
            mBlackKeyHeight = (int)(h * 0.6f);
            initBGBitmap();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until the first non-zero size has built the bitmap.
        if(mMiniviewBitmap != null) {
            canvas.drawBitmap(mMiniviewBitmap, 0.0f, 0.0f, null);
        }
    }

	public static final float BLACK_TO_WHITE_KEY_RATIO = 0.6f;
    public static final int KEYBOARD_NUM_WHITE_FOR_NOTE_88 = 52;
    public static final int BLACK_DIVIDER_WHITE_KEYS_HALF_WIDTH  = 1;
    /**
     * The divider's full width, subtracted from a white key's width when sizing its indicators.
     */
    public static final int BLACK_DIVIDER_WHITE_KEYS =  BLACK_DIVIDER_WHITE_KEYS_HALF_WIDTH * 2;
    
    private int mBlackKeyboardHalfWidth = 0;
    private int mWhiteKeyboardWidth  = 0;
    private int mBlackKeyHeight   =0;
    private int mBlackKeyHalfIndicatorWidth = 0;
    private int mWhiteKeyHalfIndicatorWidth = 0;

    public static final int KEYBOARD_NOTE_25 = 25;
    public static final int KEYBOARD_NOTE_61 = 61;
    public static final int KEYBOARD_NOTE_WIDTH = 8; 
    public static final int KEYBOARD_NOTE_HEIGHT = 35; 
}
