/*
 * Draws a game feedback overlay with a combo counter in the top 60% of the view and a judgement
 * label (Perfect, Great, Good, Bad, Miss) in the bottom 40%. init sizes the view from a given
 * height, pre-renders the five labels and the fixed "COMBO " text into bitmaps, and must run
 * before updateStatusAndCombo can show a counter. updateStatusAndCombo records the judgement,
 * redraws only the number part of the combo bitmap when needed, and invalidates the view so onDraw
 * copies the cached bitmaps. All text is drawn twice with two shared paints: a red stroke outline
 * first, then a cyan fill on top.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ComboStatusTextView extends View {
	
	//TODO localization.. fix hard coded "COMBO"
	private static final String COMBO = "COMBO ";
	
	/**
	 * These two height ratios sum to the whole view height and split it into bands; the combo
	 * bitmap and the status target rectangle are built from them.
	 */
	private static final float COMBO_HEIGHT_RATIO = 0.6f;
	private static final float STATUS_HEIGHT_RATIO = 0.4f;
	/**
	 * Text size is this fraction of the combo band height, which leaves vertical room for the
	 * glyphs inside the band.
	 */
	private static final float RATIO_VIEWHEIGHT_TEXTHEIGHT = 0.75f;
	private static final float MINIMUM_STROKE_WIDTH = 3.0f;
	
	private float mComboScoreTextSize;
	private float mComboTextSize;
	private float mStatusTextSize;
	private int mViewWidth;
	private int mViewHeight;
	private int mComboScoreTextViewWidth;
	private int mComboScoreTextViewHeight;
	
	private float mComboValueScoreTextRightX;
	private float mComboValueScoreTextCenterY;
	private float mComboValueTextCenterX;
	private float mComboValueTextCenterY;
	private float mComboStatusTextCenterX;
	private float mComboStatusTextCenterY;
	
	private Canvas mComboBitmapCanvas = null;
	private Bitmap mComboBitmap = null;
	private Bitmap mPerfectBitmap = null;
	private Bitmap mGreatBitmap = null;
	private Bitmap mGoodBitmap = null;
	private Bitmap mBadBitmap = null;
	private Bitmap mMissBitmap = null;
	
	private String mStatusMessage;
	
	private Paint mClearPaint;
	private Paint mStrokePaint;
	private Paint mTextPaint;
	
	private Rect mRect = null;
	private Rect mStatusSrcRect;
	private Rect mStatusTargetRect;

	private boolean mComboVisible = false;
	private int mStatus = GameScore.STATUS_UNKNOWN;
	private int mComboValue;

	public ComboStatusTextView(Context context) {
		super(context);
	
	}

	public ComboStatusTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComboStatusTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    /**
     * Derives every size and position from the view height alone and returns the view width. That
     * width is the width of "2222" at the score size plus the width of "COMBO " at half that size,
     * each measured with the stroke width added to the text size. For a height of 100, the combo
     * band is 60, the status band 40, the score size 45, the "COMBO " size 22.5 and the status
     * size about 30.
     */
    private int getWidth(int viewHeight, Paint paint) {
    	float comboBitmapHeight = viewHeight * COMBO_HEIGHT_RATIO;
    	float comboBitmapValueTextBitmapHeight = comboBitmapHeight / 2;
    	float statusBitmapHeight = viewHeight * STATUS_HEIGHT_RATIO;
    	
    	float comboScoreTextSize = comboBitmapHeight * RATIO_VIEWHEIGHT_TEXTHEIGHT;
    	paint.setTextSize(comboScoreTextSize + MINIMUM_STROKE_WIDTH);
    	float comboValueTextSize = paint.measureText("2222");
    	paint.setTextSize((comboScoreTextSize / 2) + MINIMUM_STROKE_WIDTH);
    	float comboTextSize = paint.measureText(COMBO);
    	
    	mComboScoreTextSize = comboScoreTextSize;
    	mComboTextSize = comboScoreTextSize / 2;
    	mStatusTextSize = 0.6667f * comboScoreTextSize;
    	float w = comboValueTextSize + comboTextSize;
		// The score is right-aligned to this x, which is inset from the end of its four-digit
		// field by the stroke width.
		mComboValueScoreTextRightX = comboValueTextSize - MINIMUM_STROKE_WIDTH;
		mComboValueScoreTextCenterY = comboBitmapHeight / 2;
		mComboValueTextCenterX = comboTextSize / 2 + comboValueTextSize;
		// This is the centre of the lower half of the combo band, where the smaller "COMBO " text
		// sits beside the number.
		mComboValueTextCenterY = comboBitmapHeight - comboBitmapValueTextBitmapHeight
				+ comboBitmapValueTextBitmapHeight / 2;
		mComboStatusTextCenterX = w / 2;
		mComboStatusTextCenterY = statusBitmapHeight / 2;
		// drawText takes a baseline, so each centre is moved down by 55% of its text size. For a
		// height of 100 the score baseline lands at 30 + 45 × 0.55 = 54.75.
		mComboValueScoreTextCenterY += mComboScoreTextSize * 0.55f;
		mComboValueTextCenterY += mComboTextSize * 0.55f;
		mComboStatusTextCenterY += mStatusTextSize * 0.55f;
		
		// This is the size of the number's field, which clearCombo later wipes without touching
		// the "COMBO " text to its right.
		mComboScoreTextViewHeight = (int)comboBitmapHeight;
		mComboScoreTextViewWidth = (int)comboValueTextSize;
		
        return (int)w;
    }
    
    /**
     * The view must already have MarginLayoutParams, because this writes the size and bottom
     * margin into them and casts without a check. Order matters here: mRect is resized to the
     * status band, and the paints are set to the status size and centre alignment, before the
     * label bitmaps are rendered. The "COMBO " text is drawn last because it retargets the shared
     * paints.
     */
    public int init(int viewHeight, int viewBottomMargin) {
    	mViewHeight = viewHeight;
    	
    	mClearPaint = new Paint();
    	mViewWidth = getWidth(viewHeight, mClearPaint);
    	getLayoutParams().width = mViewWidth;
    	getLayoutParams().height = mViewHeight;
    	ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) getLayoutParams();
    	margin.bottomMargin = viewBottomMargin;
    	
    	mStrokePaint = new Paint();
        mStrokePaint.setARGB(0xFF, 0xFF, 0x40, 0x40);
        mStrokePaint.setTypeface(Typeface.DEFAULT_BOLD);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint();
        mTextPaint.setARGB(0xFF, 0x40, 0xFF, 0xFF);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    	
        Bitmap comboBitmap = Bitmap.createBitmap(mViewWidth,
				(int) (mViewHeight * COMBO_HEIGHT_RATIO), Bitmap.Config.ARGB_8888);
        Canvas comboBitmapCanvas = new Canvas();
        comboBitmapCanvas.setBitmap(comboBitmap);
        
        mRect = new Rect();
        // Clears the new bitmap with a transparent colour. mRect is then reused as the clearing
        // rectangle for each label bitmap.
        mClearPaint.setColor(getResources().getColor(android.R.color.transparent));
        mRect.set(0, 0, mViewWidth, mViewHeight);
        comboBitmapCanvas.drawRect(mRect, mClearPaint);
        
        mComboBitmap = comboBitmap;
        mComboBitmapCanvas = comboBitmapCanvas;

        mRect.set(0, 0, mViewWidth, (int) (mViewHeight * STATUS_HEIGHT_RATIO));
        
        // The source covers a whole label bitmap and the target is the bottom band of the view, so
        // onDraw copies labels at the same size.
        mStatusSrcRect = new Rect(0,
				0,
				mViewWidth,
				(int) (mViewHeight * STATUS_HEIGHT_RATIO));
		mStatusTargetRect = new Rect(0,
				(int) (mViewHeight * COMBO_HEIGHT_RATIO),
				mViewWidth,
				mViewHeight);
        
        mStrokePaint.setTextSize(mStatusTextSize);
    	mStrokePaint.setStrokeWidth(mStatusTextSize/10);
    	mStrokePaint.setTextAlign(Paint.Align.CENTER);
    	mTextPaint.setTextSize(mStatusTextSize);
    	mTextPaint.setTextAlign(Paint.Align.CENTER);
    	
    	//TODO localize those strings
    	mPerfectBitmap = getBitmapString("Perfect");
    	mGreatBitmap = getBitmapString("Great");
    	mGoodBitmap = getBitmapString("Good");
    	mBadBitmap = getBitmapString("Bad");
    	mMissBitmap = getBitmapString("Miss");

        drawComboText(mComboBitmapCanvas);
    
        return mViewWidth;
    }
    
    /**
     * Renders one label centred in a bitmap the size of the status band, outline first and fill on
     * top. It uses whatever size and alignment the shared paints currently hold.
     */
    private Bitmap getBitmapString(String message) {
    	Bitmap bitmap = Bitmap.createBitmap(mViewWidth,
				(int) (mViewHeight * STATUS_HEIGHT_RATIO), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);

		canvas.drawRect(mRect, mClearPaint);

		canvas.drawText(message, mComboStatusTextCenterX, mComboStatusTextCenterY, mStrokePaint);
		canvas.drawText(message, mComboStatusTextCenterX, mComboStatusTextCenterY, mTextPaint);
		
		return bitmap;
    }
    
    /**
     * Sets the shared paints to the score size with right alignment on every call, because
     * drawComboText and label rendering leave them in other states.
     */
    private void drawScoreValueText(Canvas comboBitmapCanvas, int scoreValue) {
    	mStrokePaint.setTextSize(mComboScoreTextSize);
    	mStrokePaint.setStrokeWidth(mComboScoreTextSize/10);
    	mStrokePaint.setTextAlign(Paint.Align.RIGHT);
    	mTextPaint.setTextSize(mComboScoreTextSize);
    	mTextPaint.setTextAlign(Paint.Align.RIGHT);
    	comboBitmapCanvas.drawText(Integer.toString(scoreValue),
    			mComboValueScoreTextRightX,
    			mComboValueScoreTextCenterY,
    			mStrokePaint);
    	comboBitmapCanvas.drawText(Integer.toString(scoreValue),
    			mComboValueScoreTextRightX,
    			mComboValueScoreTextCenterY,
    			mTextPaint);
    }
    
    private void drawComboText(Canvas comboBitmapCanvas) {
    	mStrokePaint.setTextSize(mComboTextSize);
    	mStrokePaint.setStrokeWidth(mComboTextSize/10);
    	mStrokePaint.setTextAlign(Paint.Align.CENTER);
    	mTextPaint.setTextSize(mComboTextSize);
    	mTextPaint.setTextAlign(Paint.Align.CENTER);
    	comboBitmapCanvas.drawText(COMBO,
    			mComboValueTextCenterX,
    			mComboValueTextCenterY,
    			mStrokePaint);
    	comboBitmapCanvas.drawText(COMBO,
    			mComboValueTextCenterX,
    			mComboValueTextCenterY,
    			mTextPaint);
    }
    
    public void updateStatusAndCombo(int status, int comboValue, boolean showCombo) {
    	mStatus = status;
		updateCombo(comboValue, showCombo);
    	invalidate();
    }
    
    /**
     * Wipes only the number field, one pixel at a time, and leaves the "COMBO " text that init
     * drew once. Before init creates the bitmap, this does nothing.
     */
    private void clearCombo() {
		if (null != mComboBitmap) {
			for (int y = 0; y < mComboScoreTextViewHeight; y++) {
		        for (int x = 0; x < mComboScoreTextViewWidth; x++) {
		        	mComboBitmap.setPixel(x, y, Color.TRANSPARENT);
				}
	        }
		}
    }
    /**
     * Hiding only clears the flag and leaves the old number in the bitmap. Showing redraws when
     * the counter was hidden or the value changed, so showing 5 twice draws once, and a change to
     * 6 clears the field and draws "6". Before init the canvas is null and the whole call is
     * ignored, including the flag.
     */
    private void updateCombo(int comboValue, boolean showCombo) {
		if (null != mComboBitmapCanvas) {
			if (!showCombo && mComboVisible) {
				mComboVisible = false;
			} else if (showCombo && (!mComboVisible || comboValue != mComboValue)) {
				mComboValue = comboValue;
				clearCombo();
				drawScoreValueText(mComboBitmapCanvas, comboValue);
				mComboVisible = true;
			}
		}
    }
    
    @Override
    protected void onDraw(Canvas canvas){
    	// The combo bitmap goes at the top-left; the label bitmap drawn after it fills the bottom
    	// band.
    	if (mComboVisible && null != mComboBitmap) {
    		canvas.drawBitmap(mComboBitmap, 0, 0, null);
    	}
    	
    	Bitmap bitmap = null;
    	// Any other code, including the initial STATUS_UNKNOWN, draws no status.
    	switch (mStatus) {
    	case GameScore.STATUS_PERFECT:
    		bitmap = mPerfectBitmap;
    		break;
    	case GameScore.STATUS_GREAT:
    		bitmap = mGreatBitmap;
    		break;
    	case GameScore.STATUS_GOOD:
    		bitmap = mGoodBitmap;
    		break;
    	case GameScore.STATUS_BAD:
    		bitmap = mBadBitmap;
    		break;
    	case GameScore.STATUS_MISS:
    		bitmap = mMissBitmap;
    		break;
		}
    	
    	if (null != bitmap) {
    		canvas.drawBitmap(bitmap, mStatusSrcRect, mStatusTargetRect, null);
    	}
    }
}
