/*
 * Helpers that build a Twitter4J client from the OAuth token and secret kept in SharedPreferences,
 * then either check the account or post a status. isAuthenticated treats missing credentials or a
 * failing account-settings call as not signed in. sendTweet looks up the user's display name,
 * gives it to DuelsLoader, lets DuelsLoader complete the message for Twitter, and reports a
 * successful post back to it.
 */
package com.garvetro.D14.twitter;

import android.content.SharedPreferences;

import com.garvetro.D14.DuelsLoader;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtils {

	public static boolean isAuthenticated(SharedPreferences prefs) {

		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");

		// Missing keys come back as the empty default, so absent credentials return false without
		// any network call.
		if (token.length() == 0 || secret.length() == 0) {
			return false;
		}

		try {
			AccessToken accessToken = new AccessToken(token, secret);
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setDebugEnabled(true);
			Twitter twitter = new TwitterFactory(cb.build()).getInstance();
			twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
			twitter.setOAuthAccessToken(accessToken);
			// Fails with a TwitterException if the stored credentials are not valid
			twitter.getAccountSettings();
			return true;
		} catch (TwitterException e) {
			e.printStackTrace();
			return false;
		}

	}

	public static void sendTweet(SharedPreferences prefs, String msg)
			throws Exception {

		// Unlike isAuthenticated, empty credentials are not checked here and go straight to the
		// client.
		String token = prefs.getString("oauth_token", "");
		String secret = prefs
				.getString("oauth_token_secret", "");

		AccessToken accessToken = new AccessToken(token, secret);
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setDebugEnabled(true);
		Twitter twitter = new TwitterFactory(cb.build())
				.getInstance();
		twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
		twitter.setOAuthAccessToken(accessToken);
		User user = twitter.showUser(accessToken.getUserId());
		String name = user.getName();

		// The name is set on DuelsLoader before fillMissingData runs.
		DuelsLoader.getInstance().setTwitterUserName(name);

		String content = DuelsLoader.getInstance().fillMissingData(msg,
				DuelsLoader.ESocialNetworkName.E_SOCIAL_NETWORK_NAME_TWITTER);
		try {
			twitter.updateStatus(content);
			// Runs only when the status update did not throw; a failed post is logged and thrown
			// on to the caller.
			DuelsLoader.getInstance().TwitterPostSuccessfull();
		} catch (TwitterException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
