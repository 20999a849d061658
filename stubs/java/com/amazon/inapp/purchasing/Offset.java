/*
 * Stand-in for the purchasing SDK's position in a user's purchase history; only the start of the
 * history is needed.
 */
package com.amazon.inapp.purchasing;

public final class Offset {
	public static final Offset BEGINNING = new Offset();

	private Offset() {
	}
}
