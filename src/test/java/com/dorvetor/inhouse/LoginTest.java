/*
 * Checks Login against QueueServer. A good sign-in stores the point's ids, the user and the token,
 * and starts QueueScreen. A wrong password or an unreachable server shows a toast and leaves the
 * form ready for another try. A stored session fills in the email field. Each test gets a fresh
 * server, whose URL setUp writes into the app's settings, and stops it afterwards.
 */
package com.dorvetor.inhouse;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.view.View;

import com.dorvetor.inhouse.Networking.NetworkUtils;
import com.dorvetor.inhouse.Utils.CONSTANTS;
import com.dorvetor.inhouse.Utils.SessionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import queueserver.QueueServer;

import static com.dorvetor.inhouse.AppTestSupport.idleUntil;
import static com.dorvetor.inhouse.AppTestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private QueueServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a new Login, types the credentials and taps the button. The reply arrives later, so
     * callers wait with idleUntil.
     */
    private Login submit(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.txtEmailLogin)).setText(email);
        ((EditText) login.findViewById(R.id.txtPasswordLogin)).setText(password);
        login.findViewById(R.id.btnLoginLogin).performClick();
        return login;
    }

    @Test
    public void loginKeepsSessionAndOpensQueueScreen() {
        Login login = submit(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        // Waits for the start of the next activity, since that is where a successful sign-in ends.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(QueueScreen.class.getName(), next.getComponent().getClassName());
        // Login stays open beneath QueueScreen instead of finishing.
        assertFalse(login.isFinishing());
        assertEquals("7", CONSTANTS.IDPOINT);
        assertEquals("7", CONSTANTS.IDUSER);
        assertEquals("City Hall", SessionUtils.getUser(login).getNama());
        assertTrue(SessionUtils.getApiToken(login).startsWith("Bearer "));
    }

    @Test
    public void wrongPasswordOrNoServerToastsAndLeavesFormUsable() {
        Login login = submit(AppTestSupport.EMAIL, "wrong");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(string(R.string.invalid_credentials), ShadowToast.getTextOfLatestToast());
        assertUsable(login);
        assertNull(SessionUtils.getUser(login));

        // Resetting here means the wait below sees only the new toast.
        ShadowToast.reset();
        // With the server stopped, the next attempt fails in the network and gives the general
        // error toast, not the credentials one.
        server.stop();
        Login offline = submit(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(string(R.string.error), ShadowToast.getTextOfLatestToast());
        assertUsable(offline);
    }

    private void assertUsable(Login login) {
        // Usable means the button takes clicks again and the progress bar is gone.
        assertTrue(login.findViewById(R.id.btnLoginLogin).isClickable());
        assertEquals(View.GONE, login.findViewById(R.id.pbLogin).getVisibility());
    }

    @Test
    public void storedPointPrefillsEmail() throws Exception {
        // This signs in without the Login screen, so the email shown comes from the stored
        // session, not from typing.
        AppTestSupport.login(AppTestSupport.EMAIL, AppTestSupport.PASSWORD);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(AppTestSupport.EMAIL, ((EditText) login.findViewById(R.id.txtEmailLogin)).getText().toString());
    }
}
