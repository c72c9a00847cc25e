/*
 * Holds the integer tables a piano app uses for notes and converts between them with switch
 * lookups. Pitches rise by one per semitone from 21 (the lowest A) to 108 (the top C), so each
 * octave spans 12 values. Durations are chosen by an index constant, and getNoteLength turns that
 * index into a length. getWhiteKeyboardIndex and getWhiteNoteIndex map between a white key's
 * position, counted from 0 at the lowest note, and its pitch value. isBlackKeyboard tells whether
 * a pitch value is a sharp key, and every method is static and keeps no state.
 */
package com.ralmetec.piano;

public class MusicalNote {
	private static final int SEMIQUAVER = 1;
	private static final int QUAVER = 2;
	private static final int CROTCHET = 3;
	private static final int MINIM = 4;
	private static final int SEMIBREVE = 5;
	private static final int BREVE = 6;
	private static final int LONGA = 7;

	/**
	 * Lengths are on a scale where a crotchet is 1000 and each base length is half the next one
	 * up. A dotted length is 1.5 times its base and a double-dotted length is 1.75 times, rounded
	 * to a whole number where needed: 125 × 1.5 = 187.5 becomes 188 and 125 × 1.75 = 218.75
	 * becomes 219.
	 */
	private static final long DEMISEMIQUAVER_LENGTH = 125;
	private static final long DEMISEMIQUAVER_DOTTED_LENGTH = 188;
	private static final long DEMISEMIQUAVER_D_DOTTED_LENGTH = 219;

	/**
	 * 438 is 250 × 1.75 = 437.5 rounded up; every value from the quaver group down is exact.
	 */
	private static final long SEMIQUAVER_LENGTH = 250;
	private static final long SEMIQUAVER_DOTTED_LENGTH = 375;
	private static final long SEMIQUAVER_D_DOTTED_LENGTH = 438;

	private static final long QUAVER_LENGTH = 500;
	private static final long QUAVER_DOTTED_LENGTH = 750;
	private static final long QUAVER_D_DOTTED_LENGTH = 875;

	/**
	 * The crotchet is the reference length; the base lengths below and above it halve or double
	 * from 1000.
	 */
	private static final long CROTCHET_LENGTH = 1000;
	private static final long CROTCHET_DOTTED_LENGTH = 1500;
	private static final long CROTCHET_D_DOTTED_LENGTH = 1750;

	private static final long MINIM_LENGTH = 2000;
	private static final long MINIM_DOTTED_LENGTH = 3000;
	private static final long MINIM_D_DOTTED_LENGTH = 3500;

	private static final long SEMIBREVE_LENGTH = 4000;
	private static final long SEMIBREVE_DOTTED_LENGTH = 6000;
	private static final long SEMIBREVE_D_DOTTED_LENGTH = 7000;

	private static final long BREVE_LENGTH = 8000;
	private static final long BREVE_DOTTED_LENGTH = 12000;
	private static final long BREVE_D_DOTTED_LENGTH = 14000;

	/**
	 * Duration indices come in groups of three per note value (plain, dotted, double-dotted), so a
	 * plain index is 3k+1 for k from 0 (demisemiquaver) to 6 (breve). Only the values 1–21 have a
	 * length in getNoteLength.
	 */
	public static final int DEMISEMIQUAVER_INDEX = 1;
	public static final int DEMISEMIQUAVER_DOTTED_INDEX = 2;
	public static final int DEMISEMIQUAVER_D_DOTTED_INDEX = 3;

	public static final int SEMIQUAVER_INDEX = 4;
	public static final int SEMIQUAVER_DOTTED_INDEX = 5;
	public static final int SEMIQUAVER_D_DOTTED_INDEX = 6;

	public static final int QUAVER_INDEX = 7;
	public static final int QUAVER_DOTTED_INDEX = 8;
	public static final int QUAVER_D_DOTTED_INDEX = 9;

	public static final int CROTCHET_INDEX = 10;
	public static final int CROTCHET_DOTTED_INDEX = 11;
	public static final int CROTCHET_D_DOTTED_INDEX = 12;

	public static final int MINIM_INDEX = 13;
	public static final int MINIM_DOTTED_INDEX = 14;
	public static final int MINIM_D_DOTTED_INDEX = 15;

	public static final int SEMIBREVE_INDEX = 16;
	public static final int SEMIBREVE_DOTTED_INDEX = 17;
	public static final int SEMIBREVE_D_DOTTED_INDEX = 18;

