package com.garvetro.D14.facebook;
import android.app.Activity;
import android.content.Context;
import com.facebook.android.Facebook;
// SKELETON: to be replaced
public class FacebookConnector {
	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {}
	public Facebook getFacebook() { return null; }
	public void login() {}
	public void logout() {}
	public void postMessageOnWall(String msg, String imageCaption, String imageUrl, String title, String titleUrl, String description) {}
}
