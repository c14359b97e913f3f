/*
 * Robolectric tests that drive the notification list and the About pages through the running app,
 * starting from a logged-in home screen. The small static helpers find views by id, open the
 * notification screen from the home menu, cast list rows to their holders, and pick page buttons
 * by label, so each test reads as a sequence of clicks and checks. Tests that need empty data edit
 * serverData() before logging in, so the changed data applies when the screen loads. The
 * notification tests rely on a one-second idle of the main looper for opened items to leave the
 * list.
 */
package com.app.knimbusnewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.app.knimbusnewapp.activities.AboutLibrarySubPage;
import com.app.knimbusnewapp.activities.BlankActivity;
import com.app.knimbusnewapp.activities.LaunchWebViewActivity;
import com.app.knimbusnewapp.notification.activities.NotificationActivity;
import com.app.knimbusnewapp.notification.activities.NotificationDetailActivity;
import com.app.knimbusnewapp.notification.dataHolder.NotificationViewHolder;
import com.google.gson.JsonArray;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;


public class NotificationAboutTest extends AppTest {

    /**
     * Clicking the menu item only queues an intent, so the started activity is taken from the home
     * screen and brought up as a NotificationActivity before its views can be read.
     */
    private static NotificationActivity openNotifications(BlankActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_notification);
        return open(nextStarted(home), NotificationActivity.class);
    }

    private static RecyclerView list(NotificationActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_listView);
    }

    /**
     * Returns null while the row at that position has no bound holder, for example when it is
     * scrolled off screen, so callers wait on it rather than reading it at once.
     */
    private static NotificationViewHolder row(RecyclerView list, int position) {
        return (NotificationViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static LinearLayout buttons(Activity activity) {
        return (LinearLayout) activity.findViewById(R.id.linear_layout);
    }

    /**
     * Matches on the exact visible label and casts every child to Button, so a non-Button child in
     * the layout throws ClassCastException before any match is tried.
     */
    private static Button button(LinearLayout buttons, String name) {
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button button = (Button) buttons.getChildAt(i);
            if (button.getText().toString().equals(name)) {
                return button;
            }
        }
        // Failing here, instead of returning null, makes a missing page name show up as a test
        // failure that names the label rather than as a later NullPointerException.
        throw new AssertionError("no button " + name);
    }

    /** Opens About from the home menu and waits for the page buttons. */
    private static LinearLayout openAbout(BlankActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_about);
        // The about content loads asynchronously; waiting for exactly three buttons ensures the
        // clicks that follow find every page.
        waitFor(() -> home.findViewById(R.id.textview_no_content) != null && buttons(home).getChildCount() == 3);
        return buttons(home);
    }

    @Test
    public void listShowsTheNotificationsByDayAndOpeningOneMarksItRead() {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        NotificationActivity notifications = openNotifications(home);
        RecyclerView list = list(notifications);
        // Only the first three rows are laid out at first, so the wait stops once row 2 is bound;
        // row 3 needs the scroll further down.
        waitFor(() -> list.getAdapter() != null && row(list, 2) != null);

        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Library closed on Friday", row(list, 0).textViewNotificationTitle.getText().toString());
        assertEquals("Today", row(list, 0).textViewNotificationDate.getText().toString());
        // The second row falls on the same day as the first, so its date header is hidden rather
        // than repeated.
        assertFalse(shown(row(list, 1).textViewNotificationDate));
        assertEquals("Yesterday", row(list, 2).textViewNotificationDate.getText().toString());
        list.scrollToPosition(3);
        waitFor(() -> row(list, 3) != null);
        // The expected header is for five days and four minutes before now: 5 × 86,400,000 ms plus
        // 4 × 60,000 ms is 432,240,000 ms, formatted the same way as the list's older dates.
        String fiveDaysAgo = new SimpleDateFormat("dd MMMM yyyy").format(new Date(System.currentTimeMillis() - 5 * 86400000L - 4 * 60000L));
        assertEquals(fiveDaysAgo, row(list, 3).textViewNotificationDate.getText().toString());
        // Scrolling back rebinds row 1, which the click below needs.
        list.scrollToPosition(0);
        waitFor(() -> row(list, 1) != null);

        row(list, 1).cardViewLayout.performClick();
        NotificationDetailActivity detail = open(nextStarted(notifications), NotificationDetailActivity.class);
        assertEquals("New e-books added", text(detail, R.id.textview_title));
        assertEquals("Forty new e-books are in the New Arrivals section.", text(detail, R.id.textview_description));

        // Advancing the main looper by one second lets the opened notification drop out, so the
        // count goes from 4 to 3 and the next item moves up to position 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Exam Preparation updated", row(list, 1).textViewNotificationTitle.getText().toString());

        notifications.findViewById(R.id.back).performClick();
        assertTrue(notifications.isFinishing());
        // The result code and the notificationCount extra both carry the remaining count, 3, back
        // to the home screen.
        assertEquals(3, shadowOf(notifications).getResultCode());
        assertEquals(3, shadowOf(notifications).getResultIntent().getIntExtra("notificationCount", -1));

        // The server has it as read: the next list no longer holds it.
        RecyclerView again = list(openNotifications(home));
        waitFor(() -> again.getAdapter() != null && row(again, 2) != null);
        assertEquals(3, again.getAdapter().getItemCount());
        assertEquals("Exam Preparation updated", row(again, 1).textViewNotificationTitle.getText().toString());
    }

    @Test
    public void noNotificationsShowsTheNoNotificationText() throws Exception {
        // Replacing the notifications array before login makes the server return an empty list for
        // this run.
        serverData().add("notifications", new JsonArray());
        NotificationActivity notifications = openNotifications(loginAs("meera.iyer@riverside.test", "meera@123"));
        View none = notifications.findViewById(R.id.textviewNoNotification);
        waitFor(() -> shown(none));
        // With no notifications, the empty-state text appears and the list itself stays hidden.
        assertFalse(shown(list(notifications)));
    }

    @Test
    public void aboutListsThePagesAndAPageShowsItsHtmlOrItsLink() {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        LinearLayout pages = openAbout(home);
        assertEquals("About eLibrary", text(home, R.id.textview_title));
        assertFalse(shown(home.findViewById(R.id.textview_no_content)));
        assertEquals("About Us", ((Button) pages.getChildAt(0)).getText().toString());

        button(pages, "About Us").performClick();
        LaunchWebViewActivity page = open(nextStarted(home), LaunchWebViewActivity.class);
        assertEquals("About Us", text(page, R.id.textViewTitle));
        String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // Page HTML is loaded as data, not fetched by URL, so the test reads what the shadow
        // WebView last received.
        assertTrue(html, html.startsWith("<h2>Riverside Institute Library</h2><p>The library serves"));

        button(pages, "Library Website").performClick();
        LaunchWebViewActivity link = open(nextStarted(home), LaunchWebViewActivity.class);
        // A page given as a link is loaded by URL instead, so the check uses the last loaded URL.
        assertEquals("http://localhost:8089/pages/library-home.html",
                shadowOf((WebView) link.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aPageWithSubPagesOpensTheirListAndEachOpensItsPage() {
        BlankActivity home = loginAs("9123456780", "ravi@123");
        LinearLayout pages = openAbout(home);

        button(pages, "Library Services").performClick();
        AboutLibrarySubPage subPages = open(nextStarted(home), AboutLibrarySubPage.class);
        assertEquals("Library Services", text(subPages, R.id.textViewTitle));
        LinearLayout subButtons = buttons(subPages);
        // The parent page has two sub-pages, and each becomes one button on the sub-page screen.
        assertEquals(2, subButtons.getChildCount());

        button(subButtons, "Borrowing").performClick();
        LaunchWebViewActivity page = open(nextStarted(subPages), LaunchWebViewActivity.class);
        assertEquals("Borrowing", text(page, R.id.textViewTitle));
        assertEquals("<h2>Borrowing</h2><p>Members may borrow up to five books for fourteen days.</p>",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aLibraryWithoutPagesShowsTheNoContentText() throws Exception {
        // An empty staticPages array on the organisation leaves About with no page buttons.
        serverData().getAsJsonObject("organisation").add("staticPages", new JsonArray());
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        shadowOf(home).clickMenuItem(R.id.action_about);
        waitFor(() -> shown(home.findViewById(R.id.textview_no_content)));
        assertEquals(0, buttons(home).getChildCount());
    }

    @Test
    public void openingTwoNotificationsWithinASecondDropsThoseTwo() {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        NotificationActivity notifications = openNotifications(home);
        RecyclerView list = list(notifications);
        waitFor(() -> list.getAdapter() != null && row(list, 2) != null);

        // Both clicks happen before the looper is idled, so the two opened items are removed
        // together: 4 rows minus 2 leaves 2.
        row(list, 0).cardViewLayout.performClick();
        row(list, 1).cardViewLayout.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Exam Preparation updated", row(list, 0).textViewNotificationTitle.getText().toString());
    }
}
