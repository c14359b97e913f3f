/*
 * These tests call the app's service layer directly and check the JSON it hands back, along with
 * what LibraryServer recorded in its public lists of error logs, debug logs and access requests.
 * The first test runs one user's session in order. It changes the password, logs in with the new
 * one, searches, saves and lists an item, posts a log and an access request, and logs out. The
 * other two tests show that a login failure on the phone produces an error log, and that an error
 * answer reaches the caller as an exception.
 */
package com.app.knimbusnewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.service.AppService;
import com.app.knimbusnewapp.service.AppServiceImpl;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stub.LibraryServer;

public class ServiceCallsTest extends AppTest {

    private final AppService service = new AppServiceImpl();
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    /**
     * Builds a request map from alternating keys and values, so params("orgId", "1021") gives
     * {orgId=1021}. An odd number of arguments throws at pairs[i + 1]. A repeated key keeps its
     * last value.
     */
    private static HashMap<String, Object> params(String... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * LibraryServer puts 100 here for a success and its own error code otherwise, such as 104 for
     * a wrong password. getJSONObject throws JSONException if an answer has no "response".
     */
    private static int code(JSONObject answer) throws JSONException {
        return answer.getJSONObject("response").getInt("responseCode");
    }

    @Test
    public void serviceCallsPostToTheServerAndHandBackItsAnswers() throws Exception {
        // This must run before loginAs, because the server replaces the stored password with
        // newPassword. Logging in with "asha#456" only works after that change.
        assertEquals(100, code(service.changePassword(params("loginId", "5001", "oldPassword", "asha@123", "newPassword", "asha#456"), res)));
        loginAs("asha.rao@riverside.test", "asha#456");
        // The server answers 108 to any call whose loginId has a session under a different
        // deviceId. The calls that pass this map therefore need the device id the session was
        // opened with.
        HashMap<String, Object> me = params("orgId", "1021", "loginId", "5001", "deviceId", DEVICE_ID);

        // The server keeps a document only when every word of the filter appears in its title,
        // authors, subjects, source, publication or type text.
        JSONObject found = service.search(params("orgId", "1021", "loginId", "5001", "searchTermFilter", "machine learning"), res, null, null, null);
        assertEquals(2, found.getJSONObject("data").getJSONObject("documentList").getInt("totalHits"));

        assertEquals(100, code(service.syncData(params("loginId", "5001", "itemId", "DOC03"), res, null, null, null)));
        JSONObject mine = service.getMyLibData(me, res, null, null, null);
        // The server's docAttrs wrap each value in an array, so unique_id is read with
        // getString(0). Index 0 relies on the server keeping each login's saved items in insertion
        // order.
        assertEquals("DOC03", mine.getJSONObject("data").getJSONArray("doclist").getJSONObject(0)
                .getJSONObject("docAttrs").getJSONArray("unique_id").getString(0));

        // The space in the filter travels as "+" in the path.
        assertEquals(Arrays.asList("Environmental Science"), service.getFilters("sub_category_name", "al sci", res, null, null, null, me));

        service.generateDebugLog("Opened home", "asha.rao@riverside.test", "k1", res);
        // Index 0 holds on the assumption that no earlier debug log was posted since the server's
        // lists were last cleared. The server records every posted field of the log as a string.
        Map<String, String> log = LibraryServer.debugLogs.get(0);
        // containsValue checks the message without depending on the field name the app uses for
        // it.
        assertTrue(log.containsValue("Opened home"));
        assertEquals("35", log.get("androidver"));
        assertEquals("k1", log.get("uniqueKey"));

        // The server accepts the request only if loginId belongs to a known user, and then records
        // all posted fields.
        assertEquals(100, code(service.sendRequest(params("loginId", "5001", "orgId", "1021"), res)));
        assertEquals("5001", LibraryServer.accessRequests.get(0).get("loginId"));

        // The server answers 107 when no session exists for the loginId, so 100 shows that the
        // session opened by loginAs was still live.
        assertEquals(100, code(service.logoutUser(me, res, null, null, null)));
    }

    @Test
    public void aLoginThatFailsOnThePhoneSendsAnErrorLog() {
        // The user took back the phone-state permission: reading the device id throws.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // The splash screen's started intent is opened as the Login activity.
        Login login = open(nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get()), Login.class);

        typeLogin(login, "meera.iyer@riverside.test", "meera@123");
        // The error log arrives asynchronously, so the test polls the server's list rather than
        // reading it at once.
        waitFor(() -> !LibraryServer.errorLogs.isEmpty());
        assertEquals("Login submit", LibraryServer.errorLogs.get(0).get("message"));
        assertEquals("meera.iyer@riverside.test", LibraryServer.errorLogs.get(0).get("emailId"));
        // The failed login keeps the Login screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void errorAnswersReachTheCaller() throws Exception {
        // An answer without json_content is an exception.
        try {
            // The server checks orgId before serving /getFilters, and answers 109 "No record
            // found" when it differs from the data file's organisation. That answer carries only
            // "response", so reading json_content throws JSONException.
            service.getFilters("sub_category_name", "sci", res, null, null, null, params("orgId", "2044"));
            fail("no json_content");
        } catch (JSONException expected) {
        }
    }
}
