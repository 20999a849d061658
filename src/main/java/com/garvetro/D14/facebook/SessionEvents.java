package com.garvetro.D14.facebook;
// SKELETON: to be replaced
public class SessionEvents {
	public static void addAuthListener(AuthListener listener) {}
	public interface AuthListener {
		void onAuthSucceed();
		void onAuthFail(String error);
	}
}
