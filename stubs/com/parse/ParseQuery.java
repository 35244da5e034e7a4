// Replacement for the Parse SDK's query and its server (see Parse). The data file that the system
// property parse.data.file names holds one line a field: className.objectId.field=value.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ParseQuery<T extends ParseObject> {

	public static final String DATA_FILE = "parse.data.file";

	private final String className;

	private ParseQuery(String className) {
		this.className = className;
	}

	public static <T extends ParseObject> ParseQuery<T> getQuery(String className) {
		return new ParseQuery<T>(className);
	}

	/** Answers later on the main looper with the object, or with the reason it can't be had. */
	public void getInBackground(final String objectId, final GetCallback<T> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					callback.done(get(objectId), null);
				} catch (ParseException e) {
					callback.done(null, e);
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private T get(String objectId) throws ParseException {
		String path = System.getProperty(DATA_FILE);
		if (path == null)
			throw new ParseException("no data: the system property " + DATA_FILE + " is not set");
		Properties data = new Properties();
		try (InputStream in = new FileInputStream(path)) {
			data.load(in);
		} catch (IOException e) {
			throw new ParseException("can't read " + path + ": " + e);
		}
		String prefix = className + "." + objectId + ".";
		Map<String, String> fields = new HashMap<String, String>();
		for (String key : data.stringPropertyNames())
			if (key.startsWith(prefix))
				fields.put(key.substring(prefix.length()), data.getProperty(key));
		if (fields.isEmpty())
			throw new ParseException("no object " + objectId + " of class " + className);
		return (T) new ParseObject(fields);
	}
}
