/*
 * Stand-in for the Facebook Android SDK's Facebook class and, behind it, Facebook's service (the
 * sign-in, the user's profile and the wall). The service has one account, whose name a run can set
 * (accountName), and it can be told to refuse sign-in (refuseSignIn). Sign-in grants a token with
 * the permissions asked for and answers on the main thread, as a login screen returning would. The
 * graph requests "me" (the profile) and "me/feed" (a wall post, which needs "publish_stream") answer
 * JSON as the service does, errors included; the wall keeps every post with its fields for a run or
 * a test to read. Logout ends the session at the service and here.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	/** Receives the outcome of authorize. */
	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
	}

	// The service: its account, whether it refuses sign-in, the live tokens with their
	// permissions, and the wall.
	public static volatile String accountName = "Player";
	public static volatile boolean refuseSignIn = false;
	private static final Map<String, List<String>> tokens = new HashMap<String, List<String>>();
	private static final List<Bundle> wall = new ArrayList<Bundle>();

	private final String mAppId;
	private volatile String mAccessToken;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/** Puts the service back as it starts: default account, sign-in accepted, no tokens, empty wall. */
	public static synchronized void reset() {
		accountName = "Player";
		refuseSignIn = false;
		tokens.clear();
		wall.clear();
	}

	/** The posts on the account's wall, oldest first; each holds the fields it was posted with. */
	public static synchronized List<Bundle> wall() {
		return new ArrayList<Bundle>(wall);
	}

	private static synchronized String grant(String[] permissions) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, Arrays.asList(permissions));
		return token;
	}

	private static synchronized List<String> permissionsOf(String token) {
		return token == null ? null : tokens.get(token);
	}

	private static synchronized void revoke(String token) {
		tokens.remove(token);
	}

	private static synchronized String addToWall(Bundle params) {
		String id = UUID.randomUUID().toString();
		Bundle post = new Bundle(params);
		post.putString("id", id);
		wall.add(post);
		return id;
	}

	/** A session is valid while its token is live at the service. */
	public boolean isSessionValid() {
		return permissionsOf(mAccessToken) != null;
	}

	/**
	 * Signs in as the service's account with the given permissions. The answer comes later on the
	 * main thread.
	 */
	public void authorize(Activity activity, final String[] permissions, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (refuseSignIn || mAppId == null) {
					listener.onFacebookError(new FacebookError("sign-in refused"));
					return;
				}
				mAccessToken = grant(permissions);
				Bundle values = new Bundle();
				values.putString("access_token", mAccessToken);
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Takes a result meant for a sign-in screen. Sign-in here answers without a screen of its own,
	 * so no result is ever one of ours and nothing is done.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Reads a graph path; only "me" (the signed-in user's profile) is served. */
	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/** Reads or posts to a graph path: GET "me" gives the profile, POST "me/feed" adds a wall post. */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		try {
			List<String> granted = permissionsOf(mAccessToken);
			if (granted == null) {
				return error("OAuthException", "no valid session");
			}
			JSONObject answer = new JSONObject();
			if ("me".equals(graphPath) && "GET".equals(httpMethod)) {
				answer.put("name", accountName);
			} else if ("me/feed".equals(graphPath) && "POST".equals(httpMethod)) {
				if (!granted.contains("publish_stream")) {
					return error("OAuthException", "publish_stream not granted");
				}
				answer.put("id", addToWall(params));
			} else {
				return error("GraphMethodException", "unsupported request " + httpMethod + " " + graphPath);
			}
			return answer.toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static String error(String type, String message) throws JSONException {
		JSONObject error = new JSONObject();
		error.put("type", type);
		error.put("message", message);
		return new JSONObject().put("error", error).toString();
	}

	/** Ends the session at the service and here. */
	public String logout(Context context) throws IOException {
		revoke(mAccessToken);
		mAccessToken = null;
		return "true";
	}
}
