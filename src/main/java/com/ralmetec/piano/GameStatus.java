/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralmetec.piano;

public class GameStatus {
}
