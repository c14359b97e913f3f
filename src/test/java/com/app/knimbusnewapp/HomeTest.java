/*
 * Drives the home screen reached after logging in, running the real activities under Robolectric
 * against the library server whose data each test can change through serverData() before acting.
 * Each test logs in and then reads what the screen shows: the section, subject and source grids,
 * the toolbar menu, the notification badge and the stored preferences. Results arrive
 * asynchronously, so the tests idle the main looper or waitFor a condition. A private helper logs
 * in and then wipes the saved organisation data, so two tests can check that opening home fetches
 * it again. Helpers at the end read card names from a RecyclerView, pick menu entries, check the
 * fragment in the frame and record the text the badge draws.
 */
package com.app.knimbusnewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.knimbusnewapp.activities.BlankActivity;
import com.app.knimbusnewapp.activities.LibraryDescriptionActivity;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SearchActivity;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.filter.activities.ItemListActivity;
import com.app.knimbusnewapp.fragments.AboutLibrary;
import com.app.knimbusnewapp.fragments.ContentTypeFragment;
import com.app.knimbusnewapp.fragments.HomePageFragment;
import com.app.knimbusnewapp.fragments.MyLibraryFragment;
import com.app.knimbusnewapp.notification.activities.NotificationActivity;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.ImageCache;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;


/**
 * Uses loginAs, waitFor, nextStarted, open, text, shown, serverData, post and DEVICE_ID from its
 * base class; none of them is defined here.
 */
public class HomeTest extends AppTest {

    /**
     * The account that every login in this class uses; each call pairs it with its password
     * "asha@123".
     */
    private static final String ASHA = "asha.rao@riverside.test";