	public static final int BREVE_INDEX = 19;
	public static final int BREVE_DOTTED_INDEX = 20;
	public static final int BREVE_D_DOTTED_INDEX = 21;

	/**
	 * Both values lie outside every duration group, so getNoteLength gives 0 for them.
	 */
	public static final int TEST_NOTE_INDEX = 98;
	public static final int THE_SAME_TIME_NOTE_INDEX = 99;

	/**
	 * There are 36 black keys: one sharp below the first C plus five in each of seven octaves.
	 * There are 52 white keys: A and B below the first C, seven per octave for seven octaves, and
	 * the top C. These counts match the case lists in isBlackKeyboard and getWhiteNoteIndex.
	 */
	public static final int COUNT_BLACK_KEY = 5 * 7 + 1;
	public static final int COUNT_WHITE_KEY = 7 * 7 + 3;
	public static final int COUNT_OCTAVE_KEY = 12;
	public static final int COUNT_OCTAVE_WHITE_KEY = 7;
	public static final int COUNT_OCTAVE_BLACK_KEY = 5;

	/**
	 * Lies outside the 21–108 pitch range, so isBlackKeyboard returns false for it and
	 * getWhiteNoteIndex returns -1.
	 */
	public static final int NOTE_TEST = -1;

	/**
	 * Each flat constant reuses the value of the sharp one semitone below it, so NOTE_0B_F and
	 * NOTE_0A_S are both 22. Java rejects duplicate case labels, so a switch in this class can
	 * name only one constant of each pair.
	 */
	public static final int NOTE_0A = 21;
	public static final int NOTE_0A_S = 22;
	public static final int NOTE_0B = 23;
	public static final int NOTE_0B_F = 22;

	/**
	 * Octave numbers change at C, so NOTE_1C (24) is three semitones above NOTE_0A (21), and each
	 * C is 12 above the one before: 24, 36, 48 and so on up to 108.
	 */
	public static final int NOTE_1C = 24;
	public static final int NOTE_1C_S = 25;
	public static final int NOTE_1D = 26;
	public static final int NOTE_1D_S = 27;
	public static final int NOTE_1D_F = 25;
	public static final int NOTE_1E = 28;
	public static final int NOTE_1E_F = 27;
	public static final int NOTE_1F = 29;
	public static final int NOTE_1F_S = 30;
	public static final int NOTE_1G = 31;
	public static final int NOTE_1G_S = 32;
	public static final int NOTE_1G_F = 30;
	public static final int NOTE_1A = 33;
	public static final int NOTE_1A_S = 34;
	public static final int NOTE_1A_F = 32;
	public static final int NOTE_1B = 35;
	public static final int NOTE_1B_F = 34;

	public static final int NOTE_2C = 36;
	public static final int NOTE_2C_S = 37;
	public static final int NOTE_2D = 38;
	public static final int NOTE_2D_S = 39;
	public static final int NOTE_2D_F = 37;
	public static final int NOTE_2E = 40;
	public static final int NOTE_2E_F = 39;
	public static final int NOTE_2F = 41;
	public static final int NOTE_2F_S = 42;
	public static final int NOTE_2G = 43;
	public static final int NOTE_2G_S = 44;
	public static final int NOTE_2G_F = 42;
	public static final int NOTE_2A = 45;
	public static final int NOTE_2A_S = 46;
	public static final int NOTE_2A_F = 44;
	public static final int NOTE_2B = 47;
	public static final int NOTE_2B_F = 46;

	public static final int NOTE_3C = 48;
	public static final int NOTE_3C_S = 49;
	public static final int NOTE_3D = 50;
	public static final int NOTE_3D_S = 51;
	public static final int NOTE_3D_F = 49;
	public static final int NOTE_3E = 52;
	public static final int NOTE_3E_F = 51;
	public static final int NOTE_3F = 53;
	public static final int NOTE_3F_S = 54;
	public static final int NOTE_3G = 55;
	public static final int NOTE_3G_S = 56;
	public static final int NOTE_3G_F = 54;
	public static final int NOTE_3A = 57;
	public static final int NOTE_3A_S = 58;
	public static final int NOTE_3A_F = 56;
	public static final int NOTE_3B = 59;
	public static final int NOTE_3B_F = 58;

