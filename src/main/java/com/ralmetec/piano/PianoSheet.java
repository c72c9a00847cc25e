/*
 * Models a piano score in two ways: as selector metadata filled from a list cursor or setters,
 * with its parts loaded lazily, and as a game note list built from the database. The playing
 * constructor splits an encoded part id, reads the score's speed settings, turns each
 * comma-separated note string into PlayingNotes with running start times, and trims trailing
 * rests. Parts can also be built one at a time through preparePart, setPartDuration, addNote and
 * wrapUpPart, which share mTempPartNotes and must be called in that order.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class PianoSheet {

	private ArrayList<PlayingNote> mPlayingNoteList;
	private ArrayList<Notes> mAllNotesParts = null;

	private int mPianoScoreId = -1;
	private String mTitle;
	private int mMeasure;
	private int mDuration;
	private int mDifficulty;
	private int mSpeed;
	private int mFlowingSpeed;
	private int mStartPosition;
	private int mTotalPartCount;
	private int mHighScore;

	private Context mContext;

	private float mPianoScoreSpeed = 1.0f;
	private float mSpeedRate;

	private int mMode;

	public static final int MODE_SAVE_XML_TO_DB = 1;
	public static final int MODE_SONG_SELECTOR = 2;
	public static final int MODE_PLAYING_GAME = 3;

	/**
	 * A part id is encoded as scoreId * SHEET_MULTIPLIER + partId, so score 7 part 2 is 7002.
	 */
	public static final int SHEET_MULTIPLIER = 1000;

	private Notes mTempPartNotes;

	public PianoSheet(Context context, int mode) {
		mContext = context;
		mMode = mode;
	}

