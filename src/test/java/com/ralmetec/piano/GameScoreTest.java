package com.ralmetec.piano;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameScoreTest {

	private static GameScore score(int... statuses) {
		GameScore score = new GameScore();
		for (int status : statuses) {
			score.addScore(status);
		}
		return score;
	}

	private static int[] times(int count, int status) {
		int[] statuses = new int[count];
		java.util.Arrays.fill(statuses, status);
		return statuses;
	}

	@Test
	public void rankNeedsThirtyPercentOfTheNotesThenGoesStrictlyByTheRate() {
		assertEquals("F", score().getRank());
		// One judged note in four: below the threshold, however perfect.
		assertEquals("F", score(GameScore.STATUS_PERFECT, GameScore.STATUS_HIDDEN, GameScore.STATUS_HIDDEN,
				GameScore.STATUS_HIDDEN).getRank());
		// 8 perfect and 2 great: 46 of 40.
		assertEquals("SSS", score(1, 1, 1, 1, 1, 1, 1, 1, 2, 2).getRank());
		// 2 perfect and 3 great: exactly 0.95, which is not above it.
		assertEquals("SS", score(1, 1, 2, 2, 2).getRank());
		// 20 great: exactly 0.75.
		assertEquals("D", score(times(20, GameScore.STATUS_GREAT)).getRank());
		// A miss earns nothing: 10 perfect and 10 misses give 0.625.
		GameScore halfMissed = score(times(10, GameScore.STATUS_PERFECT));
		for (int i = 0; i < 10; i++) {
			halfMissed.addScore(GameScore.STATUS_MISS);
		}
		assertEquals("F", halfMissed.getRank());
	}

	@Test
	public void badAndMissEndTheComboAndTheTotalAddsTheLongestCombo() {
		GameScore score = score(GameScore.STATUS_PERFECT, GameScore.STATUS_PERFECT, GameScore.STATUS_PERFECT,
				GameScore.STATUS_MISS, GameScore.STATUS_GOOD, GameScore.STATUS_HIDDEN, GameScore.STATUS_BAD,
				GameScore.STATUS_GREAT);
		assertEquals(3, score.getMaxComboCount());
		assertEquals(1, score.getComboCount());
		// (bad 1 + good 2 + great 3 + 3 perfect × 4 + max combo 3) × 10
		assertEquals(210, score.getTotalScore());
	}
}
