/*
 * Stand-in for the Facebook Android SDK's FacebookError: an error answered by Facebook's service.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