	public static final int NOTE_4C = 60;
	public static final int NOTE_4C_S = 61;
	public static final int NOTE_4D = 62;
	public static final int NOTE_4D_S = 63;
	public static final int NOTE_4D_F = 61;
	public static final int NOTE_4E = 64;
	public static final int NOTE_4E_F = 63;
	public static final int NOTE_4F = 65;
	public static final int NOTE_4F_S = 66;
	public static final int NOTE_4G = 67;
	public static final int NOTE_4G_S = 68;
	public static final int NOTE_4G_F = 66;
	public static final int NOTE_4A = 69;
	public static final int NOTE_4A_S = 70;
	public static final int NOTE_4A_F = 68;
	public static final int NOTE_4B = 71;
	public static final int NOTE_4B_F = 70;

	public static final int NOTE_5C = 72;
	public static final int NOTE_5C_S = 73;
	public static final int NOTE_5D = 74;
	public static final int NOTE_5D_S = 75;
	public static final int NOTE_5D_F = 73;
	public static final int NOTE_5E = 76;
	public static final int NOTE_5E_F = 75;
	public static final int NOTE_5F = 77;
	public static final int NOTE_5F_S = 78;
	public static final int NOTE_5G = 79;
	public static final int NOTE_5G_S = 80;
	public static final int NOTE_5G_F = 78;
	public static final int NOTE_5A = 81;
	public static final int NOTE_5A_S = 82;
	public static final int NOTE_5A_F = 80;
	public static final int NOTE_5B = 83;
	public static final int NOTE_5B_F = 82;

	public static final int NOTE_6C = 84;
	public static final int NOTE_6C_S = 85;
	public static final int NOTE_6D = 86;
	public static final int NOTE_6D_S = 87;
	public static final int NOTE_6D_F = 85;
	public static final int NOTE_6E = 88;
	public static final int NOTE_6E_F = 87;
	public static final int NOTE_6F = 89;
	public static final int NOTE_6F_S = 90;
	public static final int NOTE_6G = 91;
	public static final int NOTE_6G_S = 92;
	public static final int NOTE_6G_F = 90;
	public static final int NOTE_6A = 93;
	public static final int NOTE_6A_S = 94;
	public static final int NOTE_6A_F = 92;
	public static final int NOTE_6B = 95;
	public static final int NOTE_6B_F = 94;

	public static final int NOTE_7C = 96;
	public static final int NOTE_7C_S = 97;
	public static final int NOTE_7D = 98;
	public static final int NOTE_7D_S = 99;
	public static final int NOTE_7D_F = 97;
	public static final int NOTE_7E = 100;
	public static final int NOTE_7E_F = 99;
	public static final int NOTE_7F = 101;
	public static final int NOTE_7F_S = 102;
	public static final int NOTE_7G = 103;
	public static final int NOTE_7G_S = 104;
	public static final int NOTE_7G_F = 102;
	public static final int NOTE_7A = 105;
	public static final int NOTE_7A_S = 106;
	public static final int NOTE_7A_F = 104;
	public static final int NOTE_7B = 107;
	public static final int NOTE_7B_F = 106;

	/**
	 * The highest pitch; no sharp follows it, which is why the white-key count ends with one extra
	 * key.
	 */
	public static final int NOTE_8C = 108;

	/**
	 * One below NOTE_0A, so both lookups treat it as neither a black key nor a white key.
	 */
	public static final int NOTE_REST = 20;

