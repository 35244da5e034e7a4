// Replacement for the Parse SDK's object (see Parse): the fields read from the data file.
package com.parse;

import java.util.Map;

public class ParseObject {

	private final Map<String, String> fields;

	ParseObject(Map<String, String> fields) {
		this.fields = fields;
	}

	/** Like the SDK, a missing field reads as 0. */
	public int getInt(String key) {
		String value = fields.get(key);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}
}
