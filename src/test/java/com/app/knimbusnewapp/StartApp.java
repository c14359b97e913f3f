/*
 * Grants the phone permissions, gives the phone a device id and a storage size, and then follows
 * the intents the app starts, one screen at a time. show() builds the activity that an intent
 * names and prints it. texts() walks that activity's view tree, printing every visible non-empty
 * text. The login step runs only when the first screen is Login and a user property is set.
 */
package com.app.knimbusnewapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The README's start command (not part of the test run): starts the launcher on a phone under
 * Robolectric, against the stand-in library server already running, and prints the screen it
 * reaches. Given -Duser and -Dpassword it logs in on the Login screen and prints the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Phone-state and storage permissions are granted up front, so reading the device id does
        // not throw, unlike in ServiceCallsTest's failing-login case.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server ties each session to a deviceId, so the same id as the tests is used here.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(AppTest.DEVICE_ID);
        // Registers block counts for the external storage directory (1,000,000 total, 500,000
        // free, 500,000 available), which StatFs queries on that path then report.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Activity screen = show(AppTest.nextStarted(splash));
        String user = System.getProperty("user");
        if (screen instanceof Login && user != null) {
            Login login = (Login) screen;
            AppTest.typeLogin(login, user, System.getProperty("password", ""));
            // The login is waited on until it reaches one of three outcomes: the screen finishes,
            // another activity is started, or the error text is filled.
            AppTest.waitFor(() -> login.isFinishing() || shadowOf(login).peekNextStartedActivity() != null
                    || !AppTest.text(login, R.id.errorlogin).isEmpty());
            Intent next = AppTest.nextStarted(login);
            // A null intent means the login failed and stayed on its screen, so the Login screen
            // is printed with its error text.
            if (next == null) {
                print(login);
            } else {
                show(next);
            }
        }
    }

    private static Activity show(Intent intent) {
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        AppTest.waitFor(() -> true);
        print(activity);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name an explicit component; a null component would throw a
            // NullPointerException here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An unknown class becomes an AssertionError, which fails the run instead of needing a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView());
    }

    private static void texts(View view) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in layout order, so texts print in tree order at
            // the same indent whatever their depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
