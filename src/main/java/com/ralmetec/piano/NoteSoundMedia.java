/*
 * Loads piano note sounds into NoteSoundMediaPlayer objects when constructed, then plays one note
 * on request. The constructor fills the array through initializeSound. playSound finds a note's
 * player by subtracting 60 from the note number and passes the time to that player.
 */
package com.ralmetec.piano;

import android.content.Context;

public class NoteSoundMedia
{
	private NoteSoundMediaPlayer[] mNoteSoundList;
	private Context mContext;

	public NoteSoundMedia(Context context)
	{
		mContext = context;
		initializeSound();
	}

	private void initializeSound()
	{
		// The array has 88 slots, but only slots 0 to 20 are filled, with piano_60 to piano_80 in
		// order, so slot n holds note n + 60.
		mNoteSoundList = new NoteSoundMediaPlayer[88];

		mNoteSoundList[0] = new NoteSoundMediaPlayer(mContext, R.raw.piano_60);
		mNoteSoundList[1] = new NoteSoundMediaPlayer(mContext, R.raw.piano_61);
		mNoteSoundList[2] = new NoteSoundMediaPlayer(mContext, R.raw.piano_62);
		mNoteSoundList[3] = new NoteSoundMediaPlayer(mContext, R.raw.piano_63);
		mNoteSoundList[4] = new NoteSoundMediaPlayer(mContext, R.raw.piano_64);
		mNoteSoundList[5] = new NoteSoundMediaPlayer(mContext, R.raw.piano_65);
		mNoteSoundList[6] = new NoteSoundMediaPlayer(mContext, R.raw.piano_66);
		mNoteSoundList[7] = new NoteSoundMediaPlayer(mContext, R.raw.piano_67);
		mNoteSoundList[8] = new NoteSoundMediaPlayer(mContext, R.raw.piano_68);
		mNoteSoundList[9] = new NoteSoundMediaPlayer(mContext, R.raw.piano_69);
		mNoteSoundList[10] = new NoteSoundMediaPlayer(mContext, R.raw.piano_70);
		mNoteSoundList[11] = new NoteSoundMediaPlayer(mContext, R.raw.piano_71);
		mNoteSoundList[12] = new NoteSoundMediaPlayer(mContext, R.raw.piano_72);
		mNoteSoundList[13] = new NoteSoundMediaPlayer(mContext, R.raw.piano_73);
		mNoteSoundList[14] = new NoteSoundMediaPlayer(mContext, R.raw.piano_74);
		mNoteSoundList[15] = new NoteSoundMediaPlayer(mContext, R.raw.piano_75);
		mNoteSoundList[16] = new NoteSoundMediaPlayer(mContext, R.raw.piano_76);
		mNoteSoundList[17] = new NoteSoundMediaPlayer(mContext, R.raw.piano_77);
		mNoteSoundList[18] = new NoteSoundMediaPlayer(mContext, R.raw.piano_78);
		mNoteSoundList[19] = new NoteSoundMediaPlayer(mContext, R.raw.piano_79);
		mNoteSoundList[20] = new NoteSoundMediaPlayer(mContext, R.raw.piano_80);
	}

	/**
	 * Only notes 60 to 80 reach a filled slot; for example, note 64 selects slot 4. The time is
	 * passed on unchanged.
	 */
	public void playSound(int note, long time)
	{
		// sounds are stored starting from note 60
		NoteSoundMediaPlayer noteSound = mNoteSoundList[note - 60];
		noteSound.playNote(time);
	}

}
