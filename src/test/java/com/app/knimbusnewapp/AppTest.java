package com.app.knimbusnewapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.knimbusnewapp.activities.BlankActivity;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.LibraryServer;

/**
 * Runs the app under Robolectric against the stand-in library server on this machine: the phone
 * has an id and named networks, its user granted the permissions Login asks for, and its storage
 * has room.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String DEVICE_ID = "356938035643809";

    @BeforeClass
    public static void startServer() throws Exception {
        // Another test run on this machine may hold the port for a while: wait for it.
        for (int tries = 0; ; tries++) {
            try {
                LibraryServer.start(8089);
                return;
            } catch (BindException e) {
                if (tries == 1200) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    @Before
    public void setUpPhone() throws Exception {
        LibraryServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
        // A phone names its networks; this one is on mobile data, off the library's campus.
        for (NetworkInfo network : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /**
     * Lets the loads still running (home's org sync chain among them) finish here, so that none
     * of their answers reaches the next test's main looper.
     */
    @After
    public void letLoadsFinish() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Holds the requests the app sends from now on (the loaders run one at a time) until the
     * returned latch counts down or ten seconds pass, as a slow network would.
     */
    public static CountDownLatch holdNextRequests() {
        CountDownLatch latch = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return latch;
    }

    /**
     * Takes step with the stand-in server stopped, waits until the app has shown that no answer
     * came, then starts the server afresh (its data and sessions reset).
     */
    public static void withServerStopped(Activity activity, Runnable step) throws Exception {
        LibraryServer.stop();
        try {
            step.run();
            waitFor(() -> activity.getString(R.string.no_result_from_server).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            LibraryServer.start(8089);
        }
    }

    /** The stand-in server's data, to change for one test (reset before each test restores it). */
    public static JsonObject serverData() throws Exception {
        Field data = LibraryServer.class.getDeclaredField("data");
        data.setAccessible(true);
        return (JsonObject) data.get(null);
    }

    /** Posts a JSON body to the stand-in server's API, as another phone would, and gives its answer. */
    public static JSONObject post(String path, String json) throws Exception {
        return SimpleSecureClient.communicate("http://localhost:8089/api" + path, json, null, null, null, null);
    }

    /** Lets the main looper run, while the loaders' requests reach the server, until done holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that a started intent opens, created and shown. */
    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Types the user name and password into Login and presses Log In, as a user would. */
    public static void typeLogin(Login login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /** Starts the app, logs in from the Login screen and returns the home it opens. */
    public static BlankActivity loginAs(String user, String password) {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Login login = open(nextStarted(splash), Login.class);
        typeLogin(login, user, password);
        waitFor(() -> login.isFinishing());
        return open(nextStarted(login), BlankActivity.class);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
