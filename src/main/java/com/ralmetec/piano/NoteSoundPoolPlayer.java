/*
 * Keeps one process-wide player that loads 88 piano samples into an Android SoundPool and plays
 * them by key number. initNoteSoundPoolPlayer creates the instance and starts an AsyncTask:
 * onPreExecute builds a fresh pool and index map, doInBackground fills the map with sample IDs,
 * and onPostExecute marks the player ready and calls the registered listener. playSound turns a
 * key number into a map index and plays at the music stream's current volume. releaseResources
 * frees the pool and drops the static instance so the next init starts over, sharing the instance
 * lock with the loading step.
 */
package com.ralmetec.piano;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Plays the note sound using the soundpool class. Currently we can only play
 * for 88 keys (21-108 of the keyboard).
 * 
 */
public class NoteSoundPoolPlayer {

	/**
	 * Shared instance; null before the first init and again after releaseResources, which is what
	 * getNoteSoundPoolPlayer reports.
	 */
	private static NoteSoundPoolPlayer mNoteSoundPoolPlayer = null;
	private AudioManager mAudioManager;
	private Context mContext;
	/**
	 * Set only by succeedLoadSound and never reset on this instance.
	 */
	private boolean mIsInitilized = false;
	/**
	 * Limits failedLoadSound to a single reload per instance, since it is never cleared.
	 */
	private boolean mIsFailedOnce = false;
	private LoadCompleteListener mLoadCompleteListener;

	// Hashmap Sound Pool
	private SoundPool mSoundPool;
	/**
	 * Maps a zero-based key index (0 to 87) to the sound ID that SoundPool.load returned for that
	 * sample.
	 */
	private HashMap<Integer, Integer> mSoundPoolHashMap;

