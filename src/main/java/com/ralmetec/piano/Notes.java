/*
 * Holds one part's note sequence with its duration and high score, and turns the sequence into a
 * comma-separated string. Each note packs a name and a value into one integer as name * 100 +
 * value; the decoding constructor and decodeValue reverse this with division and remainder.
 */
package com.ralmetec.piano;

import java.util.ArrayList;

public class Notes{
    final static public String SEPERATOR = ",";
    final static public int NOTE_NAME_MULTIPLIER = 100;
    ArrayList<Note> mNoteArray = new ArrayList<Note>();
    int mNotePartId;
    int mDuration;
    int mHighScore;
    
    public static class Note{
        int mNoteName;
        int mNoteValue;
        
        public Note(int noteName, int noteValue){
            mNoteName = noteName;
            mNoteValue = noteValue;
        }
        
        public Note(int encodedValue){
            decodeValue(encodedValue);
        }
        
        public int getNoteName(){
            return mNoteName;
        }
        
        public int getNoteValue(){
            return mNoteValue;
        }
        
        public int getEncodedValue(){
            // E.g. name 45 and value 8 give 4508; the packing only round-trips while the value is
            // between 0 and 99.
            return mNoteName*NOTE_NAME_MULTIPLIER+mNoteValue;
        }
        
        public void decodeValue(int decodedValue){
            // 4508 splits into 4508 / 100 = 45 and 4508 % 100 = 8.
            mNoteName = decodedValue/NOTE_NAME_MULTIPLIER;
            mNoteValue = decodedValue%NOTE_NAME_MULTIPLIER;
        }
    }
    
    public Notes(int id){
        this.mNotePartId = id;
    }
    
    public void setPartId(int id){
        this.mNotePartId = id;
    }
    
    public void setDuration(int duration){
        this.mDuration = duration;
    }
    
    public void setHighScore(int score){
        this.mHighScore = score;
    }
    
    public int getHighScore(){
        return this.mHighScore;
    }
    
    public void addNote(int keyIndex, int duration){
        // The key index is stored as the note name and the duration as its value.
        Note newNote = new Note(keyIndex, duration);
        mNoteArray.add(newNote);
    }
    
    public int getPartId(){
        return this.mNotePartId;
    }
    
    public int getDuration(){
        return this.mDuration;
    }
    
    public String getNoteString(){
        StringBuilder builder = new StringBuilder();
        // The first note is read before the loop, so the list must hold at least one; e.g. two
        // notes give "4508,4604".
        builder.append(mNoteArray.get(0).getEncodedValue());
        
        int size = this.mNoteArray.size();
        for(int i=1; i<size; i++){
            builder.append(SEPERATOR);
            builder.append(mNoteArray.get(i).getEncodedValue());
        }
        
        return builder.toString();
    }
}
