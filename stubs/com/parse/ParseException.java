// Replacement for the Parse SDK's error (see Parse).
package com.parse;

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