	/**
	 * Returns the length for a duration index by direct lookup, so CROTCHET_DOTTED_INDEX (11)
	 * gives 1500. Any index outside the 1–21 table, such as 0, TEST_NOTE_INDEX or
	 * THE_SAME_TIME_NOTE_INDEX, falls to the default and yields 0.
	 */
	public static long getNoteLength(int index) {
		// Stays 0 when no case matches, so callers get 0 rather than an error for an unknown
		// index.
		long noteLength = 0;
		switch (index) {
		case DEMISEMIQUAVER_INDEX:
			noteLength = DEMISEMIQUAVER_LENGTH;
			break;
		case SEMIQUAVER_INDEX:
			noteLength = SEMIQUAVER_LENGTH;
			break;
		case QUAVER_INDEX:
			noteLength = QUAVER_LENGTH;
			break;
		case CROTCHET_INDEX:
			noteLength = CROTCHET_LENGTH;
			break;
		case MINIM_INDEX:
			noteLength = MINIM_LENGTH;
			break;
		case SEMIBREVE_INDEX:
			noteLength = SEMIBREVE_LENGTH;
			break;
		case BREVE_INDEX:
			noteLength = BREVE_LENGTH;
			break;

		case DEMISEMIQUAVER_DOTTED_INDEX:
			noteLength = DEMISEMIQUAVER_DOTTED_LENGTH;
			break;
		case SEMIQUAVER_DOTTED_INDEX:
			noteLength = SEMIQUAVER_DOTTED_LENGTH;
			break;
		case QUAVER_DOTTED_INDEX:
			noteLength = QUAVER_DOTTED_LENGTH;
			break;
		case CROTCHET_DOTTED_INDEX:
			noteLength = CROTCHET_DOTTED_LENGTH;
			break;
		case MINIM_DOTTED_INDEX:
			noteLength = MINIM_DOTTED_LENGTH;
			break;
		case SEMIBREVE_DOTTED_INDEX:
			noteLength = SEMIBREVE_DOTTED_LENGTH;
			break;
		case BREVE_DOTTED_INDEX:
			noteLength = BREVE_DOTTED_LENGTH;
			break;

		case DEMISEMIQUAVER_D_DOTTED_INDEX:
			noteLength = DEMISEMIQUAVER_D_DOTTED_LENGTH;
			break;
		case SEMIQUAVER_D_DOTTED_INDEX:
			noteLength = SEMIQUAVER_D_DOTTED_LENGTH;
			break;
		case QUAVER_D_DOTTED_INDEX:
			noteLength = QUAVER_D_DOTTED_LENGTH;
			break;
		case CROTCHET_D_DOTTED_INDEX:
			noteLength = CROTCHET_D_DOTTED_LENGTH;
			break;
		case MINIM_D_DOTTED_INDEX:
			noteLength = MINIM_D_DOTTED_LENGTH;
			break;
		case SEMIBREVE_D_DOTTED_INDEX:
			noteLength = SEMIBREVE_D_DOTTED_LENGTH;
			break;
		case BREVE_D_DOTTED_INDEX:
			noteLength = BREVE_D_DOTTED_LENGTH;
			break;
		default:
			break;
		}
		return noteLength;
	}

