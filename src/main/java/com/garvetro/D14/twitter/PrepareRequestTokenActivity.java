package com.garvetro.D14.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.garvetro.D14.DuelsLoader;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs the user in to Twitter with OAuth and then sends the waiting tweet.
 *
 * A request token is fetched and its authorization page opened in the browser. Twitter sends the
 * browser back to CALLBACK_URL (declared for this activity in the manifest) with oauth_token and
 * oauth_verifier; the access token is then fetched, stored as "oauth_token" and
 * "oauth_token_secret" in DuelsLoader.TWITTER_PREFERENCES_ID where TwitterUtils reads it, the
 * "tweet_msg" extra is sent with TwitterUtils.sendTweet, and the activity finishes. A refused
 * authorization (no verifier) or a failed request stores nothing and finishes.
 *
 * All network calls run on background threads; the results come back through runOnUiThread.
 */
public class PrepareRequestTokenActivity extends Activity {

	private static final String TAG = "PrepareRequestToken";

	/** Twitter redirects the browser here; the manifest routes it to this activity. */
	public static final String CALLBACK_URL = "duels-oauth://callback";

	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	private static final String REQUEST_TOKEN_KEY = "request_token";

	private String mTweetMsg;

	/**
	 * The request token whose authorization page was opened; null until it is fetched and after
	 * the callback has used it. It is kept across a recreation of the activity.
	 */
	private RequestToken mRequestToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTweetMsg = getIntent().getStringExtra("tweet_msg");
		if (savedInstanceState != null) {
			mRequestToken = (RequestToken) savedInstanceState.getSerializable(REQUEST_TOKEN_KEY);
		}

		if (getIntent().getData() != null) {
			onCallback(getIntent().getData());
		} else if (mRequestToken == null) {
			requestAuthorization();
		}
	}

	/**
	 * The browser's callback reaches the running (singleTask) activity here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getData() != null) {
			onCallback(intent.getData());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(REQUEST_TOKEN_KEY, mRequestToken);
	}

	private static Twitter newTwitter() {
		Twitter twitter = new TwitterFactory(new ConfigurationBuilder().build()).getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		return twitter;
	}

	/**
	 * Fetches a request token on a background thread and opens its authorization page in the
	 * browser.
	 */
	private void requestAuthorization() {
		new Thread() {
			public void run() {
				try {
					Twitter twitter = newTwitter();
					final RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					// The page of the configuration that issued the token: RequestToken's own
					// getAuthorizationURL reads twitter4j's process-wide configuration, fixed at its
					// first use.
					final String authorizationUrl = twitter.getConfiguration().getOAuthAuthorizationURL()
							+ "?oauth_token=" + Uri.encode(requestToken.getToken());
					runOnUiThread(new Runnable() {
						public void run() {
							mRequestToken = requestToken;
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authorizationUrl)));
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "Could not get a request token", e);
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Handles the callback: without a verifier for the pending request token (the user refused, or
	 * no authorization is pending) nothing is stored. Otherwise the access token is fetched and
	 * stored and the waiting message sent, on a background thread. Either way the activity
	 * finishes.
	 */
	private void onCallback(Uri uri) {
		final String verifier = uri.getQueryParameter("oauth_verifier");
		final RequestToken requestToken = mRequestToken;
		if (verifier == null || requestToken == null
				|| !requestToken.getToken().equals(uri.getQueryParameter("oauth_token"))) {
			Log.i(TAG, "Twitter authorization refused");
			mRequestToken = null;
			finish();
			return;
		}
		mRequestToken = null;

		final String msg = mTweetMsg;
		new Thread() {
			public void run() {
				try {
					AccessToken accessToken = newTwitter().getOAuthAccessToken(requestToken, verifier);
					SharedPreferences prefs = getSharedPreferences(DuelsLoader.TWITTER_PREFERENCES_ID,
							MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("oauth_token", accessToken.getToken());
					edit.putString("oauth_token_secret", accessToken.getTokenSecret());
					edit.commit();

					TwitterUtils.sendTweet(prefs, msg);
				} catch (Exception e) {
					Log.e(TAG, "Twitter sign-in or tweet failed", e);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						finish();
					}
				});
			}
		}.start();
	}
}
