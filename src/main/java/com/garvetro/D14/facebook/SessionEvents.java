package com.garvetro.D14.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners waiting for the outcome of a Facebook sign-in. Each listener hears one outcome:
 * firing hands it to every listener added so far and then forgets them, so a listener added for a
 * publish that failed to sign in does not post again on a later sign-in.
 */
public class SessionEvents {

	private static final List<AuthListener> mAuthListeners = new ArrayList<AuthListener>();

	public static synchronized void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	/** Takes the waiting listeners, leaving none. */
	private static synchronized List<AuthListener> takeAuthListeners() {
		List<AuthListener> listeners = new ArrayList<AuthListener>(mAuthListeners);
		mAuthListeners.clear();
		return listeners;
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : takeAuthListeners()) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : takeAuthListeners()) {
			listener.onAuthFail(error);
		}
	}

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}
}
