/*
 * Wraps one MediaPlayer built from a raw resource and replays it from the start on each playNote
 * call, keeping the last time passed in.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.media.MediaPlayer;

public class NoteSoundMediaPlayer
{
	private MediaPlayer mMediaPlayer;
	private long mLastPlayed = -1;
	private boolean mIsPrepared = false;

	public NoteSoundMediaPlayer(Context context, int source)
	{
		mMediaPlayer = MediaPlayer.create(context, source);		
		mIsPrepared = true;
	}
	
	public long getLastPlayedSound()
	{
		return mLastPlayed;
	}

	/**
	 * Each call rewinds to position 0 and restarts, pausing first if the sound is still playing;
	 * an IllegalStateException is printed and swallowed.
	 */
	public void playNote(long playedTime)
	{
		mLastPlayed = playedTime;
		
		try
		{
			if (!mIsPrepared)
			{
				mIsPrepared = false;
				mMediaPlayer.start();
			}
			else
			{
				if (mMediaPlayer.isPlaying())
				{
					mMediaPlayer.pause();
					mMediaPlayer.seekTo(0);
					mMediaPlayer.start();
				}
				else
				{
					mMediaPlayer.seekTo(0);
					mMediaPlayer.start();
				}
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}
}
