/*
 * Turns a response string into data; returning null marks failure.
 */
package com.alvilin.httpconnect;

public abstract interface ResponseParser {
	public abstract Object parse2(String s);
}