	public NoteSoundPoolPlayer(Context context) {
		mContext = context;
		// The AudioManager is read on every playSound call to scale volume.
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Inits the note sound pool player. Needs to be called in order to start
	 * the player.
	 * 
	 * @param context
	 *            The activity context
	 */
	public static void initNoteSoundPoolPlayer(Context context) {
		// An existing player whose pool and map are both set is kept as is, so a later call with
		// another context does nothing; only a missing instance or one emptied by releaseResources
		// is replaced.
		if (mNoteSoundPoolPlayer == null || mNoteSoundPoolPlayer.mSoundPool == null
				|| mNoteSoundPoolPlayer.mSoundPoolHashMap == null) {
			mNoteSoundPoolPlayer = new NoteSoundPoolPlayer(context);
			// AsyncTask.execute runs onPreExecute on the calling thread before returning, so the
			// pool and map are already set when this method ends, although the samples may still
			// be loading.
			mNoteSoundPoolPlayer.startInitSound();
		}
	}

	/**
	 * Gets the note sound pool player
	 * 
	 * @return returns NoteSoundPoolPlayer. Null if not started.
	 */
	public static NoteSoundPoolPlayer getNoteSoundPoolPlayer() {
		return mNoteSoundPoolPlayer;
	}

	/**
	 * Gets the current context
	 * 
	 * @return context. Returns the activity context.
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * Sets the OnLoadCompleteListener interface
	 * 
	 * @param loadCompleteListener the loadCompleteListener
	 */
	public void setOnLoadCompleteListener(
			LoadCompleteListener loadCompleteListener) {
		mLoadCompleteListener = loadCompleteListener;
	}
	
	/**
	 * Called from onPostExecute, so the listener runs on the UI thread.
	 */
	private void succeedLoadSound() {
		mIsInitilized = true;
		// A listener set after this point is not called for this load; callers can check
		// isSucceedLoadSound instead.
		if (mLoadCompleteListener != null) {
			mLoadCompleteListener.OnLoadCompleteListener();
		}
	}

	/**
	 * Determines whether all the samples have been loaded into the sound pool. 
	 * @return Returns true if all the samples have been loaded.
	 */
	public boolean isSucceedLoadSound() {
		return mIsInitilized;
	}

	private void failedLoadSound() {
		if (!mIsFailedOnce) {
			mIsFailedOnce = true;
			// A retry runs a new InitSoundTask, whose onPreExecute replaces mSoundPool and
			// mSoundPoolHashMap with fresh objects before loading again.
			startInitSound();
		}
	}

	private void startInitSound() {
		// The task takes no parameters, so the three nulls only fill the varargs.
		new InitSoundTask().execute(null, null, null);
	}

	/**
	 * Plays the specific note
	 * 
	 * @param note
	 *            the note to play
	 */
	public void playSound(int note) {
		// Getting the current stream music volume
		float volume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Getting the maximum stream music volume
		float maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Gives a 0 to 1 ratio of the current music volume, e.g. level 6 of 15 gives 0.4, used for
		// both left and right channels.
		float volumeCalc = volume / maxVolume;

		// Key 21 is stored at index 0
		mSoundPool.play(mSoundPoolHashMap.get(note - MusicalNote.NOTE_0A), volumeCalc,
				volumeCalc, 1, 0, 1f);
	}

	/**
	 * Releases the resources of the sound pool
	 */
	public synchronized void releaseResources() {
		// Shares the lock with initSound, so a release cannot run in the middle of loading.
		mSoundPool.release();
		mSoundPoolHashMap.clear();
		mSoundPool = null;
		mSoundPoolHashMap = null;
		// Clearing the static reference lets the next initNoteSoundPoolPlayer build a new player.
		mNoteSoundPoolPlayer = null;
	}

	private synchronized void initSound() {
		// A release that came first leaves nothing to load.
		if (mSoundPool == null) {
			return;
		}
		// Each put uses i and then increments it, so piano_21 goes to index 0, piano_22 to 1, and
		// piano_108 to 87, giving 88 entries in key order.
		int i = 0;

		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_21, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_22, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_23, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_24, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_25, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_26, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_27, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_28, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_29, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_30, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_31, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_32, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_33, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_34, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_35, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_36, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_37, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_38, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_39, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_40, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_41, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_42, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_43, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_44, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_45, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_46, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_47, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_48, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_49, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_50, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_51, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_52, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_53, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_54, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_55, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_56, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_57, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_58, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_59, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_60, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_61, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_62, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_63, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_64, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_65, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_66, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_67, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_68, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_69, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_70, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_71, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_72, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_73, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_74, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_75, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_76, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_77, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_78, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_79, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_80, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_81, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_82, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_83, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_84, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_85, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_86, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_87, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_88, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_89, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_90, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_91, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_92, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_93, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_94, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_95, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_96, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_97, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_98, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_99, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_100, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_101, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_102, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_103, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_104, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_105, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_106, 1));
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_107, 1));
		// This last load fills index 87; keeping the order unbroken is what lets playSound find a
		// sample by subtracting an offset.
		mSoundPoolHashMap.put(i++,
				mSoundPool.load(mContext, R.raw.piano_108, 1));
	}

	private class InitSoundTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Allows 88 streams at once, one per loaded sample, on the music stream whose volume
			// playSound reads.
			mSoundPool = new SoundPool(88, AudioManager.STREAM_MUSIC, 0);
			// Created together with the pool so that the pool and map used by initSound are always
			// from the same run.
			mSoundPoolHashMap = new HashMap<Integer, Integer>();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread, so the 88 load calls do not block the UI thread.
			initSound();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reached only when doInBackground returns without the task being cancelled.
			succeedLoadSound();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Triggers at most one reload, because failedLoadSound checks mIsFailedOnce.
			failedLoadSound();
		}
	}

	/**
	 * OnLoadCompleteListener interface.
	 * 
	 */
	public interface LoadCompleteListener {
		/**
		 * Called with no arguments on the UI thread once the loading task has finished.
		 */
		public void OnLoadCompleteListener();
	}
}