	/**
	 * Maps a white-key position (0 for the lowest A up to 51 for the top C) to its pitch value.
	 * Position 23 gives 60, and position 24 gives NOTE_4D (62), skipping the black key 61.
	 * Positions outside 0–51 are not rejected; they return NOTE_4C (60). For every position in
	 * range this is the inverse of getWhiteNoteIndex.
	 */
	public static int getWhiteKeyboardIndex(int position) {
		// This starting value is what any position outside 0–51 returns.
		int musicalNoteIndex = MusicalNote.NOTE_4C;
		switch (position) {
		// Positions 0 and 1 are the two white keys below the first C; from position 2 onward,
		// positions repeat in runs of seven from C to B.
		case 0:
			musicalNoteIndex = MusicalNote.NOTE_0A;
			break;
		case 1:
			musicalNoteIndex = MusicalNote.NOTE_0B;
			break;
		case 2:
			musicalNoteIndex = MusicalNote.NOTE_1C;
			break;
		case 3:
			musicalNoteIndex = MusicalNote.NOTE_1D;
			break;
		case 4:
			musicalNoteIndex = MusicalNote.NOTE_1E;
			break;
		case 5:
			musicalNoteIndex = MusicalNote.NOTE_1F;
			break;
		case 6:
			musicalNoteIndex = MusicalNote.NOTE_1G;
			break;
		case 7:
			musicalNoteIndex = MusicalNote.NOTE_1A;
			break;
		case 8:
			musicalNoteIndex = MusicalNote.NOTE_1B;
			break;
		case 9:
			musicalNoteIndex = MusicalNote.NOTE_2C;
			break;
		case 10:
			musicalNoteIndex = MusicalNote.NOTE_2D;
			break;
		case 11:
			musicalNoteIndex = MusicalNote.NOTE_2E;
			break;
		case 12:
			musicalNoteIndex = MusicalNote.NOTE_2F;
			break;
		case 13:
			musicalNoteIndex = MusicalNote.NOTE_2G;
			break;
		case 14:
			musicalNoteIndex = MusicalNote.NOTE_2A;
			break;
		case 15:
			musicalNoteIndex = MusicalNote.NOTE_2B;
			break;
		case 16:
			musicalNoteIndex = MusicalNote.NOTE_3C;
			break;
		case 17:
			musicalNoteIndex = MusicalNote.NOTE_3D;
			break;
		case 18:
			musicalNoteIndex = MusicalNote.NOTE_3E;
			break;
		case 19:
			musicalNoteIndex = MusicalNote.NOTE_3F;
			break;
		case 20:
			musicalNoteIndex = MusicalNote.NOTE_3G;
			break;
		case 21:
			musicalNoteIndex = MusicalNote.NOTE_3A;
			break;
		case 22:
			musicalNoteIndex = MusicalNote.NOTE_3B;
			break;
		case 23:
			musicalNoteIndex = MusicalNote.NOTE_4C;
			break;
		case 24:
			musicalNoteIndex = MusicalNote.NOTE_4D;
			break;
		case 25:
			musicalNoteIndex = MusicalNote.NOTE_4E;
			break;
		case 26:
			musicalNoteIndex = MusicalNote.NOTE_4F;
			break;
		case 27:
			musicalNoteIndex = MusicalNote.NOTE_4G;
			break;
		case 28:
			musicalNoteIndex = MusicalNote.NOTE_4A;
			break;
		case 29:
			musicalNoteIndex = MusicalNote.NOTE_4B;
			break;
		case 30:
			musicalNoteIndex = MusicalNote.NOTE_5C;
			break;
		case 31:
			musicalNoteIndex = MusicalNote.NOTE_5D;
			break;
		case 32:
			musicalNoteIndex = MusicalNote.NOTE_5E;
			break;
		case 33:
			musicalNoteIndex = MusicalNote.NOTE_5F;
			break;
		case 34:
			musicalNoteIndex = MusicalNote.NOTE_5G;
			break;
		case 35:
			musicalNoteIndex = MusicalNote.NOTE_5A;
			break;
		case 36:
			musicalNoteIndex = MusicalNote.NOTE_5B;
			break;
		case 37:
			musicalNoteIndex = MusicalNote.NOTE_6C;
			break;
		case 38:
			musicalNoteIndex = MusicalNote.NOTE_6D;
			break;
		case 39:
			musicalNoteIndex = MusicalNote.NOTE_6E;
			break;
		case 40:
			musicalNoteIndex = MusicalNote.NOTE_6F;
			break;
		case 41:
			musicalNoteIndex = MusicalNote.NOTE_6G;
			break;
		case 42:
			musicalNoteIndex = MusicalNote.NOTE_6A;
			break;
		case 43:
			musicalNoteIndex = MusicalNote.NOTE_6B;
			break;
		case 44:
			musicalNoteIndex = MusicalNote.NOTE_7C;
			break;
		case 45:
			musicalNoteIndex = MusicalNote.NOTE_7D;
			break;
		case 46:
			musicalNoteIndex = MusicalNote.NOTE_7E;
			break;
		case 47:
			musicalNoteIndex = MusicalNote.NOTE_7F;
			break;
		case 48:
			musicalNoteIndex = MusicalNote.NOTE_7G;
			break;
		case 49:
			musicalNoteIndex = MusicalNote.NOTE_7A;
			break;
		case 50:
			musicalNoteIndex = MusicalNote.NOTE_7B;
			break;
		case 51:
			musicalNoteIndex = MusicalNote.NOTE_8C;
			break;
		default:
			break;
		}
		return musicalNoteIndex;
	}

