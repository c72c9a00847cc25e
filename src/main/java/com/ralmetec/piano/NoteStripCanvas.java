/*
 * Animates notes falling down a strip toward a keyboard and grades key presses by their timing.
 * Notes are added with a start time and drawn as nine-patch key images onto an offscreen bitmap.
 * Each frame moves them according to the elapsed time. onDraw copies the bitmap to the screen and
 * schedules the next frame on a Handler, which updates the notes and invalidates the view again.
 * pressedNote rates a matching note by how close it is to the bottom, and missed or hidden notes
 * are reported through NoteStatusListener. init must run before the view is sized, and frames only
 * run after setStartTime and startPlaying.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class NoteStripCanvas extends View
{
	private static final int COLOR_CLEAR = R.color.note_strip_background;
	private static final long FLOWING_DOWN_SLOW = 4500L;
	private static final long FLOWING_DOWN_MEDIUM = 3500L;
	private static final long FLOWING_DOWN_FAST = 2500L;
	/**
	 * updateFlowingDownSpeed multiplies these rates by half the height from
	 * Utils.getMaxActivityHeight(). The plain values above only serve as the fall time before init
	 * runs.
	 */
	private static final long FLOWING_DOWN_SLOW_R = 11L;
	private static final long FLOWING_DOWN_MEDIUM_R = 8L;
	private static final long FLOWING_DOWN_FAST_R = 6L;
	/**
	 * These are fractions of mNoteKeyHeight by which a pressed note's bottom edge is off the
	 * strip's bottom; pressedNote tests them from PERFECT upward.
	 */
	private static final float TIMING_GOOD = 0.55f;
	private static final float TIMING_GREAT = 0.35f;
	private static final float TIMING_PERFECT = 0.15f;
	private static final long REFRESH_TIME = 15;

	private int mBoundaryLinePosY;
	NinePatchDrawable mWhiteKeyDrawable;
	NinePatchDrawable mBlackKeyDrawable;

	/**
	 * This is the time in milliseconds a note takes to fall from just above the top to just below
	 * the bottom.
	 */
	private long mFlowingDownSpeed = FLOWING_DOWN_SLOW;
	private long mDefaultSpeedRate = FLOWING_DOWN_SLOW_R;
	private int mMinimumPosX;
	private float mSpeed = 1;
	/**
	 * True when the bitmap was just refilled with the background, so the next pass skips erasing
	 * old note rectangles.
	 */
	private boolean mIsClearedCanvas;
	private Canvas mBitmapCanvas = null;
	private Bitmap mCanvasBitmap = null;
	private boolean mIsPlaying = false;
	private int mFallingHieght;
	private Paint mPaint;
	private Rect mKeyRect = new Rect();
	private long mStartTime = -1;
	private ArrayList<NoteStripInfo> mNoteStripInfoArray = null;
	private long mPreviousUpdatedTime = 0;
	private long mPreviousProgressTime = 0;
	private ProgressBar mProgressBar = null;
	private int mWhiteKeySize;
	private int mBlackKeySize;
	private int mNoteKeyHeight;
	private Handler mHandler = new Handler();
	private NoteStatusListener mNoteStatusListener;
	private int mCanvasHeight;
	private int mCanvasWidth;
	private int mMaxPosX;

	public interface NoteStatusListener
	{
		void OnNoteStatusListener(int noteIndex, int status);
	}

	public NoteStripCanvas(Context context)
	{
		super(context);
	}

	public NoteStripCanvas(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public NoteStripCanvas(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setNoteStripArray(ArrayList<NoteStripInfo> noteStripInfoArray)
	{
		mNoteStripInfoArray = noteStripInfoArray;
	}

	public void setOnNoteStatusListener(NoteStatusListener noteStatusListener)
	{
		mNoteStatusListener = noteStatusListener;
	}

	public void setStartTime(long startTime)
	{
		mStartTime = startTime;
	}

	public void startPlaying()
	{
		if (!mIsPlaying)
		{
			mIsPlaying = true;
			// This starts the frame loop; a second call while already playing does nothing.
			refreshScreen(false);
		}
	}

	public void pausePlaying()
	{
		if (mIsPlaying)
		{
			mIsPlaying = false;
		}
	}

	/**
	 * init must run before the view gets its size, because onSizeChanged reads the key sizes and
	 * initCanvas returns early while mPaint is null. A defaultSpeed of 2 or 3 picks the medium or
	 * fast rate, and any other value picks slow. The note list is replaced with a new empty one.
	 */
	public void init(int whiteKeyboardSize, int blackKeyboardSize, int defaultSpeed, float speed)
	{
		mDefaultSpeedRate = FLOWING_DOWN_SLOW_R;

		switch (defaultSpeed)
		{
			case 2: 
				mDefaultSpeedRate = FLOWING_DOWN_MEDIUM_R;
				break;
			case 3:
				mDefaultSpeedRate = FLOWING_DOWN_FAST_R;
				break;
		}
		
		mNoteStripInfoArray = new ArrayList<NoteStripInfo>();
		mWhiteKeySize = whiteKeyboardSize;
		mBlackKeySize = blackKeyboardSize;
		// Notes further left than minus half a white key are neither drawn nor erased; for a 60 px
		// white key that limit is -30.
		mMinimumPosX = mWhiteKeySize / -2;
		mNoteKeyHeight = mBlackKeySize / 2;
		mSpeed = speed;
		updateFlowingDownSpeed(Utils.getMaxActivityHeight() / 2);

		mWhiteKeyDrawable = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.white_key4);
		mBlackKeyDrawable = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.black_key3);
		mPaint = new Paint();
	}

	private void updateFlowingDownSpeed(int maxActivityHeight)
	{
		// Example: rate 11, half height 400 and speed 1 give 11 * 400 * 1 = 4400 ms. Speed 1.5
		// halves this to 2200 ms, so a higher speed makes notes fall faster.
		mFlowingDownSpeed = (long) (mDefaultSpeedRate * maxActivityHeight * (2 - mSpeed));
	}

	public void initProgressbar(long noteTotalTime, ProgressBar progressBar)
	{
		// The bar ends 70% of a fall time after the notes, counted in whole seconds: 60000 ms of
		// notes and a 4400 ms fall give 63080 ms, so a maximum of 63.
		long totalTime = noteTotalTime + (long) (mFlowingDownSpeed * 0.7f);
		mPreviousProgressTime = 0;
		mProgressBar = progressBar;

		mProgressBar.setMax((int) totalTime / 1000);
		mProgressBar.setProgress(0);
	}

	public void resetProgressbar()
	{
		mPreviousProgressTime = 0;
		mProgressBar.setProgress(0);
	}
	
	public void invalidateAll()
	{
		initCanvas(mCanvasWidth, mCanvasHeight, false);
	}

	private synchronized void refreshScreen(boolean clearedCanvas)
	{
		// Removing the pending runnable keeps at most one frame queued, since this is called both
		// from onDraw and when playback starts.
		mHandler.removeCallbacks(mRunnable);

		// OR-ing keeps a pending clear request until the next pass of updateNoteKeys resets the
		// flag.
		mIsClearedCanvas |= clearedCanvas;

		// A frame is scheduled only after init, setStartTime, startPlaying and a first size
		// change. pausePlaying stops the loop only because this check then fails.
		if (mStartTime != -1 && mIsPlaying && mCanvasBitmap != null && mBitmapCanvas != null && mPaint != null)
		{
			long currentTime = System.currentTimeMillis();
			// Example: 20 ms since the previous frame is 5 ms late, so the next frame waits 15 - 5
			// = 10 ms. A gap of 40 ms is 25 ms late, so the wait is clamped to 0.
			long delayTime = currentTime - mPreviousUpdatedTime - REFRESH_TIME;
			
			if (delayTime <= 0)
			{
				delayTime = 0;
			}

			// shorten the next frame by however late this one is
			delayTime = REFRESH_TIME - delayTime;

			if (delayTime <= 0)
			{
				delayTime = 0;
			}
			
			mPreviousUpdatedTime = currentTime;
			mHandler.postDelayed(mRunnable, delayTime);
		}
	}
	
	/**
	 * updateNoteKeys calls invalidate, and the resulting onDraw calls refreshScreen, which posts
	 * this runnable again.
	 */
	private Runnable mRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			updateNoteKeys(true);			
		}
	};

	private synchronized void updateNoteKeys(boolean updateNote)
	{
		// This is the time since the start in milliseconds, on the same scale as each note's
		// mNoteTime.
		long currentTime = System.currentTimeMillis() - mStartTime;
		// Both passes run from the end, so removing index i leaves the indexes still to be visited
		// unchanged.
		int blackKeyCount = 0, i = 0;

		// white keys first, so black keys are drawn on top of them
		for (i = mNoteStripInfoArray.size() - 1; i >= 0; i--)
		{
			NoteStripInfo info = mNoteStripInfoArray.get(i);
			if (info.mIsBlackKey)
			{
				blackKeyCount++;
				continue;
			}
			updateNoteKeys(updateNote, info, currentTime, i);
		}

		if (blackKeyCount > 0)
		{
			for (i = mNoteStripInfoArray.size() - 1; i >= 0; i--)
			{
				NoteStripInfo info = mNoteStripInfoArray.get(i);
				if (!info.mIsBlackKey)
				{
					continue;
				}
				updateNoteKeys(updateNote, info, currentTime, i);
			}
		}

		// Every visible note has now been erased and redrawn on the current bitmap, so later
		// passes erase normally.
		mIsClearedCanvas = false;
		invalidate();

		// The bar moves at most once a second, and only in whole seconds.
		if (mProgressBar != null && currentTime >= mPreviousProgressTime + 1000)
		{
			mProgressBar.setProgress((int) currentTime / 1000);
			mPreviousProgressTime = currentTime;
		}
	}

	/**
	 * Played notes are removed without a report, because pressedNote already reported them.
	 */
	private void updateNoteKeys(boolean updateNote, NoteStripInfo info, long currentTime, int index)
	{
		if (!mIsClearedCanvas)
		{
			clearKeyNote(info);
		}

		if (updateNote)
		{
			info.updatePosY(currentTime);
		}

		if (info.isPlayed())
		{
			mNoteStripInfoArray.remove(index);
		}
		else if (info.isGone())
		{
			// note fell past the strip without being played
			notifyNoteKeyStatus(info, GameScore.STATUS_MISS);
			mNoteStripInfoArray.remove(index);
		}
		else if (info.isHidden())
		{
			// The hidden note ends once its bottom edge reaches the bottom: with a 600 px canvas
			// and a 40 px key height, at y 560 or more.
			if (info.getPosY() >= mCanvasHeight - mNoteKeyHeight)
			{
				info.mIsGone = true;
				// hidden note reached the bottom of the strip
				notifyNoteKeyStatus(info, GameScore.STATUS_HIDDEN);
				mNoteStripInfoArray.remove(index);
			}
		}
		else
		{
			drawKeyNote(info);
		}
	}

	private void clearKeyNote(NoteStripInfo info)
	{
		// Notes outside the x range are never drawn, so there is nothing to erase.
		if (info.mPosX < mMinimumPosX || info.mPosX > mMaxPosX)
			return;

		// Painting the background colour over the note's last rectangle erases it before it moves.
		mPaint.setColor(getResources().getColor(COLOR_CLEAR));
		int width = info.mIsBlackKey ? mBlackKeySize : mWhiteKeySize;

		mKeyRect.set(info.getPosX(), info.getPosY(), info.getPosX() + width, info.getPosY() + mNoteKeyHeight);
		mBitmapCanvas.drawRect(mKeyRect, mPaint);
		checkBoundaryLine(info.getPosY());
	}

	private void checkBoundaryLine(int posY)
	{
		if (posY <= mBoundaryLinePosY)
		{
		}
	}

	private void drawKeyNote(NoteStripInfo info)
	{
		if (info.mPosX < mMinimumPosX || info.mPosX > mMaxPosX)
			return;

		if (info.mIsBlackKey)
		{
			mBlackKeyDrawable.setBounds(info.getPosX(), info.getPosY(), info.getPosX() + mBlackKeySize, info.getPosY()
					+ mNoteKeyHeight);
			mBlackKeyDrawable.draw(mBitmapCanvas);
		}
		else
		{
			mWhiteKeyDrawable.setBounds(info.getPosX(), info.getPosY(), info.getPosX() + mWhiteKeySize, info.getPosY()
					+ mNoteKeyHeight);
			mWhiteKeyDrawable.draw(mBitmapCanvas);
		}
	}

	private void notifyNoteKeyStatus(NoteStripInfo info, int status)
	{
		if (mNoteStatusListener != null)
		{
			mNoteStatusListener.OnNoteStatusListener(info.mNoteIndex, status);
		}
	}

	/**
	 * The note starts at -mNoteKeyHeight, fully above the top. noteTime is the time since the
	 * start at which it begins to fall.
	 */
	public void addNewMusicNote(int posX, int noteIndex, long noteTime, boolean isBlack)
	{
		NoteStripInfo info = new NoteStripInfo(isBlack, posX, noteIndex, noteTime);
		mNoteStripInfoArray.add(info);
	}

	private void initCanvas(int w, int h, boolean updateView)
	{
		// Before init there is no Paint, so no bitmap is made and frames are not scheduled;
		// invalidateAll or reset can rebuild the bitmap later from the stored size.
		if (mPaint == null || mKeyRect == null)
			return;

		Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

		Canvas newCanvas = new Canvas();
		newCanvas.setBitmap(newBitmap);

		mPaint.setColor(getResources().getColor(COLOR_CLEAR));
		mKeyRect.set(0, 0, w, h);
		newCanvas.drawRect(mKeyRect, mPaint);

		mCanvasBitmap = newBitmap;
		mBitmapCanvas = newCanvas;

		// After a resize, existing notes are redrawn at their current positions without moving.
		// Otherwise the next pass is marked as starting from a cleared canvas.
		if (updateView && mNoteStripInfoArray.size() > 0)
		{
			updateNoteKeys(false);
			refreshScreen(false);
		}
		else
		{
			refreshScreen(true);
		}
	}

	public ArrayList<NoteStripInfo> getNoteInfos()
	{
		return mNoteStripInfoArray;
	}

	public synchronized void pressedNote(int noteIndex)
	{
		// mNoteKeyHeight is zero before init, and it is the divisor below.
		if (mNoteStripInfoArray == null || mNoteStripInfoArray.size() == 0 || mNoteKeyHeight == 0)
			return;

		int size = mNoteStripInfoArray.size();

		for (int i = 0; i < size; i++)
		{
			NoteStripInfo info = mNoteStripInfoArray.get(i);

			if (info.isGone() || info.isPlayed() || info.mNoteIndex != noteIndex)
				continue;

			int posY = info.getPosY();

			// only the first matching note is judged; too early a press is ignored
			if (posY <= mCanvasHeight - mBlackKeySize)
			{
				break;
			}

			// Example with a 600 px canvas, an 80 px black key and a 40 px key height: presses
			// count only once y passes 520. At y 562, |600 - 562 - 40| / 40 = 0.05, which is
			// PERFECT; at y 580, 20 / 40 = 0.5, which is GOOD.
			final float percentage = (float) Math.abs(mCanvasHeight - posY - mNoteKeyHeight) / mNoteKeyHeight;

			final int status;

			if (percentage < TIMING_PERFECT)
			{
				status = GameScore.STATUS_PERFECT;
			}
			else if (percentage < TIMING_GREAT)
			{
				status = GameScore.STATUS_GREAT;
			}
			else if (percentage < TIMING_GOOD)
			{
				status = GameScore.STATUS_GOOD;
			}
			else
			{
				status = GameScore.STATUS_BAD;
			}

			// Marking the note played makes the next frame remove it and stops later presses from
			// matching it.
			info.setPlayed();
			notifyNoteKeyStatus(info, status);

			break;
		}
	}

	public long getPlayedTime()
	{
		// This is measured at the last scheduled frame, not at the moment of the call.
		return mPreviousUpdatedTime - mStartTime;
	}

	public synchronized void reset()
	{
		// reset removes every note, then refills the bitmap with the background at the stored
		// size.
		int size = mNoteStripInfoArray.size();

		for (int i = size - 1; i >= 0; i--)
		{
			mNoteStripInfoArray.remove(i);
		}

		initCanvas(mCanvasWidth, mCanvasHeight, false);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mCanvasBitmap != null)
		{
			canvas.drawBitmap(mCanvasBitmap, 0, 0, null);
		}

		// Scheduling from onDraw keeps frames coming for as long as the view keeps redrawing while
		// playing.
		refreshScreen(false);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// A note travels its own height plus the canvas height, from fully above the view to fully
		// below it.
		mFallingHieght = mNoteKeyHeight + h;
		mCanvasWidth = w;
		mCanvasHeight = h;
		mBoundaryLinePosY = h - mNoteKeyHeight;
		// Notes further right than half a black key from the right edge are neither drawn nor
		// erased.
		mMaxPosX = w - mBlackKeySize / 2;

		initCanvas(w, h, true);
	}

	public int getNoteKeyHeight()
	{
		return mNoteKeyHeight;
	}

	public boolean hasKeyNote()
	{
		// With two or more notes this returns true without checking their state; a single note
		// counts only if it is neither gone nor played.
		if (mNoteStripInfoArray.size() > 1)
		{
			return true;
		}

		if (mNoteStripInfoArray.isEmpty())
		{
			return false;
		}

		NoteStripInfo info = mNoteStripInfoArray.get(0);

		return !(info.isGone() || info.isPlayed());
	}

	/**
	 * As an inner class, each note reads the view's current key height, fall time and falling
	 * distance whenever it moves.
	 */
	public class NoteStripInfo
	{
		private int mPosX;
		private int mPosY;
		public final int mNoteIndex;
		private boolean mIsGone;
		private boolean mIsPlayed;
		public final long mNoteTime;
		public final boolean mIsBlackKey;

		private NoteStripInfo(boolean isBlackKey, int posX, int noteIndex, long startTime)
		{
			mIsBlackKey = isBlackKey;
			mPosX = posX;
			mPosY = -mNoteKeyHeight;
			mNoteIndex = noteIndex;
			mNoteTime = startTime;
			mIsGone = false;
			mIsPlayed = false;
		}

		public void updatePosX(int posX)
		{
			mPosX = posX;
		}

		private int getPosX()
		{
			return mPosX;
		}

		private int getPosY()
		{
			return mPosY;
		}

		private void updatePosY(long currentTime)
		{
			// Example with a 4400 ms fall, a 600 px canvas and a 40 px key height: 2200 ms after
			// mNoteTime, y is 0.5 * 640 - 40 = 280. Past 4400 ms the note is marked gone and y
			// keeps its last value.
			long noteLiveTime = currentTime - mNoteTime;

			if (noteLiveTime > mFlowingDownSpeed)
			{
				mIsGone = true;
			}
			else
			{
				mPosY = (int) (((float) noteLiveTime / mFlowingDownSpeed) * mFallingHieght) - mNoteKeyHeight;
			}
		}

		private boolean isGone()
		{
			return mIsGone;
		}

		private boolean isPlayed()
		{
			return mIsPlayed;
		}

		private void setPlayed()
		{
			mIsPlayed = true;
		}

		private boolean isHidden()
		{
			// NOTE_INVISIBLE_POSX marks a note that is tracked but never drawn.
			return mPosX == KeyboardLayout.NOTE_INVISIBLE_POSX;
		}
	};

}
