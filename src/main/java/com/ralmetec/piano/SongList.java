package com.ralmetec.piano;

/**
 * Declares no fields or methods.
 */
public class SongList {

}
