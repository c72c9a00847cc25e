/*
 * Keeps per-note judgement counts for one play and turns them into a letter rank, a total score
 * and display text. A game feeds each note's result to addScore, which updates the counts and both
 * the current and the longest combo. getRank and getTotalScore then weigh the same counts in
 * different ways. putScoreExtra and the Intent constructor share the COUNT_ keys, so a score can
 * be handed from one screen to another, but the running combo is not carried and starts again at
 * zero.
 */
package com.ralmetec.piano;

import android.content.Intent;
import android.content.res.Resources;

/*
 * Class for Scoring
 */
public class GameScore {
	private int mCountMaxCombo;
	/**
	 * Length of the current run of Perfect, Great or Good results; Bad and Miss reset it, Hidden
	 * leaves it alone.
	 */
	private int mCountContinousCorrect;
	private int mCountPerfect;
	private int mCountGreat;
	private int mCountGood;
	private int mCountBad;
	private int mCountMiss;
	private int mCountHidden;

	/**
	 * Values accepted by addScore; any other value, STATUS_UNKNOWN included, changes no count.
	 */
	public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_PERFECT = 1;
    public static final int STATUS_GREAT = 2;
    public static final int STATUS_GOOD = 3;
    public static final int STATUS_BAD = 4;
    public static final int STATUS_MISS = 5;
    public static final int STATUS_HIDDEN = 6;

	/**
	 * Intent extra keys shared by putScoreExtra and the Intent constructor.
	 */
	public static final String COUNT_MAX_COMBO = "count_max_combo";
	public static final String COUNT_PERFECT = "count_perfect";
	public static final String COUNT_GREAT = "count_great";
	public static final String COUNT_GOOD = "count_good";
	public static final String COUNT_BAD = "count_bad";
	public static final String COUNT_MISS = "count_miss";
	public static final String COUNT_HIDDEN = "count_hidden";

	/**
	 * getRank gives F outright when judged notes are less than this share of all notes, Hidden
	 * included.
	 */
	public static final float RANK_THRESHOLD = 0.30f;
	public static final String RANK_F = "F";
	public static final String RANK_E = "E";
	public static final String RANK_D = "D";
	public static final String RANK_C = "C";
	public static final String RANK_B = "B";
	public static final String RANK_A = "A";
	public static final String RANK_S = "S";
	public static final String RANK_SS = "SS";
	public static final String RANK_SSS = "SSS";
	/**
	 * Lower bounds on the rate computed in getRank; the rate must be strictly above a bound to
	 * earn that rank.
	 */
	public static final float RANK_E_SCORE = 0.65f;
	public static final float RANK_D_SCORE = 0.70f;
	public static final float RANK_C_SCORE = 0.75f;
	public static final float RANK_B_SCORE = 0.80f;
	public static final float RANK_A_SCORE = 0.85f;
	public static final float RANK_S_SCORE = 0.90f;
	public static final float RANK_SS_SCORE = 0.93f;
	public static final float RANK_SSS_SCORE = 0.95f;

	public GameScore() {
		init();
	}

	public GameScore(Intent intent) {
		// Missing extras read as zero; mCountContinousCorrect is not read and keeps its default of
		// zero.
		mCountMaxCombo = intent.getIntExtra(COUNT_MAX_COMBO, 0);
		mCountPerfect = intent.getIntExtra(COUNT_PERFECT, 0);
		mCountGreat = intent.getIntExtra(COUNT_GREAT, 0);
		mCountGood = intent.getIntExtra(COUNT_GOOD, 0);
		mCountBad = intent.getIntExtra(COUNT_BAD, 0);
		mCountMiss = intent.getIntExtra(COUNT_MISS, 0);
		mCountHidden = intent.getIntExtra(COUNT_HIDDEN, 0);	
	}

	/*
	 * Initial
	 */
	public void init() {
		mCountPerfect = 0;
		mCountGreat = 0;
		mCountGood = 0;
		mCountBad = 0;
		mCountMiss = 0;
		mCountHidden = 0;
		mCountContinousCorrect = 0;
		mCountMaxCombo = 0;
	}

	/*
	 * Count a note result and track the longest combo
	 */
    public void addScore(int status) {
        switch (status) {
        case STATUS_PERFECT:
            mCountContinousCorrect++;
            mCountPerfect++;
            break;
        case STATUS_GREAT:
            mCountContinousCorrect++;
            mCountGreat++;
            break;
        case STATUS_GOOD:
            mCountContinousCorrect++;
            mCountGood++;
            break;
        case STATUS_BAD:
            mCountContinousCorrect = 0;
            mCountBad++;
            break;
        case STATUS_MISS:
            mCountContinousCorrect = 0;
            mCountMiss++;
            break;
        case STATUS_HIDDEN:
        	mCountHidden++;
        	break;
        default:
            break;
        }

        // Checked after every call, so the longest run survives a Bad or Miss resetting the
        // current one: Perfect, Great, Miss, Good gives runs of 1, 2, 0, 1 and a max combo of 2.
        if (mCountMaxCombo < mCountContinousCorrect ){
        	mCountMaxCombo = mCountContinousCorrect;
        }
    }

