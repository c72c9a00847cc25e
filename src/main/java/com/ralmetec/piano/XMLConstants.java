package com.ralmetec.piano;

/**
 * The parser compares these names ignoring case. Changing a value changes which tag or attribute
 * name the score XML must use.
 */
public class XMLConstants {

	/* XML top-level node */
	public static final String ROOT_TITLE = "PianoScore";

	/* XML sub-tags of Score */
	public static final String TITLE = "Title";
	public static final String MEASURE = "Measure";
	public static final String DURATION = "Duration";
	public static final String DIFFICULTY = "Difficulty";
	public static final String SPEED = "Speed";
	public static final String FLOWING_SPEED = "flowing_speed";
	public static final String START_POS = "StartPositon";
	public static final String PART_COUNT = "PartCount";

	/* XML Notes tag */
	public static final String NOTES = "Notes";

	/* XML Note tag and its attributes */
	public static final String NOTE = "Note";
	public static final String NOTE_NAME = "NoteName";
	public static final String NOTE_VALUE = "NoteValue";

	/* XML attributes of Notes */
	public static final String PART_ID = "PartId";
	public static final String PART_DURATION = "PartDuration";

}