    @Test
    public void homeAfterLoginShowsAllowedTabsAndTheirItems() {
        // loginAs returns the BlankActivity that home runs in, with the first fragment already
        // placed in fragment_frame.
        BlankActivity home = loginAs(ASHA, "asha@123");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_frame) instanceof HomePageFragment);
        assertEquals("Home", text(home, R.id.textview_title));
        // CONSORTIUM_IDS is static on BlankActivity, so it holds what this login stored and not a
        // value tied to one activity instance.
        assertEquals(Arrays.asList("CONS-7"), BlankActivity.CONSORTIUM_IDS);
        assertTrue(shown(home.findViewById(R.id.sectionTabLayout)));
        assertTrue(shown(home.findViewById(R.id.subjectTabLayout)));
        assertTrue(shown(home.findViewById(R.id.sourceTabLayout)));

        // Sections load first, without the show-all button.
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view_library);
        // items() waits for exactly three cards, so a fourth loaded section would make this wait
        // fail rather than pass with extra names.
        assertEquals(Arrays.asList("New Arrivals", "Faculty Publications", "Exam Preparation"), items(grid, 3));
        assertFalse(shown(home.findViewById(R.id.show_all_btn)));
        // The third card is clicked through its thumbnail, so the started intent must carry that
        // card's section id, SEC3, along with the user's login id.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView_grid_item_Thumbnail).performClick();
        Intent browse = nextStarted(home);
        assertEquals(LibraryDescriptionActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("SEC3", browse.getStringExtra("sectionId"));
        assertEquals("5001", browse.getStringExtra("loginId"));

        // Subjects start with the subscribed ones only.
        home.findViewById(R.id.subjectTabButton).performClick();
        // Library Science comes fourth here but seventh in the show-all list below, which shows
        // that this list filters to subscribed subjects and does not just take the first page.
        assertEquals(Arrays.asList("Computer Science", "Mathematics", "Physics", "Library Science"), items(grid, 4));

        // Sources: the subscribed group only, as the open ones are left out until show all.
        home.findViewById(R.id.sourceTabButton).performClick();
        // Sources use their own list for the subscribed group, separate from the main grid.
        RecyclerView subscribed = (RecyclerView) home.findViewById(R.id.recycler_view_library_subscribed);
        assertEquals(Arrays.asList("Northfield Academic Press", "Meridian Journals"), items(subscribed, 2));
        assertTrue(shown(home.findViewById(R.id.linearLayoutSubscribe)));
        assertFalse(shown(home.findViewById(R.id.linearLayoutOpen)));
        // The main grid is hidden while the source tab is shown, so only the subscribed list holds
        // cards.
        assertFalse(shown(grid));
    }

    @Test
    public void tabsAndContentEntriesFollowTheVisibilitySavedAtLogin() throws Exception {
        // The library shows only its sources: no section, subject or content type.
        for (JsonElement item : serverData().getAsJsonObject("organisation").getAsJsonArray("menuVisibility")) {
            JsonObject entry = item.getAsJsonObject();
            // addProperty with a boolean replaces any existing visibility value, so only the entry
            // named Source stays visible.
            entry.addProperty("visibility", "Source".equals(entry.get("name").getAsString()));
        }
        BlankActivity home = loginAs(ASHA, "asha@123");

        assertFalse(shown(home.findViewById(R.id.sectionTabLayout)));
        assertFalse(shown(home.findViewById(R.id.subjectTabLayout)));
        assertTrue(shown(home.findViewById(R.id.sourceTabLayout)));
        RecyclerView subscribed = (RecyclerView) home.findViewById(R.id.recycler_view_library_subscribed);
        assertEquals(2, items(subscribed, 2).size());
        // The toolbar menu can still be empty just after login; without this wait the loop below
        // would check no items and pass for nothing.
        waitFor(() -> menu(home).size() > 0);
        for (int i = 0; i < menu(home).size(); i++) {
            // No menu entry may belong to the content-type group once the content type is hidden.
            assertFalse(menu(home).getItem(i).getGroupId() == R.id.action_content_type);
        }
    }

    @Test
    public void showAllListsEverySubjectPagedOnScrollAndShowLessGoesBack() {
        BlankActivity home = loginAs(ASHA, "asha@123");
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view_library);
        // Waiting for the three sections first makes sure home has finished its first load before
        // the subject tab is clicked.
        items(grid, 3);
        home.findViewById(R.id.subjectTabButton).performClick();
        items(grid, 4);
        Button showAll = (Button) home.findViewById(R.id.show_all_btn);
        // The button's text switches between two string resources, so its label shows which mode
        // the grid is in.
        assertEquals(home.getString(R.string.show_all_btn_text_1), showAll.getText().toString());

        showAll.performClick();
        assertEquals(home.getString(R.string.show_all_btn_text_2), showAll.getText().toString());
        // The first page holds 4 of the 8 subjects; scrolling to its end loads the next page.
        assertEquals(Arrays.asList("Computer Science", "Mathematics", "Physics", "History"), items(grid, 4));
        // items(grid, 8) scrolls each position into view, and reaching the fourth card is what
        // asks for the second page of four.
        assertEquals(Arrays.asList("Computer Science", "Mathematics", "Physics", "History",
                "Economics", "Environmental Science", "Library Science", "Chemistry"), items(grid, 8));

        showAll.performClick();
        assertEquals(home.getString(R.string.show_all_btn_text_1), showAll.getText().toString());
        // Show less returns to the four subscribed subjects.
        assertEquals(4, items(grid, 4).size());
    }

    @Test
    public void menuOpensEachPart() {
        BlankActivity home = loginAs(ASHA, "asha@123");
        waitFor(() -> menu(home).size() > 0);

        select(home, R.id.action_search);
        Intent search = nextStarted(home);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search intent carries the organisation id 1021, the login id, this device's id and
        // searchedFrom set to searchBar.
        assertEquals("1021", search.getStringExtra("orgId"));
        assertEquals("5001", search.getStringExtra("loginId"));
        assertEquals(DEVICE_ID, search.getStringExtra("deviceId"));
        assertEquals("searchBar", search.getStringExtra("searchedFrom"));

        select(home, R.id.action_my_library);
        // My Library is opened as a fragment in the same frame, and its arguments carry the login
        // id.
        assertEquals("5001", shownFragment(home, MyLibraryFragment.class).getArguments().getString("loginId"));

        // The content-type entries are found by title because they are added to the menu at run
        // time and have no fixed id here.
        MenuItem journal = null;
        for (int i = 0; i < menu(home).size(); i++) {
            if ("Journal".equals(String.valueOf(menu(home).getItem(i).getTitle()))) {
                journal = menu(home).getItem(i);
            }
        }
        assertNotNull("content type entry", journal);
        // onOptionsItemSelected is called directly with the found item and returns true when the
        // activity handles it.
        assertTrue(home.onOptionsItemSelected(journal));
        // Idling the main looper lets the fragment transaction run before the frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment content = shownFragment(home, ContentTypeFragment.class);
        assertEquals("Journal", content.getArguments().getString("title"));
        assertEquals("Journal", content.getArguments().getString("searchTermFilter"));
        assertEquals("Content Type", content.getArguments().getString("searchedFrom"));
        assertEquals("1021", content.getArguments().getString("orgId"));
        assertEquals("Journal", text(home, R.id.textview_title));
        // Its filter entry reaches the fragment once its list has loaded.
        RecyclerView list = (RecyclerView) content.getView().findViewById(R.id.recycler_view_library);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The filter entry becomes visible only once the content list has items.
        assertTrue(menu(home).findItem(R.id.filter).isVisible());
        select(home, R.id.filter);
        assertEquals(ItemListActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

        select(home, R.id.action_about);
        shownFragment(home, AboutLibrary.class);
        // Leaving the content list for About hides the filter entry again.
        assertFalse(menu(home).findItem(R.id.filter).isVisible());

        select(home, R.id.action_home);
        shownFragment(home, HomePageFragment.class);
        assertEquals("Home", text(home, R.id.textview_title));

        select(home, R.id.action_notification);
        // Notifications are also started for a result; the badge test below feeds its answer back.
        ShadowActivity.IntentForResult notifications = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NotificationActivity.class.getName(), notifications.intent.getComponent().getClassName());
    }

    @Test
    public void badgeShowsSavedCountAndTheNotificationScreensAnswer() {
        BlankActivity home = loginAs(ASHA, "asha@123");
        waitFor(() -> menu(home).size() > 0);
        // Login saved the server's count of unread notifications.
        assertEquals(4, new PreferenceManager(home).getNotificationCount());
        // badgeText records each string the badge draws; exactly one string, "4", is expected.
        assertEquals(Arrays.asList("4"), badgeText(home));

        select(home, R.id.action_notification);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The answer carries notificationCount 1, and the badge is expected to redraw with that
        // number once the result is delivered.
        Intent answer = new Intent().putExtra("notificationCount", 1);
        // receiveResult hands the answer to the activity as the notification screen's result, with
        // result code 3.
        shadowOf(home).receiveResult(started.intent, 3, answer);
        // The badge may redraw after a delay, so the test waits for it instead of checking at
        // once.
        waitFor(() -> badgeText(home).equals(Arrays.asList("1")));
    }

    @Test
    public void logOutReturnsToLoginAndTheNextStartShowsLogin() {
        BlankActivity home = loginAs(ASHA, "asha@123");
        waitFor(() -> menu(home).size() > 0);
        select(home, R.id.action_logout);
        // Logging out finishes home, and the next activity started is Login.
        assertTrue(home.isFinishing());
        open(nextStarted(home), Login.class);

        // A fresh splash screen after logout goes to Login, so the stored login was cleared and
        // not just the screen closed.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Login login = open(nextStarted(splash), Login.class);
        assertEquals("Log In", text(login, R.id.title));
    }

    @Test
    public void noRecordShowsTheEmptyViewAndLoginOnAnotherDeviceEndsTheSession() throws Exception {
        BlankActivity home = loginAs(ASHA, "asha@123");
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.recycler_view_library);
        items(grid, 3);
        // The library subscribes to no subject: the server answers 109.
        for (JsonElement subject : serverData().getAsJsonArray("subjects")) {
            // Marking every subject as unsubscribed leaves the subscribed subject list empty on
            // the server.
            subject.getAsJsonObject().addProperty("subscribed", false);
        }
        home.findViewById(R.id.subjectTabButton).performClick();
        // The empty view appears and the grid is hidden, instead of an empty grid being shown.
        waitFor(() -> shown(home.findViewById(R.id.noRecordFoundView)));
        assertFalse(shown(grid));

        // The same user logs in on another phone and clears the session of this one.
        JSONObject other = post("/login", "{\"userName\":\"" + ASHA + "\",\"password\":\"asha@123\","
                + "\"deviceId\":\"990000862471854\",\"clearMobileSession\":\"true\"}");
        // The other device's login with clearMobileSession must succeed, which the test checks as
        // response code 100.
        assertEquals(100, other.getJSONObject("response").getInt("responseCode"));

        // The next request from this device meets the cleared session, so home finishes and Login
        // shows the reason.
        home.findViewById(R.id.sectionTabButton).performClick();
        waitFor(() -> home.isFinishing());
        Login login = open(nextStarted(home), Login.class);
        assertEquals("Logged In on different device", text(login, R.id.errorlogin));
    }

    /** Logs in, then empties the organisation's saved data, as if it were gone by the next start. */
    private static PreferenceManager loginAndForgetTheOrganisation() {
        // A fresh splash screen leads to Login, since no user is logged in at this point.
        Login login = open(nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get()), Login.class);
        typeLogin(login, ASHA, "asha@123");
        // Login finishes once the whole login chain has saved its data.
        waitFor(() -> login.isFinishing());
        PreferenceManager preference = new PreferenceManager(RuntimeEnvironment.getApplication());
        // Saving nulls and an empty list overwrites the IP details that login stored, and the next
        // two lines empty the content types and remote-access domains.
        preference.saveIpDetails(null, null, null, null, new ArrayList<>());
        preference.saveContentTypeDetails(new HashMap<>());
        preference.saveProxyEnableResourses(new HashMap<>());
        // The returned manager is built on the application, so the test reads the same stored
        // values that the app writes.
        return preference;
    }

    @Test
    public void openingHomeSyncsTheOrganisation() {
        PreferenceManager preference = loginAndForgetTheOrganisation();

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // With the user still logged in, the splash screen goes straight to home and not to Login.
        open(nextStarted(splash), BlankActivity.class);
        // The remote-access domain appearing again is the sign that home's sync has finished, so
        // the other values are checked only after it.
        waitFor(() -> preference.getProxyEnableResourses().contains("remote-journals.test"));
        assertEquals("127.0.0.1", preference.getOrgDetails().get(PreferenceManager.KEY_IP_ADDRESS));
        assertTrue(preference.getContentTypeDetails().contains("\"Journal\""));
    }

    @Test
    public void orgSyncSavesTheRestOfAnAnswerWithoutPublicIpOrWithAnUnnumberedType() throws Exception {
        PreferenceManager preference = loginAndForgetTheOrganisation();
        JsonObject org = serverData().getAsJsonObject("organisation");
        // With publicIp gone and the first content type's code set to null, the sync must still
        // save the rest of the answer.
        org.remove("publicIp");
        org.getAsJsonArray("contentTypes").get(0).getAsJsonObject().add("code", JsonNull.INSTANCE);

        open(nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get()), BlankActivity.class);
        waitFor(() -> preference.getProxyEnableResourses().contains("remote-journals.test"));
        assertEquals("8089", preference.getOrgDetails().get(PreferenceManager.KEY_PROXY_PORT));
        // The IP ranges are still saved even without a public IP.
        assertTrue(preference.getOrgDetails().get(PreferenceManager.KEY_ORG_IP_ADDRESS_DATA).contains("3221225985"));
        JSONObject types = new JSONObject(preference.getContentTypeDetails());
        assertEquals(2, types.getInt("Journal"));
        // The entry whose code was nulled is expected to be missing, while Journal keeps its code
        // 2.
        assertFalse(types.has("Book"));
    }

    @Test
    public void imageCacheGivesNoBitmapForAShapeDrawable() {
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // decodes as a phone does: a shape is no bitmap
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // round_button is a shape drawable, which does not decode as a bitmap, so getImage returns
        // null; favikon does decode.
        assertNull(ImageCache.getImage(R.drawable.round_button, res));
        assertNotNull(ImageCache.getImage(R.drawable.favikon, res));
    }

    // ------------------------------------------------------------------ helpers

    /** Waits until the grid holds count items and gives the names on its cards, scrolling down to each. */
    private static List<String> items(RecyclerView grid, int count) {
        // The count must match exactly, so a grid that has loaded more than count items never
        // satisfies this wait.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Only laid-out positions have a view holder, so each card is scrolled into view
            // before findViewHolderForAdapterPosition reads it.
            grid.scrollToPosition(i);
            // Idling 100 ms lets the layout run and lets any page load started by reaching the end
            // begin.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View card = grid.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) card.findViewById(R.id.imageViewText)).getText().toString());
        }
        return names;
    }

    private static Menu menu(BlankActivity home) {
        // The looper is idled first so that pending menu updates are applied before the menu is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks an entry of the toolbar's menu as a user would. */
    private static void select(BlankActivity home, int id) {
        // performIdentifierAction returns true only when some handler takes the entry, so a
        // missing or ignored entry fails here.
        assertTrue(menu(home).performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The assertion message is the shown fragment's string, so a failure names what the frame
     * actually holds.
     */
    private static Fragment shownFragment(BlankActivity home, Class<? extends Fragment> type) {
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        assertTrue(String.valueOf(shown), type.isInstance(shown));
        return shown;
    }

    /** The texts the notification icon's badge draws. */
    private static List<String> badgeText(BlankActivity home) {
        Drawable icon = menu(home).findItem(R.id.action_notification).getIcon();
        // The icon must be a LayerDrawable with an ic_badge layer; any other icon makes this cast
        // throw.
        Drawable badge = ((LayerDrawable) icon).findDrawableByLayerId(R.id.ic_badge);
        // Bounds of 48 by 48 give the badge an area to draw into.
        badge.setBounds(0, 0, 48, 48);
        final List<String> drawn = new ArrayList<>();
        // The anonymous Canvas records each drawText(String, float, float, Paint) call instead of
        // drawing, so text drawn through other drawText overloads is not recorded.
        badge.draw(new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        return drawn;
    }
}