//	for playing game
	public PianoSheet(Context context, int pianoScoreId, float speedRate) {
		mMode = MODE_PLAYING_GAME;
		mContext = context;
		mSpeedRate = speedRate;
		mPlayingNoteList = new ArrayList<PlayingNote>();
		getDataFromDatabase(pianoScoreId);

		// removing trailing rests
		for (int index = mPlayingNoteList.size() - 1; index >= 0; index--) {
			PlayingNote note = mPlayingNoteList.get(index);
			if (note.getNoteIndex() == MusicalNote.NOTE_REST) {
				mPlayingNoteList.remove(index);
			} else {
				break;
			}
		}

	}

	public int getPlayingNoteCount() {
		return mPlayingNoteList.size();
	}

	public long getNoteTime(int notesIndex) {
		return mPlayingNoteList.get(notesIndex).mTime;
	}

	public long getNoteDuration(int notesIndex) {

		return mPlayingNoteList.get(notesIndex).mNoteLength;
	}

	public PlayingNote getNote(int i) {
		return mPlayingNoteList.get(i);
	}

	/**
	 * Columns are read by their Databases index. The high score is refreshed on every
	 * call so a re-queried cursor shows new scores; the other fields are reread only when the
	 * row's id changes.
	 */
	public void syncCursor(Cursor cursor) {
		int pid = cursor.getInt(Databases.PIANO_SCORE_ID_INDEX);
		mHighScore = cursor.getInt(Databases.PIANO_SCORE_HIGH_SCORE_INDEX);
		// Same id as before: only the high score above is refreshed.
		if (mPianoScoreId == pid) {

		} else {
			mPianoScoreId = pid;
			mTitle = cursor.getString(Databases.PIANO_SCORE_TITLE_INDEX);
			mMeasure = cursor.getInt(Databases.PIANO_SCORE_MEASURE_INDEX);
			mDifficulty = cursor.getInt(Databases.PIANO_SCORE_DIFFICULTY_INDEX);
			mSpeed = cursor.getInt(Databases.PIANO_SCORE_SPEED_INDEX);
			mFlowingSpeed = cursor.getInt(Databases.PIANO_SCORE_FLOWING_SPEED_INDEX);
			mStartPosition = cursor
					.getInt(Databases.PIANO_SCORE_START_POS_INDEX);
			mTotalPartCount = cursor.getInt(Databases.PIANO_SCORE_PART_COUNT_INDEX);
			mDuration = cursor.getInt(Databases.PIANO_SCORE_DURATION_INDEX);
			mHighScore = cursor.getInt(Databases.PIANO_SCORE_HIGH_SCORE_INDEX);
		}

	}

	public int getScoreId() {
		return mPianoScoreId;
	}

	public int getHighScore() {
		return mHighScore;
	}

	private void getDataFromDatabase(int pianoScoreId) {
		Databases db = new Databases(mContext);
		int partId = 0;
		// ids above SHEET_MULTIPLIER address a single part of a score
		if (pianoScoreId > PianoSheet.SHEET_MULTIPLIER) {
			partId = pianoScoreId % PianoSheet.SHEET_MULTIPLIER;
			pianoScoreId = pianoScoreId / PianoSheet.SHEET_MULTIPLIER;
		}

		Cursor cursor = db.getPianoScore(pianoScoreId);

		if (cursor.moveToFirst()) {
			mSpeed = cursor
					.getInt(cursor.getColumnIndex("Speed"));
			mFlowingSpeed = cursor.getInt(cursor
					.getColumnIndex("flowing_speed"));
			mStartPosition = cursor.getInt(cursor
					.getColumnIndex("StartPositon"));
			// The score's stored speed is in tenths, so 12 becomes a factor of 1.2 on every note
			// length.
			mPianoScoreSpeed = (mSpeed / 10.0f);

		}

		if (cursor != null) {
			cursor.close();
		}

		cursor = db.getPianoPartNotes(pianoScoreId, partId);

		long accumlatedTime = 0;
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// The accumulated time carries across rows, so each row's notes start where the
				// previous row ended.
				accumlatedTime = updatePlayingNoteList(cursor.getString(0),
						accumlatedTime);
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}
		db.close();
	}

	/**
	 * Each comma-separated token must be an integer, or Integer.parseInt throws
	 * NumberFormatException; notes with lengths 300, 300 and 600 get start times 0, 300 and 600,
	 * and 1200 is returned.
	 */
	private long updatePlayingNoteList(String notes, long accumlatedTime) {
		final String[] notesArrays = notes.split(",");

		for (String note : notesArrays) {
			int noteValue = Integer.parseInt(note);
			Notes.Note newNote = new Notes.Note(noteValue);

			PlayingNote playingNote = new PlayingNote(
					getNoteLength(newNote.getNoteValue()),
					newNote.getNoteName(), accumlatedTime);
			mPlayingNoteList.add(playingNote);
			accumlatedTime += playingNote.mNoteLength;
		}
		return accumlatedTime;
	}

	/**
	 * Scales the base length by mSpeed / 10 and then by 2 - speedRate: base 500, mSpeed 12 and
	 * rate 1.5 give 600, then 300; the long is truncated after each multiply.
	 */
	private long getNoteLength(int noteValue) {
		long noteLength = MusicalNote.getNoteLength(noteValue);

		if (mPianoScoreSpeed != 1.0f)
			noteLength *= mPianoScoreSpeed;

		if (mSpeedRate != 1.0f)
			noteLength *= (2.0f - mSpeedRate);

		return noteLength;
	}

	public class PlayingNote {
		private long mNoteLength;
		private int mNote;
		private long mTime;

		public PlayingNote(long noteLength, int note, long time) {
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

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setMeasure(int measure) {
		mMeasure = measure;
	}

	public int getMeasure() {
		return mMeasure;
	}

	public void setDifficulty(int difficulty) {
		mDifficulty = difficulty;
	}

	public int getDifficulty() {
		return mDifficulty;
	}

	public void setSpeed(int speed) {
		mSpeed = speed;
	}

	public void setFlowingSpeed(int flowingSpeed) {
		mFlowingSpeed = flowingSpeed;
	}

	public int getSpeed() {
		return mSpeed;
	}

	public int getFlowingSpeed() {
		return mFlowingSpeed;
	}

	public void setStartPosition(int startPosition) {
		mStartPosition = startPosition;
	}

	public int getStartPosition() {
		return mStartPosition;
	}

	public void setTotalPartCount(int totalPartCount) {
		mTotalPartCount = totalPartCount;
	}

	public int getTotalPartCount() {
		return mTotalPartCount;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public int getDuration() {
		return mDuration;
	}

	/**
	 * Indexes by list position, unlike the getters below, which look up a part by its id.
	 */
	public Notes getNotes(int pos) {
		return mAllNotesParts.get(pos);
	}

	public String getNotesForDb(int position) {
		Notes notes = findNotesWithId(position);

		return notes.getNoteString();
	}

	public int getNotesDuration(int position) {
		Notes notes = findNotesWithId(position);

		return notes.getDuration();
	}

	public int getNotesHighScore(int position) {
		Notes notes = findNotesWithId(position);

		return notes.getHighScore();
	}

	/**
	 * Queries only while the cache is empty, so later calls reuse it; resetParts clears it to
	 * force a reload. Columns 0, 1 and 2 are the part id, duration and high score.
	 */
	public void updatePartInfo() {
		if (mAllNotesParts == null) {
			mAllNotesParts = new ArrayList<Notes>();

			Databases db = new Databases(mContext);

			Cursor c = db.getPartsDurationCursor(mPianoScoreId);

			if (c.moveToFirst()) {
				do {
					int pid = c.getInt(0);
					int duration = c.getInt(1);
					int highscore = c.getInt(2);

					Notes notes = new Notes(pid);
					notes.setDuration(duration);
					notes.setHighScore(highscore);
					addNotePart(notes);
				} while (c.moveToNext());
			}
			c.close();

			db.close();
		}

	}

	public void resetParts() {
		mAllNotesParts = null;

		updatePartInfo();
	}

	/**
	 * Needs mAllNotesParts filled by updatePartInfo or wrapUpPart; returns the first part whose id
	 * matches, or null when none does.
	 */
	private Notes findNotesWithId(int position) {
		Notes notes = null;

		for (Notes thisNotes : mAllNotesParts) {
			if (thisNotes.getPartId() == position) {
				notes = thisNotes;
				break;
			}
		}

		return notes;
	}

	private void addNotePart(Notes notes) {
		if (mAllNotesParts == null)
			mAllNotesParts = new ArrayList<Notes>();

		mAllNotesParts.add(notes);
	}

	/**
	 * Opens a part; setPartDuration needs this first, while addNote and wrapUpPart do nothing
	 * without an open part.
	 */
	public void preparePart(int pid) {
		mTempPartNotes = new Notes(pid);
	}

	public void setPartDuration(int duration) {
		mTempPartNotes.setDuration(duration);
	}

	public void addNote(int noteIndex, int time) {
		if (mTempPartNotes != null) {
			mTempPartNotes.addNote(noteIndex, time);
		}
	}

	/**
	 * Appends the open part to the part list and clears it, so a second call adds nothing.
	 */
	public void wrapUpPart() {
		if (mTempPartNotes != null) {
			addNotePart(mTempPartNotes);
			mTempPartNotes = null;
		}
	}

}
