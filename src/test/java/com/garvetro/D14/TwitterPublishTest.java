package com.garvetro.D14;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.garvetro.D14.twitter.PrepareRequestTokenActivity;
import com.garvetro.host.TwitterServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TwitterPublishTest {
    DuelsLoader loader;

    @Before
    public void setUp() throws Exception {
        // The server is started and its account name set before the loader starts. The name
        // replaces $USER_NAME$ in messages.
        TwitterServer.start();
        TwitterServer.name = "Ann";
        loader = Host.start().get();
    }

    @After
    public void tearDown() {
        TwitterServer.stop();
    }

    SharedPreferences prefs() {
        return loader.getSharedPreferences(DuelsLoader.TWITTER_PREFERENCES_ID, Activity.MODE_PRIVATE);
    }

    /**
     * Polls until the loader records a started activity. The one-slot array lets the lambda hand
     * the intent back.
     */
    Intent next() {
        Intent[] i = new Intent[1];
        Host.waitFor(() -> (i[0] = shadowOf(loader).getNextStartedActivity()) != null);
        return i[0];
    }

    /** Publishes; expects the authorization activity, plays the browser and returns the activity. */
    Activity authorize(String msg) throws Exception {
        loader.native_performPublish(msg, 1, 0, null, null, null, null, null);
        Intent started = next();
        // Without stored credentials, publishing must first open the authorization activity.
        assertEquals(PrepareRequestTokenActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<PrepareRequestTokenActivity> c =
                Robolectric.buildActivity(PrepareRequestTokenActivity.class, started).setup();
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String callback = TwitterServer.open(browser.getDataString());
        assertTrue(callback, callback.startsWith(PrepareRequestTokenActivity.CALLBACK_URL + "?"));
        // Sending the callback as a new intent to the running activity stands in for the browser
        // returning to the app.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        // The activity finishes once it has handled the callback, whether the server approved or
        // refused.
        Host.waitFor(() -> c.get().isFinishing());
        return c.get();
    }

    @Test
    public void firstTweetAuthorizesThenPosts() throws Exception {
        authorize("Won as $USER_NAME$");
        assertEquals(Arrays.asList("Won as Ann"), TwitterServer.statuses());
        // The stored token starts with the server's user id and a dash.
        assertTrue(prefs().getString("oauth_token", "").startsWith(TwitterServer.USER_ID + "-"));
        assertNotEquals("", prefs().getString("oauth_token_secret", ""));
        assertEquals(1, Host.count("TwitterPostSuccessfull"));
    }

    @Test
    public void laterTweetPostsWithoutAuthorization() throws Exception {
        authorize("one");
        loader.native_performPublish("two", 1, 0, null, null, null, null, null);
        Host.waitFor(() -> Host.count("TwitterPostSuccessfull") == 2);
        assertEquals(Arrays.asList("one", "two"), TwitterServer.statuses());
        // No new activity means the stored token was reused without asking again.
        assertNull(shadowOf(loader).getNextStartedActivity());
    }

    @Test
    public void clearedCredentialsAskAgain() throws Exception {
        authorize("one");
        loader.native_clearTwitterCredentials();
        assertFalse(prefs().contains("oauth_token"));
        authorize("two");
        assertEquals(Arrays.asList("one", "two"), TwitterServer.statuses());
    }

    @Test
    public void revokedTokenAsksAgain() throws Exception {
        authorize("one");
        // Revoked tokens make the stored credentials fail, so the next publish must authorize
        // again.
        TwitterServer.revokeTokens();
        authorize("two");
        assertEquals(Arrays.asList("one", "two"), TwitterServer.statuses());
        assertEquals(2, Host.count("TwitterPostSuccessfull"));
    }

    @Test
    public void refusedAuthorizationStoresNothing() throws Exception {
        // With approval refused, the callback still arrives and the activity finishes, but no
        // token is stored and nothing is posted.
        TwitterServer.approve = false;
        authorize("one");
        assertFalse(prefs().contains("oauth_token"));
        assertEquals(0, TwitterServer.statuses().size());
        assertEquals(0, Host.count("TwitterPostSuccessfull"));
    }
}
