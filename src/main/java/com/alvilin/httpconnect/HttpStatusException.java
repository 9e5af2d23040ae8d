/*
 * An IOException that carries an HTTP status code and uses it as its message.
 */
package com.alvilin.httpconnect;

import java.io.IOException;

public final class HttpStatusException extends IOException {

	private int statusCode;

	public HttpStatusException(int statusCode) {
		super("" + statusCode);
		this.statusCode = statusCode;
	}

	public final int getStatusCode() {
		return statusCode;
	}
}