	/*
	 * Reset all counts
	 */
	public void reset() {
		init();
	}

	/*
	 * Get Combo Count 
	 */
	public int getComboCount() {
		return mCountContinousCorrect;
	}

	/*
	 * Get Max Combo Count 
	 */
	public int getMaxComboCount() {
		return mCountMaxCombo;
	}

	/*
	 * Get Perfect Count 
	 */
	public int getPerfectCount() {
		return mCountPerfect;
	}

	/*
	 * Get Great Count 
	 */
	public int getGreatCount() {
		return mCountGreat;
	}

	/*
	 * Get Good Count 
	 */
	public int getGoodCount() {
		return mCountGood;
	}

	/*
	 * Get Bad Count 
	 */
	public int getBadCount() {
		return mCountBad;
	}

	/*
	 * Get Miss Count 
	 */
	public int getMissCount() {
		return mCountMiss;
	}

	/*
	 * Get Hidden Count 
	 */
	public int getHiddenCount() {
		return mCountHidden;
	}

	/*
	 * Put the score value in the intent
	 */	
	public void putScoreExtra(Intent intent) {
		intent.putExtra(COUNT_MAX_COMBO, mCountMaxCombo);
		intent.putExtra(COUNT_PERFECT, mCountPerfect);
		intent.putExtra(COUNT_GREAT, mCountGreat);
		intent.putExtra(COUNT_GOOD, mCountGood);
		intent.putExtra(COUNT_BAD, mCountBad);
		intent.putExtra(COUNT_MISS, mCountMiss);
		intent.putExtra(COUNT_HIDDEN, mCountHidden);
	}

	/*
	 * Get the score result string 
	 */
	public String getScoreValueString(Resources resource) {
		// Hidden is not passed; the six counts fill the placeholders of game_score_value in this
		// order.
		return resource.getString(R.string.game_score_value,
								mCountMaxCombo,
								mCountPerfect,
								mCountGreat, 
								mCountGood, 
								mCountBad, 
								mCountMiss);
	}

	/*
	 * Get game rank 
	 */
	public String getRank() {
		String rank;

		int count = mCountPerfect +mCountGreat +mCountGood +mCountBad + mCountMiss;
		// Float division: 2 judged and 8 hidden notes give 0.2, below 0.30, so F. With no notes at
		// all it is 0/0, which is NaN; NaN fails this test and every rank test below, so the
		// result is also F.
		if ( (float)count / (count+mCountHidden) < RANK_THRESHOLD ) {
			rank = RANK_F;
		} else {
			// Perfect weighs 5 against a per-note maximum of 4, so the rate can pass 1: ten
			// Perfects give 50/40 = 1.25. Five Perfects, two Greats and three Misses give 31/40 =
			// 0.775, which is a C.
			int userScore = 
				mCountBad
				+mCountGood * 2
				+mCountGreat * 3
				+mCountPerfect * 5;
	
			int maxUserScore = (mCountMiss + mCountBad + mCountGood + mCountGreat + mCountPerfect) * 4;
	
			float userRate = (float)userScore / maxUserScore;
	        // A rate exactly on a bound falls to the lower rank, e.g. 32/40 = 0.80 gives C, not B.
	        if (userRate > RANK_SSS_SCORE) {
	        	rank = RANK_SSS;
	 		} else if ( userRate > RANK_SS_SCORE ) {
	        	rank = RANK_SS;
	 		} else if ( userRate > RANK_S_SCORE ) {
	        	rank = RANK_S;
	 		} else if ( userRate > RANK_A_SCORE ) {
	        	rank = RANK_A;
	 		} else if ( userRate > RANK_B_SCORE ) {
	        	rank = RANK_B;
	 		} else if ( userRate > RANK_C_SCORE ) {
	        	rank = RANK_C;
	 		} else if ( userRate > RANK_D_SCORE ) {
	        	rank = RANK_D;
	 		} else if ( userRate > RANK_E_SCORE ) {
	        	rank = RANK_E;
	 		} else {
	        	rank = RANK_F;
	 		}
    	}

        return rank;
	}

	/*
	 * Get the value of the score index 
	 */
	public int getScoreCount(int index) {
        int count = 0;
		// Index 0 is the max combo, then Perfect through Hidden as 1 to 6, which matches the row
		// order GameScoreAdapter uses; any other index returns 0.
		switch (index) {
			case 0:
				count = mCountMaxCombo;
				break;				
			case 1:
				count = mCountPerfect;	
				break;
			case 2:
				count = mCountGreat;
				break;
			case 3:
				count = mCountGood;
				break;
			case 4:
				count = mCountBad;
				break;
			case 5:
				count = mCountMiss;
				break;
			case 6:
				count = mCountHidden;
				break;
			default:
				break;
		}

		return count;
	}

	/*
	 * Get the total score 
	 */
	public int getTotalScore() {
		// Unlike getRank, Perfect weighs 4 here, the max combo is added, and Misses and Hidden
		// notes add nothing: ten Perfects in one run give (40 + 10) * 10 = 500.
		int userScore = 
			mCountBad
			+mCountGood * 2
			+mCountGreat * 3
			+mCountPerfect * 4
			+mCountMaxCombo
			;

		return userScore * 10;
	}
}
