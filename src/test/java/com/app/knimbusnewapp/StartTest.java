/*
 * Checks the launch path twice: a first start goes from the splash screen to Login, and a correct
 * login leads to BlankActivity carrying the loginId. A second start then goes directly to
 * BlankActivity, which shows the login was stored.
 */
package com.app.knimbusnewapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.app.knimbusnewapp.activities.BlankActivity;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void startLeadsToLoginThenStoredLoginLeadsHome() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Login login = open(nextStarted(splash), Login.class);
        assertEquals("Log In", text(login, R.id.title));

        typeLogin(login, "asha.rao@riverside.test", "asha@123");
        waitFor(() -> login.isFinishing());
        Intent home = nextStarted(login);
        assertEquals(BlankActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("5001", home.getStringExtra("loginId"));

        // With the login stored, a fresh splash screen goes straight to BlankActivity without the
        // Login screen.
        SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
        BlankActivity blank = open(nextStarted(again), BlankActivity.class);
        // These static fields hold the organisation and login ids taken from the server's login
        // answer.
        assertEquals("1021", BlankActivity.ORG_ID);
        assertEquals("5001", BlankActivity.loginId);
    }
}
