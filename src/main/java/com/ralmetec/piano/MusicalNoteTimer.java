/*
 * Plays a PianoSheet's notes on schedule using an AsyncTask that compares each note's time with
 * the time elapsed since mStartTime. The task waits out the gap, then hands the note to the
 * listener on its worker thread. startMusicalNoteTimer launches the task from the stopped state,
 * and pausing or reset ends its loop. doneAsyncTask then records whether notes remain.
 * setStartTime must come before starting, because elapsed time is the clock minus that value.
 */
package com.ralmetec.piano;

import android.os.AsyncTask;

public class MusicalNoteTimer {
	private static final long TIME_SLICE = 200;

	private PianoSheet mPianoSheet;
	private long mStartTime;
	private long mCurrentTime;
	private int mMusicalNoteIndex;
	private int mMusicalNoteCount = 0;
	private NextMusicNoteListener mNextMusicNoteListener;

	private static final int STATUS_PLAYING_MEDIA = 1;
	private static final int STATUS_PAUSING_MEDIA = 2;
	private static final int STATUS_PAUSE_MEDIA = 3;
	private static final int STATUS_STOP_MEDIA = 3;
	private static final int STATUS_PLAYED_MEDIA = 4;

	private volatile int mCurrentStatus = STATUS_STOP_MEDIA;
	// Only the task started last plays notes and reports its end.
	private volatile NoteTimerAsync mNoteTimerAsync;

	public class NoteTimerAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// For example, a note at 1000 with mCurrentTime 0 waits 1000, re-reads the clock and
			// loops again. Once elapsed time reaches 1000 the note is sent and the index advances.
			while (this == mNoteTimerAsync && mCurrentStatus == STATUS_PLAYING_MEDIA
					&& mMusicalNoteIndex < mMusicalNoteCount) {
				long nextMusicalNoteTime = mPianoSheet
						.getNoteTime(mMusicalNoteIndex);
				// Waiting only when the gap is positive keeps the argument to wait above 0;
				// wait(0) would block with no timeout.
				if (nextMusicalNoteTime > mCurrentTime) {
					try {
						waitForEntry(nextMusicalNoteTime - mCurrentTime);
						mCurrentTime = System.currentTimeMillis() - mStartTime;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					PianoSheet.PlayingNote note = mPianoSheet.getNote(mMusicalNoteIndex);
					notifyNewMusicNote(note);
					++mMusicalNoteIndex;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A task replaced by reset or by a newer start leaves the status untouched.
			if (this == mNoteTimerAsync) {
				doneAsyncTask();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			doneAsyncTask();
		}

		/**
		 * Synchronized because Object.wait needs the task's own monitor; returns after ms unless
		 * interrupted or notified.
		 */
		private synchronized void waitForEntry(long ms)
				throws InterruptedException {
			wait(ms);
		}
	}

	public MusicalNoteTimer(PianoSheet pianoSheet) {
		mPianoSheet = pianoSheet;
		init();
	}

	private void init() {
		mCurrentTime = 0;
		mMusicalNoteIndex = 0;
		mMusicalNoteCount = mPianoSheet.getPlayingNoteCount();
	}

	private void notifyNewMusicNote(PianoSheet.PlayingNote note) {
		if (mNextMusicNoteListener != null) {
			mNextMusicNoteListener.OnNextMusicNoteListener(this, note);
		}
	}

	public void setNextMusicNoteListener(NextMusicNoteListener l) {
		mNextMusicNoteListener = l;
	}

	public long getCurrentTime() {
		return mCurrentTime;
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	/**
	 * With an empty sheet this asks the sheet for index -1.
	 */
	public long getTotalTime() {
		int lastIndex = mMusicalNoteCount - 1;
		return mPianoSheet.getNoteTime(lastIndex);
	}

	/**
	 * Pause note playing timer
	 */
	public synchronized void pauseMusicalNoteTimer() {
		if (mCurrentStatus == STATUS_PLAYING_MEDIA) {
			mCurrentStatus = STATUS_PAUSING_MEDIA;
		}
	}

	/**
	 * Start note playing timer
	 */
	public synchronized void startMusicalNoteTimer() {
		// Starting does not rewind mMusicalNoteIndex, so a stopped timer continues from the next
		// unplayed note. Once every note has played, start does nothing until reset.
		if (mCurrentStatus == STATUS_STOP_MEDIA) {
			mCurrentStatus = STATUS_PLAYING_MEDIA;
			mNoteTimerAsync = new NoteTimerAsync();
			mNoteTimerAsync.execute(null, null, null);
		}
	}

	/**
	 * If notes remain the status becomes stopped, so start can resume; otherwise it becomes
	 * played.
	 */
	public synchronized void doneAsyncTask() {
		if (mMusicalNoteIndex < mMusicalNoteCount) {
			mCurrentStatus = STATUS_STOP_MEDIA;
		} else {
			mCurrentStatus = STATUS_PLAYED_MEDIA;
		}
	}

	/**
	 * Clearing mNoteTimerAsync makes a running task fail its identity check and exit without
	 * changing the status. The note count read at construction is kept.
	 */
	public void reset() {
		mCurrentTime = 0;
		mMusicalNoteIndex = 0;
		mCurrentStatus = STATUS_STOP_MEDIA;
		mNoteTimerAsync = null;
	}
	public boolean hasKeyNote() {
		return (mMusicalNoteIndex < mMusicalNoteCount);
	}

	public interface NextMusicNoteListener {
		/**
		 * Occur when finding a new note need to be played.
		 * 
		 * @param timer
		 *            This timer
		 * @param note
		 *            The note need to play
		 */
		public void OnNextMusicNoteListener(MusicalNoteTimer timer,
				PianoSheet.PlayingNote note);
	}
}
