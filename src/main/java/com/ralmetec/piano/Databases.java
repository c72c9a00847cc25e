/*
 * Creates and seeds the app's SQLite song store, and serves the reads and high-score writes the
 * game needs. On first creation, onCreate builds a PianoScore table with one row per song and a
 * Notes table with one row per part. It then parses eight bundled XML sheets through XMLParser
 * into PianoSheet objects and inserts each one through updateDb. Readers get Cursors over these
 * rows, which the caller owns and closes, and updateHighScore raises a stored best score only when
 * the new one is higher.
 */
package com.ralmetec.piano;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class Databases  extends SQLiteOpenHelper {
	
    public static final String DATABASE_NAME = "piano.db";
    public static final String PIANO_SCORE_ID = "PianoScoreId";
    public static final String HIGH_SCORE = "high_score";
    
    /**
     * These are column positions in a "select *" over PianoScore, in CREATE order from _id at 0 to
     * Title at 9. They must change along with any change to that statement.
     */
    public static final int PIANO_SCORE_ID_INDEX = 0;
    public static final int PIANO_SCORE_MEASURE_INDEX = PIANO_SCORE_ID_INDEX+1;
    public static final int PIANO_SCORE_DURATION_INDEX = PIANO_SCORE_MEASURE_INDEX+1;
    public static final int PIANO_SCORE_DIFFICULTY_INDEX = PIANO_SCORE_DURATION_INDEX+1;
    public static final int PIANO_SCORE_SPEED_INDEX = PIANO_SCORE_DIFFICULTY_INDEX+1;
    public static final int PIANO_SCORE_FLOWING_SPEED_INDEX = PIANO_SCORE_SPEED_INDEX+1;
    public static final int PIANO_SCORE_START_POS_INDEX = PIANO_SCORE_FLOWING_SPEED_INDEX+1;
    public static final int PIANO_SCORE_PART_COUNT_INDEX = PIANO_SCORE_START_POS_INDEX+1;
    public static final int PIANO_SCORE_HIGH_SCORE_INDEX = PIANO_SCORE_PART_COUNT_INDEX+1;
    public static final int PIANO_SCORE_TITLE_INDEX = PIANO_SCORE_HIGH_SCORE_INDEX+1;
    
    private static final int DATABASE_VERSION = 1;
    public static final String CREATE_PIANO_SCORE_TABLE =
	    "CREATE TABLE PianoScore (" +
	            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
	            "Measure INTEGER, " +
	            "Duration INTEGER, " +
	            "Difficulty INTEGER, " +
	            "Speed INTEGER, " +
	            "flowing_speed INTEGER, " +
	            "StartPositon INTEGER, " +
	            "PartCount INTEGER, " +
	            HIGH_SCORE +" INTEGER DEFAULT 0, " +
	            "Title TEXT);";
	    
    public static final String CREATE_NOTES_TABLE =
	    "CREATE TABLE Notes (" +
	            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
	            PIANO_SCORE_ID +" INTEGER, " +
	            "PartId INTEGER, " +
	            "PartDuration INTEGER, " +
	            HIGH_SCORE +" INTEGER DEFAULT 0, " +
	            "Note TEXT" +
	            ");";
    
    /**
     * Kept for loading the XML resources during onCreate.
     */
    private Context mContext;

    public Databases(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
         // Any SQL failure is printed and swallowed, so onCreate returns normally and keeps
         // whatever was created before the failure.
         try {
            db.execSQL(CREATE_PIANO_SCORE_TABLE);
            db.execSQL(CREATE_NOTES_TABLE);
            updatedatabase(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
            int db_version_old,
            int db_version_new) {
    }
    
    /**
     * Parses and inserts each song in turn. The first parse or SQL error stops the run, so earlier
     * songs stay stored and the rest are missing. The boolean result reports full success, but
     * onCreate does not read it.
     */
    private boolean updatedatabase(SQLiteDatabase db) {
    	boolean result = false;
    	
    	try {
    		XMLParser parser = new XMLParser(mContext, R.xml.happy_birthday);
    		parser.parseXmlResource();
    		updateDb(parser.getPianoSheet(), db);
    		parser = new XMLParser(mContext, R.xml.jingle_bells);
			parser.parseXmlResource();
			updateDb(parser.getPianoSheet(), db);
			parser = new XMLParser(mContext, R.xml.look_out_the_window);
			parser.parseXmlResource();
			updateDb(parser.getPianoSheet(), db);
			parser = new XMLParser(mContext, R.xml.rudolph_the_red_nosed_reindeer);
			parser.parseXmlResource();
			updateDb(parser.getPianoSheet(), db);
			parser = new XMLParser(mContext, R.xml.santa_claus_is_coming_to_town);
			parser.parseXmlResource();
			updateDb(parser.getPianoSheet(), db);
			parser = new XMLParser(mContext, R.xml.silent_night);
			parser.parseXmlResource();
			updateDb(parser.getPianoSheet(), db);
			parser = new XMLParser(mContext, R.xml.twinkle_twinkle_little_star);
			parser.parseXmlResource();
			updateDb(parser.getPianoSheet(), db);
			parser = new XMLParser(mContext, R.xml.for_elise);
			parser.parseXmlResource();
			updateDb(parser.getPianoSheet(), db);
    		
    		result = true;
    	} catch (SQLiteException e) {
    		e.printStackTrace();
    	} catch (XmlPullParserException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
		}
    	return result;
    }
    
    /**
     * Inserts the song row, then one Notes row per part, numbered from 1. When there is more than
     * one part, the last part is skipped: a sheet with 3 parts yields rows for parts 1 and 2,
     * while a sheet with 1 part yields part 1. The PianoScore row still records the full part
     * count.
     */
    private void updateDb(PianoSheet sheet, SQLiteDatabase db) {
    	int scoreId = addPianoScore(sheet, db);

		// insertOrThrow returns the new row id, and an autoincrement key starts at 1, so a
		// positive id means the song row exists.
		if (scoreId > 0) {
			int partCount = sheet.getTotalPartCount();
			if (partCount > 1) {
				partCount--;
			}
			
			for (int i = 0; i < partCount; i++) {
				addPianoScoreParts(sheet, db, scoreId, i + 1);
			}
		}
    }

	/**
	 * Returns the new row id narrowed to int. high_score is left at its column default of 0.
	 */
	private int addPianoScore(PianoSheet sheet, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("Measure", sheet.getMeasure());
		values.put("Duration", sheet.getDuration());
		values.put("Difficulty", sheet.getDifficulty());
		values.put("Speed", sheet.getSpeed());
		values.put("flowing_speed", sheet.getFlowingSpeed());
		values.put("StartPositon", sheet.getStartPosition());
		values.put("PartCount", sheet.getTotalPartCount());
		values.put("Title", sheet.getTitle());

		return (int) db.insertOrThrow("PianoScore", null, values);
	}
	
	private int addPianoScoreParts(PianoSheet sheet, SQLiteDatabase db,
			int pianoscoreid, int partid) {
		ContentValues values = new ContentValues();
		values.put("PianoScoreId", pianoscoreid);
		values.put("PartId", partid);
		// The duration and note text come from the sheet for this part number.
		values.put("PartDuration", sheet.getNotesDuration(partid));
		values.put("Note", sheet.getNotesForDb(partid));

		return (int) db.insertOrThrow("Notes", null, values);
	}
	
	/**
	 * A negative id returns every song. Any other id filters on _id, so an id of 0 finds no seeded
	 * song.
	 */
	public Cursor getPianoScore(int pianoScoreId) {
		String query;

		if (pianoScoreId < 0) {
			query = String.format("select * from %s", "PianoScore");
		} else {
			query = String.format("select * from %s where _id=%s",
					"PianoScore", String.valueOf(pianoScoreId));
		}
		
		return getReadableDatabase().rawQuery(query, null);
	}
	
	/**
	 * Returns only the Note column. A positive partId selects that one part; zero or a negative
	 * value returns every part of the song, with no ORDER BY.
	 */
	public Cursor getPianoPartNotes(int pianoScoreId, int partId) {	
		String query;
			
		if (partId > 0) {
			query = String.format("select Note from %s where PianoScoreId=%s AND PartId=%s",
					"Notes",
					String.valueOf(pianoScoreId),
					String.valueOf(partId));
		} else {
			query = String.format("select Note from %s where PianoScoreId=%s",
					"Notes",
					String.valueOf(pianoScoreId));
		}
		
		return getReadableDatabase().rawQuery(query, null);
	}
	
	/**
	 * Returns rows sorted by PartId ascending, each with the part's duration and best score. The
	 * id is passed as a bound argument rather than formatted into the query.
	 */
	public Cursor getPartsDurationCursor(int pianoScoreId) {
		SQLiteDatabase sqliteDatabase = getReadableDatabase();
		
		return sqliteDatabase.query("Notes",
				new String[]{"PartId", "PartDuration", HIGH_SCORE},
				PIANO_SCORE_ID + "=?",
				new String[]{String.valueOf(pianoScoreId)},
				null,
				null,
				"PartId".concat(" ASC"));
	}
	
	/**
	 * The where clause includes high_score < score, so a row changes only on a new record, and the
	 * returned count of updated rows tells whether it was one. With 120 stored, a score of 150
	 * returns 1 and stores 150, while a score of 100 returns 0. A positive partId targets that
	 * part's Notes row; otherwise the song's PianoScore row is updated.
	 */
	public int updateHighScore(int pianoScoreId, int partId, int score) {
		String table;
		String whereClause;
		String[] whereArgs;
		if (partId > 0) {
			table = "Notes";
			whereClause = PIANO_SCORE_ID + "==? AND PartId==? AND " + HIGH_SCORE + "<?";
			whereArgs = new String[] {
					String.valueOf(pianoScoreId),
					String.valueOf(partId),
					String.valueOf(score)
					};
		} else {
			table = "PianoScore";
			whereClause = "_id==? AND " + HIGH_SCORE + "<?";
			whereArgs = new String[] {
					String.valueOf(pianoScoreId),
					String.valueOf(score)
					};
		}
				
		ContentValues contentValues = new ContentValues();
		contentValues.put(HIGH_SCORE, score);
		
		return getWritableDatabase().update(table, contentValues, whereClause, whereArgs);
	}
}
