/*
 * Checks login against the rule's server in three cases. The right password starts
 * TrackableListActivity and stores the answer's token and user name. A wrong password shows the
 * login_failed toast and starts nothing. A stopped server shows a connection toast instead.
 */
package com.evvivik.m2maplicaciones.mossos;

import static com.evvivik.m2maplicaciones.mossos.LocalizaServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvivik.m2maplicaciones.mossos.activity.LoginActivity;
import com.evvivik.m2maplicaciones.mossos.activity.TrackableListActivity;
import com.evvivik.m2maplicaciones.mossos.model.LocalizaLoginDataModelSingleton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public LocalizaServerRule localiza = new LocalizaServerRule();

    @Test
    public void loginWithTheRightPasswordStoresTheTokenAndOpensTheList() throws Exception {
        LoginActivity login = localiza.logIn(LocalizaServerRule.PASSWORD);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TrackableListActivity.class.getName(), next.getComponent().getClassName());
        // The stored token has 36 characters, and the name is the UserName of the rule's only
        // user.
        assertEquals(36, LocalizaLoginDataModelSingleton.get().getToken().length());
        assertEquals("Agent", LocalizaLoginDataModelSingleton.get().getUserName());
    }

    @Test
    public void loginWithAWrongPasswordShowsAToastAndStays() throws Exception {
        LoginActivity login = localiza.logIn("wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // get() is not null here even though before() cleared it, so the refused answer is stored
        // too, without a token.
        assertNull(LocalizaLoginDataModelSingleton.get().getToken());
    }

    @Test
    public void loginWithoutTheServerShowsAToastAndStays() throws Exception {
        // With the server stopped, the call fails to connect, which gives its own toast rather
        // than login_failed.
        localiza.server.stop();
        LoginActivity login = localiza.logIn(LocalizaServerRule.PASSWORD);
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Problems connecting to Localiza", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
