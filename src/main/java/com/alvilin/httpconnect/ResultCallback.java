/*
 * Receives the request, its request id and the response.
 */
package com.alvilin.httpconnect;

public abstract interface ResultCallback {
	public abstract void onResult(HttpRequest2 request, int cmd,
			HttpResponse2 response);
}
