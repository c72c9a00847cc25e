/*
 * Declares an empty public class without any fields or methods.
 */
package com.ralmetec.piano;

public class XMLGenerator {

}
