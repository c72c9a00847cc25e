/*
 * Declares PianoScore, an empty class with no fields or methods.
 */
package com.ralmetec.piano;

public class PianoScore {
}
