package com.garvetro.D14.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.garvetro.D14.DuelsLoader;

import org.json.JSONObject;

/**
 * Signs in to Facebook with the permissions given at construction, posts to the user's wall and
 * signs out. Sign-in outcomes are passed to SessionEvents' listeners. Posting and signing out go
 * to the network, so they run on their own threads; the caller is the UI thread.
 */
public class FacebookConnector {

	private static final String TAG = "FacebookConnector";

	private final Facebook mFacebook;
	private final Activity mActivity;
	private final Context mContext;
	private final String[] mPermissions;

	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
		mFacebook = new Facebook(appId);
		mActivity = activity;
		mContext = context;
		mPermissions = permissions;
	}

	public Facebook getFacebook() {
		return mFacebook;
	}

	/**
	 * Asks for sign-in; the outcome reaches SessionEvents' listeners on the UI thread.
	 */
	public void login() {
		mFacebook.authorize(mActivity, mPermissions, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				SessionEvents.onLoginSuccess();
			}

			public void onFacebookError(FacebookError e) {
				SessionEvents.onLoginError(e.getMessage());
			}
		});
	}

	public void logout() {
		new Thread() {
			public void run() {
				try {
					mFacebook.logout(mContext);
				} catch (Exception e) {
					Log.e(TAG, "Error signing out", e);
				}
			}
		}.start();
	}

	/**
	 * Reads the user's name for DuelsLoader, fills it into the message and posts the message with
	 * its picture (imageUrl, captioned imageCaption) and link (titleUrl, named title, described by
	 * description). Native code hears of the post only when the service took it; failures are
	 * logged.
	 */
	public void postMessageOnWall(final String msg, final String imageCaption, final String imageUrl,
			final String title, final String titleUrl, final String description) {
		new Thread() {
			public void run() {
				try {
					String name = parse(mFacebook.request("me")).getString("name");

					DuelsLoader.getInstance().setFacebookUserName(name);

					Bundle params = new Bundle();
					params.putString("message", DuelsLoader.getInstance().fillMissingData(msg,
							DuelsLoader.ESocialNetworkName.E_SOCIAL_NETWORK_NAME_FACEBOOK));
					params.putString("caption", imageCaption);
					params.putString("picture", imageUrl);
					params.putString("name", title);
					params.putString("link", titleUrl);
					params.putString("description", description);

					parse(mFacebook.request("me/feed", params, "POST"));
					DuelsLoader.getInstance().FacebookPostSuccessfull();
				} catch (Exception e) {
					Log.e(TAG, "Error posting on the wall", e);
				}
			}
		}.start();
	}

	/** The service's answer as JSON; an answer carrying an error is thrown as a FacebookError. */
	private static JSONObject parse(String response) throws Exception {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}
