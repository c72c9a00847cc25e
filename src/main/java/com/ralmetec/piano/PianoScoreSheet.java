/*
 * Holds one score's notes in playing order, each with a start time and a length scaled by the
 * score's speed and the player's speed rate. The constructor stores the rate, fills the list,
 * derives the score speed from mSpeed and then drops trailing rests so playback ends on the last
 * sounded note.
 */
package com.ralmetec.piano;

import java.util.ArrayList;

public class PianoScoreSheet {

	private ArrayList<Note> mNoteList;

	private String mTitle;
	private int mMeasure;
	private int mDuration;
	private int mDifficulty;
	private int mSpeed;
	private int mFlowingSpeed;
	private int mStartPosition;
	private int mTotalPartCount;

	private float mPianoScoreSpeed = 1.0f;
	private float mSpeedRate;

	public PianoScoreSheet(int pianoScoreId, float speedRate) {
		mSpeedRate = speedRate;
		mNoteList = new ArrayList<Note>();
		getDataFromDatabase(pianoScoreId);
		mPianoScoreSpeed = (mSpeed / 10.0f);

		// removing trailing rests
		for (int index = mNoteList.size() - 1; index >= 0; index--) {
			Note note = mNoteList.get(index);
			if (note.getNoteIndex() == MusicalNote.NOTE_REST) {
				mNoteList.remove(index);
			} else {
				break;
			}
		}

	}

	private void getDataFromDatabase(int pianoScoreId) {
	}

	public int getNoteCount() {
		return mNoteList.size();
	}

	public long getNoteTime(int notesIndex) {
		return mNoteList.get(notesIndex).mTime;
	}

	public long getNoteDuration(int notesIndex) {

		return mNoteList.get(notesIndex).mNoteLength;
	}

	public Note getNote(int i) {
		return mNoteList.get(i);
	}

	/**
	 * Scales the base length by mSpeed / 10 and then by 2 - speedRate: base 500, mSpeed 12 and
	 * rate 1.5 give 500 * 1.2 = 600, then 600 * 0.5 = 300.
	 */
	private long getNoteLength(int noteValue) {
		long noteLength = MusicalNote.getNoteLength(noteValue);

		if (mPianoScoreSpeed != 1.0f)
			noteLength *= mPianoScoreSpeed;

		if (mSpeedRate != 1.0f)
			noteLength *= (2.0f - mSpeedRate);

		return noteLength;
	}

	public class Note {
		private long mNoteLength;
		private int mNote;
		private long mTime;

		public Note(long noteLength, int note, long time) {
			mNoteLength = noteLength;
			mNote = note;
			mTime = time;
		}

	    public long getNoteTime() {
	        return mTime;
	      };

	      public int getNoteIndex() {
	        return mNote;
	      };

	      public int getNoteValue() {
	        return 0;
	      };
	}

}
