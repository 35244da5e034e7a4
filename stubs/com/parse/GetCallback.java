// Replacement for the Parse SDK's get callback (see Parse).
package com.parse;

public interface GetCallback<T extends ParseObject> {

	void done(T object, ParseException e);
}
