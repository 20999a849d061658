package com.garvetro.D14.inappbilling.googleplay;
// SKELETON: to be replaced
public class Security {
	public static void setPublicKey(String key) {}
}