	/**
	 * Reports whether a pitch value is one of the 36 black keys; only sharp names appear as labels
	 * because each flat shares its value with a sharp. Any other value gives false, including
	 * white keys, NOTE_REST, NOTE_TEST and numbers outside 21–108. For example, 61 (NOTE_4C_S)
	 * gives true and 62 (NOTE_4D) gives false.
	 */
	public static boolean isBlackKeyboard(int keyIndex) {
		boolean isBlackKeyboard;
		switch (keyIndex) {
		// The only black key below the first C, lying between the two lowest white keys.
		case NOTE_0A_S:
		case NOTE_1C_S:
		case NOTE_1D_S:
		case NOTE_1F_S:
		case NOTE_1G_S:
		case NOTE_1A_S:
		case NOTE_2C_S:
		case NOTE_2D_S:
		case NOTE_2F_S:
		case NOTE_2G_S:
		case NOTE_2A_S:
		case NOTE_3C_S:
		case NOTE_3D_S:
		case NOTE_3F_S:
		case NOTE_3G_S:
		case NOTE_3A_S:
		case NOTE_4C_S:
		case NOTE_4D_S:
		case NOTE_4F_S:
		case NOTE_4G_S:
		case NOTE_4A_S:
		case NOTE_5C_S:
		case NOTE_5D_S:
		case NOTE_5F_S:
		case NOTE_5G_S:
		case NOTE_5A_S:
		case NOTE_6C_S:
		case NOTE_6D_S:
		case NOTE_6F_S:
		case NOTE_6G_S:
		case NOTE_6A_S:
		case NOTE_7C_S:
		case NOTE_7D_S:
		case NOTE_7F_S:
		case NOTE_7G_S:
		case NOTE_7A_S: {
			isBlackKeyboard = true;
			break;
		}
		default:
			isBlackKeyboard = false;
		}
		return isBlackKeyboard;
	}

	/**
	 * Inverse of getWhiteKeyboardIndex: turns a white-key pitch value into its position 0–51. It
	 * returns -1 for a black key or any value not in the table. For example, NOTE_4C (60) gives 23
	 * and NOTE_4C_S (61) gives -1, so -1 tells a caller that the value has no white-key position.
	 */
	public static int getWhiteNoteIndex(int noteIndex) {
		// Stays -1 when no case matches.
		int index = -1;
		switch (noteIndex) {
		case NOTE_0A:
			index = 0;
			break;
		case NOTE_0B:
			index = 1;
			break;
		case NOTE_1C:
			index = 2;
			break;
		case NOTE_1D:
			index = 3;
			break;
		case NOTE_1E:
			index = 4;
			break;
		case NOTE_1F:
			index = 5;
			break;
		case NOTE_1G:
			index = 6;
			break;
		case NOTE_1A:
			index = 7;
			break;
		case NOTE_1B:
			index = 8;
			break;
		case NOTE_2C:
			index = 9;
			break;
		case NOTE_2D:
			index = 10;
			break;
		case NOTE_2E:
			index = 11;
			break;
		case NOTE_2F:
			index = 12;
			break;
		case NOTE_2G:
			index = 13;
			break;
		case NOTE_2A:
			index = 14;
			break;
		case NOTE_2B:
			index = 15;
			break;
		case NOTE_3C:
			index = 16;
			break;
		case NOTE_3D:
			index = 17;
			break;
		case NOTE_3E:
			index = 18;
			break;
		case NOTE_3F:
			index = 19;
			break;
		case NOTE_3G:
			index = 20;
			break;
		case NOTE_3A:
			index = 21;
			break;
		case NOTE_3B:
			index = 22;
			break;
		case NOTE_4C:
			index = 23;
			break;
		case NOTE_4D:
			index = 24;
			break;
		case NOTE_4E:
			index = 25;
			break;
		case NOTE_4F:
			index = 26;
			break;
		case NOTE_4G:
			index = 27;
			break;
		case NOTE_4A:
			index = 28;
			break;
		case NOTE_4B:
			index = 29;
			break;
		case NOTE_5C:
			index = 30;
			break;
		case NOTE_5D:
			index = 31;
			break;
		case NOTE_5E:
			index = 32;
			break;
		case NOTE_5F:
			index = 33;
			break;
		case NOTE_5G:
			index = 34;
			break;
		case NOTE_5A:
			index = 35;
			break;
		case NOTE_5B:
			index = 36;
			break;
		case NOTE_6C:
			index = 37;
			break;
		case NOTE_6D:
			index = 38;
			break;
		case NOTE_6E:
			index = 39;
			break;
		case NOTE_6F:
			index = 40;
			break;
		case NOTE_6G:
			index = 41;
			break;
		case NOTE_6A:
			index = 42;
			break;
		case NOTE_6B:
			index = 43;
			break;
		case NOTE_7C:
			index = 44;
			break;
		case NOTE_7D:
			index = 45;
			break;
		case NOTE_7E:
			index = 46;
			break;
		case NOTE_7F:
			index = 47;
			break;
		case NOTE_7G:
			index = 48;
			break;
		case NOTE_7A:
			index = 49;
			break;
		case NOTE_7B:
			index = 50;
			break;
		case NOTE_8C:
			index = 51;
			break;

		default:
			break;
		}
		return index;
	}
}
