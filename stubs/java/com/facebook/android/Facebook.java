package com.facebook.android;
import android.content.Intent;
// SKELETON: to be replaced
public class Facebook {
	public boolean isSessionValid() { return false; }
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {}
}
