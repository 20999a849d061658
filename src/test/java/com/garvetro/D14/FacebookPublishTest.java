/*
 * Exercises publishing through the app's Facebook connector against a fake Facebook class whose
 * static state, including the account name, sign-in refusal and the wall of posts, is reset before
 * each test. publish calls the native entry point with fixed caption, picture, title, link and
 * description. publishAndWait runs the main looper until the success callback has been counted the
 * given number of times, then checks that the wall holds that many posts, so within a test both
 * counts are running totals.
 */
package com.garvetro.D14;

import static org.junit.Assert.*;

import android.os.Bundle;
import com.facebook.android.Facebook;
import com.garvetro.D14.facebook.FacebookConnector;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FacebookPublishTest {
    DuelsLoader loader;

    @Before
    public void setUp() {
        Facebook.reset();
        Facebook.accountName = "Ann";
        loader = Host.start().get();
    }

    Facebook fb() {
        // The connector is a private field of the activity, read by reflection to reach its
        // Facebook object and session.
        return ((FacebookConnector) ReflectionHelpers.getField(loader, "mFacebookConnector")).getFacebook();
    }

    void publish(String msg, int net) {
        loader.native_performPublish(msg, net, 3, "cap", "pic", "title", "link", "desc");
    }

    void publishAndWait(String msg, int net, int posts) {
        publish(msg, net);
        // Runs the main looper until the success callback count reaches posts.
        Host.waitFor(() -> Host.count("FacebookPostSuccessfull") == posts);
        assertEquals(posts, Facebook.wall().size());
    }

    @Test
    public void publishWithoutSessionSignsInAndPosts() {
        assertFalse(fb().isSessionValid());
        // $USER_NAME$ in the message is replaced by the account name, giving Hello Ann, and
        // signing in leaves a valid session.
        publishAndWait("Hello $USER_NAME$", 0, 1);
        assertTrue(fb().isSessionValid());
        Bundle p = Facebook.wall().get(0);
        assertEquals("Hello Ann", p.getString("message"));
        assertEquals("cap", p.getString("caption"));
        assertEquals("pic", p.getString("picture"));
        // The title argument is posted under the name key.
        assertEquals("title", p.getString("name"));
        assertEquals("link", p.getString("link"));
        assertEquals("desc", p.getString("description"));
        // A negative network value still posts.
        publishAndWait("neg", -1, 2);
        assertEquals("neg", Facebook.wall().get(1).getString("message"));
    }

    @Test
    public void publishWithSessionPostsWithoutSignIn() {
        publishAndWait("a", 0, 1);
        // With the session already valid, refusing sign-in does not stop the second post, so no
        // sign-in is attempted.
        Facebook.refuseSignIn = true;
        publishAndWait("b", 0, 2);
    }

    @Test
    public void clearCredentialsEndsSessionAndNextPublishSignsIn() {
        publishAndWait("a", 0, 1);
        loader.native_clearFacebookCredentials();
        // The session may end after the call returns, so this waits until it is no longer valid.
        Host.waitFor(() -> !fb().isSessionValid());
        publishAndWait("b", 0, 2);
        assertTrue(fb().isSessionValid());
    }

    @Test
    public void failedSignInPostsNothingAndIsNotPostedLater() {
        Facebook.refuseSignIn = true;
        publish("a", 0);
        // Runs the main looper once so that the refused sign-in is handled.
        Host.waitFor(() -> true);
        assertFalse(fb().isSessionValid());
        assertTrue(Facebook.wall().isEmpty());
        Facebook.refuseSignIn = false;
        // Only b reaches the wall: a, refused earlier, is not posted once sign-in works again.
        publishAndWait("b", 0, 1);
        List<Bundle> wall = Facebook.wall();
        assertEquals("b", wall.get(0).getString("message"));
    }
}
