/*
 * Tests the login screen and the password reset screen, starting each from the splash screen, and
 * checks what a successful login stores through PreferenceManager. The first test reads back each
 * value the login chain saves: user and device details, the organisation's proxy port, IP address
 * and ranges, content types, remote-access domains, notification count and visible menu entries.
 * Other tests cover empty fields, a wrong password, a session open on another device, a missing
 * phone-state permission, a stopped server and an answer without a public IP. The server's answers
 * are shaped through serverData(), or by stopping LibraryServer and starting it again.
 */
package com.app.knimbusnewapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.app.knimbusnewapp.activities.BlankActivity;
import com.app.knimbusnewapp.activities.ForgotPassword;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.AppConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import stub.LibraryServer;

public class LoginTest extends AppTest {

    /**
     * For a logged-out user the splash screen starts Login, which open() brings up and returns.
     */
    private static Login startApp() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        return open(nextStarted(splash), Login.class);
    }

    /**
     * Reads a string resource through the application, so it works without an activity.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void loginByMobileSavesWhatEachStepOfTheChainSaves() throws Exception {
        Login login = startApp();
        // A mobile number works as the user name and logs in a different user, whose login id is
        // 5002.
        typeLogin(login, "9123456780", "ravi@123");
        waitFor(() -> login.isFinishing());
        Intent home = nextStarted(login);
        assertEquals(BlankActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("5002", home.getStringExtra("loginId"));
        assertEquals(DEVICE_ID, home.getStringExtra("deviceId"));

        PreferenceManager preference = new PreferenceManager(RuntimeEnvironment.getApplication());
        assertTrue(preference.isLoggedIn());
        HashMap<String, String> user = preference.getUserDetailsData();
        assertEquals("Ravi Kumar", user.get(PreferenceManager.KEY_USER_NAME));
        assertEquals(DEVICE_ID, user.get(PreferenceManager.KEY_DEVICE_ID));
        HashMap<String, String> org = preference.getOrgDetails();
        assertEquals("8089", org.get(PreferenceManager.KEY_PROXY_PORT));
        assertEquals("127.0.0.1", org.get(PreferenceManager.KEY_IP_ADDRESS));
        // The ranges are stored as JSON array text, one object per range, each with from and to
        // values.
        JSONArray ranges = new JSONArray(org.get(PreferenceManager.KEY_ORG_IP_ADDRESS_DATA));
        assertEquals(2, ranges.length());
        assertEquals("3221225985", ranges.getJSONObject(0).getString(AppConstant.KEY_FROM_IP));   // 192.0.2.1
        assertEquals("3325256958", ranges.getJSONObject(1).getString(AppConstant.KEY_TO_IP));     // 198.51.100.254
        JSONObject types = new JSONObject(preference.getContentTypeDetails());
        // All five content types are stored as a JSON object from name to code, for example Video
        // mapped to 4.
        assertEquals(5, types.length());
        assertEquals(4, types.getInt("Video"));
        JSONObject remote = new JSONObject(preference.getProxyEnableResourses());
        assertEquals("www.remote-journals.test",
                remote.getJSONObject("remote-journals.test").getString(AppConstant.KEY_ENABLE_PROXY_URL));
        assertTrue(remote.has("books.remote-press.test"));
        assertEquals(4, preference.getNotificationCount());
        // The visible menu names are stored as JSON array text, in the order the server gave them.
        assertEquals("[\"Section\",\"Subject\",\"Source\",\"Content\"]", preference.getVisibleMenuItems());
    }

    @Test
    public void emptyFieldsShowTheirMessageAndSendNothing() {
        Login login = startApp();
        // An empty user name shows email_invalid without sending a request, and the next step does
        // the same for an empty password.
        typeLogin(login, "", "asha@123");
        assertEquals(string(R.string.email_invalid), text(login, R.id.errorlogin));
        typeLogin(login, "asha.rao@riverside.test", "");
        assertEquals(string(R.string.password_invalid), text(login, R.id.errorlogin));
        // No dialog has been shown at all, so no login request was started.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(login.findViewById(R.id.login).isEnabled());
        assertFalse(new PreferenceManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }

    @Test
    public void wrongPasswordShowsItsMessageAndClearsThePassword() {
        Login login = startApp();
        typeLogin(login, "asha.rao@riverside.test", "asha@124");
        // The login button is enabled again only after the server's answer has been handled, so
        // this is when the error text is ready.
        waitFor(() -> login.findViewById(R.id.login).isEnabled());
        assertEquals(AppConstant.CODE_104_INVALID_CREDENTIALS, text(login, R.id.errorlogin));
        // A failed login clears the password field but keeps the user on the Login screen.
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loggedInOnAnotherDeviceAsksToClearThatSessionAndOkLogsIn() {
        // The first login is made on the default device id.
        loginAs("asha.rao@riverside.test", "asha@123");
        // A second phone: its own (empty) storage and another device id.
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the app's ElibPref store and giving a new device id makes the next login look
        // like one from a second phone.
        app.getSharedPreferences("ElibPref", 0).edit().clear().commit();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("490154203237518");

        Login login = startApp();
        typeLogin(login, "asha.rao@riverside.test", "asha@123");
        // The question dialog is ready only once its OK button, button1, has been inflated.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.button1) != null);
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        assertEquals(string(R.string.clear_session_msg), ((TextView) asked.findViewById(R.id.title)).getText().toString());

        asked.findViewById(R.id.button2).performClick();   // Cancel: the screen stays as it was
        assertFalse(asked.isShowing());
        assertFalse(login.isFinishing());
        // Cancel leaves the typed password in place, so pressing login again resends the same
        // credentials.
        assertEquals("asha@123", ((EditText) login.findViewById(R.id.password)).getText().toString());

        // The second attempt must open a new dialog, so the wait below rejects the one that was
        // cancelled.
        login.findViewById(R.id.login).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().findViewById(R.id.button1) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();   // OK: clearMobileSession
        waitFor(() -> login.isFinishing());
        BlankActivity home = open(nextStarted(login), BlankActivity.class);
        // The new device id is passed on to home and stored, replacing the earlier device.
        assertEquals("490154203237518", home.getIntent().getStringExtra("deviceId"));
        assertEquals("490154203237518", new PreferenceManager(app).getDeviceId());
    }

    @Test
    public void forgotPasswordOfAKnownUserBringsLoginBackWithTheServersMessage() {
        Login login = startApp();
        // The pft view opens the forgot-password screen.
        login.findViewById(R.id.pft).performClick();
        ForgotPassword forgot = open(nextStarted(login), ForgotPassword.class);
        ((EditText) forgot.findViewById(R.id.email)).setText("asha.rao@riverside.test");
        forgot.findViewById(R.id.submit).performClick();
        waitFor(() -> forgot.isFinishing());
        Login back = open(nextStarted(forgot), Login.class);
        // After a successful reset request, Login shows the server's message in its error field.
        assertEquals("A link to reset your password has been sent to asha.rao@riverside.test", text(back, R.id.errorlogin));
    }

    @Test
    public void forgotPasswordShowsErrorsOnItsScreen() {
        Login login = startApp();
        login.findViewById(R.id.pft).performClick();
        ForgotPassword forgot = open(nextStarted(login), ForgotPassword.class);
        forgot.findViewById(R.id.submit).performClick();   // empty: nothing is sent
        assertEquals(string(R.string.email_invalid), text(forgot, R.id.error));
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) forgot.findViewById(R.id.email)).setText("nobody@riverside.test");
        forgot.findViewById(R.id.submit).performClick();
        // The error appears only after the server answers, so the test waits for it to be
        // non-empty.
        waitFor(() -> !text(forgot, R.id.error).isEmpty());
        assertEquals(AppConstant.CODE_117_FORGOT_PASSWORD_WRONG, text(forgot, R.id.error));
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void withoutThePhonePermissionLoginAsksForItAndGoesOnOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        // The permission is denied both for the application and in the telephony shadow, so
        // reading the device id is refused.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(phone).setReadPhoneStatePermission(false);
        Login login = startApp();
        typeLogin(login, "asha.rao@riverside.test", "asha@123");
        // Typing the login starts a permission request instead of a login, and that request is
        // recorded here.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(phone).setReadPhoneStatePermission(true);
        // Feeding a granted result back to the activity must resume the pending login without the
        // user typing again.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> login.isFinishing());
        assertEquals(DEVICE_ID, nextStarted(login).getStringExtra("deviceId"));
    }

    @Test
    public void theStoredLoginKeepsNoPassword() {
        Login login = startApp();
        typeLogin(login, "asha.rao@riverside.test", "asha@123");
        waitFor(() -> login.isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new PreferenceManager(app).isLoggedIn());
        // None of the stored values equals the typed password.
        assertFalse(app.getSharedPreferences("ElibPref", 0).getAll().containsValue("asha@123"));
    }

    @Test
    public void withTheServerDownLoginSaysSoAndCanBeTriedAgain() throws Exception {
        Login login = startApp();
        // The server is stopped after Login is open, so only the login request meets the outage.
        LibraryServer.stop();
        try {
            typeLogin(login, "asha.rao@riverside.test", "asha@123");
            waitFor(() -> login.findViewById(R.id.login).isEnabled());
            assertEquals("Some Connection Issues.Please Try After Sometime", text(login, R.id.errorlogin));
            // The progress dialog is closed after the failure, so the screen can be used again.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The finally block starts the server again on 8089 even if an assertion fails, so the
            // later tests still have a server.
            LibraryServer.start(8089);
        }
        typeLogin(login, "asha.rao@riverside.test", "asha@123");
        // The dialog shows right after typing, while the retried request is still running.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> login.isFinishing());
    }

    @Test
    public void loginWithoutTheOrganisationsPublicIpStillSavesItsProxyPort() throws Exception {
        // With publicIp removed, login must still finish and store the proxy port.
        serverData().getAsJsonObject("organisation").remove("publicIp");
        Login login = startApp();
        typeLogin(login, "asha.rao@riverside.test", "asha@123");
        waitFor(() -> login.isFinishing());
        HashMap<String, String> org = new PreferenceManager(RuntimeEnvironment.getApplication()).getOrgDetails();
        assertEquals("8089", org.get(PreferenceManager.KEY_PROXY_PORT));
        // The IP address key is simply absent, not stored as an empty value.
        assertNull(org.get(PreferenceManager.KEY_IP_ADDRESS));
    }
}
