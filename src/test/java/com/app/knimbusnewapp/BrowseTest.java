/*
 * Drives the browse screens end to end under Robolectric. Each test logs in through AppTest's
 * helpers, opens LibraryDescriptionActivity with the extras a subject card sends, and waits for
 * the grid's adapter to fill from the local server. It then taps cards, tabs and icons and checks
 * the views, the intents started, the toasts and the server's saved list. Tests that need other
 * data edit serverData() before logging in, and AppTest's reset before each test undoes those
 * edits. Cards are read only after scrolling until their view holder exists, and taps first
 * advance the clock past the adapter's one-second guard.
 */
package com.app.knimbusnewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.knimbusnewapp.activities.BlankActivity;
import com.app.knimbusnewapp.activities.BookDetailsActivity;
import com.app.knimbusnewapp.activities.LibraryDescriptionActivity;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SearchActivity;
import com.app.knimbusnewapp.activities.VideoPlayerActivity;
import com.app.knimbusnewapp.activities.WebViewActivity;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.app.knimbusnewapp.util.AppConstant;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * AppTest starts the server once for the class, resets its data and the phone before each test,
 * and waits after each test for loads still running, so tests here can assume a fresh server.
 */
public class BrowseTest extends AppTest {

    /**
     * This toast comes from the server's answer when a document is already in My Library, so a
     * wait on it proves a round trip, unlike the immediate AddFavoriteItem toast.
     */
    private static final String SAVED = "Item already saved to MyLibrary";

    /** Opens a home grid item with the intent its adapter builds (SubjectRecyclerViewAdapter for a subject). */
    static LibraryDescriptionActivity browseSubject(BlankActivity home, String subject) {
        // The ids are read from BlankActivity's static fields, which the login fills, so this must
        // run after loginAs; setup() creates, starts and resumes the activity before returning it.
        Intent intent = new Intent(home, LibraryDescriptionActivity.class);
        intent.putExtra("orgId", BlankActivity.orgId);
        intent.putExtra("loginId", BlankActivity.loginId);
        intent.putExtra("deviceId", BlankActivity.deviceId);
        intent.putExtra("searchedFrom", AppConstant.KEY_SUBJECT);
        intent.putExtra("title", subject);
        return Robolectric.buildActivity(LibraryDescriptionActivity.class, intent).setup().get();
    }

    private static RecyclerView grid(LibraryDescriptionActivity browse) {
        return (RecyclerView) browse.findViewById(R.id.recycler_view_library);
    }

    /**
     * Returning -1 when no adapter is attached keeps a wait such as cards(browse) == 1 from
     * passing before the list exists.
     */
    private static int cards(LibraryDescriptionActivity browse) {
        RecyclerView.Adapter adapter = grid(browse).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /** Scrolls the grid to a card, as a user would, and returns its view. */
    private static View card(LibraryDescriptionActivity browse, final int position) {
        final RecyclerView grid = grid(browse);
        grid.scrollToPosition(position);
        // scrollToPosition only requests a layout, so the holder exists only after the main looper
        // has run; waitFor idles the looper on every pass until it appears.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View view) {
        return ((TextView) view.findViewById(R.id.textViewTitle)).getText().toString();
    }

    /** Taps a card; the adapter ignores taps within a second of the last one. */
    private static void tap(View card) {
        // Moving Robolectric's clock two seconds ahead clears the adapter's one-second window, so
        // two taps in one test are both handled.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        card.findViewById(R.id.card_view).performClick();
    }

    private static int drawableOf(View view) {
        // getCreatedFromResId gives the resource the drawable was inflated from, so icons can be
        // compared with R.drawable constants.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The titles in the user's My Library on the server. */
    private static List<String> savedTitles() throws Exception {
        // Asks the server directly, with a fixed loginId, for that user's My Library, and keeps
        // the first entry of each doc_title array.
        JSONArray docs = post("/getDocsFromLc", "{\"loginId\":\"5001\"}").getJSONObject("data").getJSONArray("doclist");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < docs.length(); i++) {
            titles.add(docs.getJSONObject(i).getJSONObject("docAttrs").getJSONArray("doc_title").getString(0));
        }
        return titles;
    }

    private static void waitForSaved(String... titles) {
        waitFor(() -> {
            try {
                // List equality is ordered, so titles must be passed in the server's order; an
                // exception becomes an AssertionError, which ends the wait instead of retrying.
                return savedTitles().equals(Arrays.asList(titles));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void subjectListsItsCatalogPagesOnToTotalHitsAndLeads() {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        LibraryDescriptionActivity browse = browseSubject(home, "Computer Science");
        // The first page brings four of the subject's five documents, so at least four cards means
        // the first page has arrived.
        waitFor(() -> cards(browse) >= 4);

        assertEquals("Computer Science", text(browse, R.id.title));
        assertTrue(shown(browse.findViewById(R.id.ecatalogLayout)) && shown(browse.findViewById(R.id.newsMultimediaLayout))
                && shown(browse.findViewById(R.id.sectionLayout)));
        // The disabled tab button marks the tab being listed, here Subject.
        assertFalse(browse.findViewById(R.id.subjectTabButton).isEnabled());
        View first = card(browse, 0);
        assertEquals("Compiler Design Basics", title(first));
        assertEquals("Omar Sayed", ((TextView) first.findViewById(R.id.textViewAuthorName)).getText().toString());
        assertEquals(R.drawable.premium, drawableOf(first.findViewById(R.id.imageViewAccessType)));
        assertTrue(shown(first.findViewById(R.id.imageViewIsSubscribed)));
        assertEquals(R.drawable.icon_html, drawableOf(first.findViewById(R.id.imageViewContentType)));

        // The fifth of five documents comes with the next page once the end is reached, and no more after it.
        card(browse, 3);
        waitFor(() -> cards(browse) == 5);
        View last = card(browse, 4);
        assertEquals("Software Testing Handbook", title(last));
        assertEquals(R.drawable.open, drawableOf(last.findViewById(R.id.imageViewAccessType)));
        assertFalse(shown(last.findViewById(R.id.imageViewIsSubscribed)));
        assertEquals(5, cards(browse));

        // Tapping the content-type icon of this HTML document opens WebViewActivity with the page
        // address built from the server's base.
        card(browse, 0).findViewById(R.id.imageViewContentType).performClick();
        Intent page = nextStarted(browse);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:8089/pages/DOC15.html", page.getStringExtra("web_url"));

        browse.findViewById(R.id.searchImageView).performClick();
        Intent search = nextStarted(browse);
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("searchBar", search.getStringExtra("searchedFrom"));

        browse.findViewById(R.id.back).performClick();
        assertTrue(browse.isFinishing());
    }

    @Test
    public void tabSwitchListsThatTabAndItsCardsSaveTheirOwnDocument() throws Exception {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        LibraryDescriptionActivity browse = browseSubject(home, "Computer Science");
        waitFor(() -> cards(browse) >= 4);

        // Switching tabs replaces the list, so the count drops from four or more to the Section
        // tab's single card.
        browse.findViewById(R.id.sectionTabButton).performClick();
        waitFor(() -> cards(browse) == 1);
        View card = card(browse, 0);
        assertEquals("Data Structures Exam Question Bank", title(card));
        assertFalse(browse.findViewById(R.id.sectionTabButton).isEnabled());

        // The first tap shows AddFavoriteItem at once and the save reaches the server; the second
        // tap must end in the SAVED toast from the server's answer.
        card.findViewById(R.id.imageViewFavorite).performClick();
        assertEquals(home.getString(R.string.AddFavoriteItem), ShadowToast.getTextOfLatestToast());
        waitForSaved("Data Structures Exam Question Bank");
        card.findViewById(R.id.imageViewFavorite).performClick();
        waitFor(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));

        // The details opened from the same card carry the same document: saving it again answers 110.
        tap(card);
        BookDetailsActivity details = open(nextStarted(browse), BookDetailsActivity.class);
        assertEquals("Data Structures Exam Question Bank", text(details, R.id.textViewTitle));
        // Clearing the earlier SAVED toast means the wait below can pass only on a new toast shown
        // by the details screen.
        ShadowToast.reset();
        details.findViewById(R.id.imageViewFavorite).performClick();
        waitFor(() -> SAVED.equals(ShadowToast.getTextOfLatestToast()));
        // Still exactly one title shows that the second save from details added no duplicate.
        assertEquals(Arrays.asList("Data Structures Exam Question Bank"), savedTitles());
    }

    @Test
    public void detailsShowTheItemHideMissingRowsSaveItAndRead() throws Exception {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        LibraryDescriptionActivity browse = browseSubject(home, "Economics");
        waitFor(() -> cards(browse) == 1);
        tap(card(browse, 0));
        BookDetailsActivity details = open(nextStarted(browse), BookDetailsActivity.class);

        assertEquals("Economics of Public Libraries", text(details, R.id.textViewTitle));
        assertEquals("Sara Lind, Tom Okafor", text(details, R.id.textViewDetailAuthor));
        assertEquals("Meridian Journals", text(details, R.id.textViewDetailSource));
        assertEquals("Premium", text(details, R.id.textViewDetailAccessType));
        assertFalse(shown(details.findViewById(R.id.textViewDetailSubscribedContent)));
        assertEquals("0000-3333", text(details, R.id.textViewDetailPrintISSN));
        // Each row shows or hides together with its own divider.
        int[][] rows = {{R.id.print_layout, R.id.print_view}, {R.id.online_layout, R.id.online_view},
                {R.id.sjr_layout, R.id.sjr_view}, {R.id.eligen_layout, R.id.eligen_view},
                {R.id.impact_layout, R.id.impact_view}, {R.id.peer_layout, R.id.peer_view}};
        // Flags follow rows' order: only the print ISSN and peer rows are present for this
        // document, and each divider must match its row.
        boolean[] present = {true, false, false, false, false, true};
        for (int i = 0; i < rows.length; i++) {
            assertEquals("row " + i, present[i], shown(details.findViewById(rows[i][0])));
            assertEquals("divider " + i, present[i], shown(details.findViewById(rows[i][1])));
        }
        assertTrue(shown(details.findViewById(R.id.textview_additional)));

        details.findViewById(R.id.imageViewFavorite).performClick();
        waitForSaved("Economics of Public Libraries");

        // Its link is a PDF, so Read starts the download.
        details.findViewById(R.id.buttonRead).performClick();
        // The progress dialog must be showing right after the tap; the wait until it closes keeps
        // the download's work inside this test.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        waitFor(() -> !loading.isShowing());
    }

    @Test
    public void videoShowsItsDetailsAndCuesTheIdFromItsLink() {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        LibraryDescriptionActivity browse = browseSubject(home, "Computer Science");
        waitFor(() -> cards(browse) >= 4);
        browse.findViewById(R.id.sourceTabButton).performClick();
        // The Source tab lists two cards here; the second is the video.
        waitFor(() -> cards(browse) == 2);
        View card = card(browse, 1);
        assertEquals("Compilers Lecture Video", title(card));
        assertEquals(R.drawable.video_normal, drawableOf(card.findViewById(R.id.imageViewContentType)));

        tap(card);
        VideoPlayerActivity video = open(nextStarted(browse), VideoPlayerActivity.class);
        YouTubePlayerView player = (YouTubePlayerView) video.findViewById(R.id.youtube_view);
        // The video id is cued later than setup, so the test waits for it before comparing.
        waitFor(() -> player.getCuedVideoId() != null);
        assertEquals("Qm5pLc2HsW4", player.getCuedVideoId());
        assertEquals("Compilers Lecture Video", text(video, R.id.textViewTitle));
        TextView access = (TextView) video.findViewById(R.id.textViewDetailAccessType);
        assertEquals("Premium", access.getText().toString());
        // Index 0 of getCompoundDrawables is the start (left) drawable, where the access icon
        // sits.
        assertEquals(R.drawable.premium, shadowOf(access.getCompoundDrawables()[0]).getCreatedFromResId());
        assertTrue(shown(video.findViewById(R.id.textViewDetailSubscribedContent)));
        assertFalse(shown(video.findViewById(R.id.print_layout)) || shown(video.findViewById(R.id.print_view))
                || shown(video.findViewById(R.id.peer_view)) || shown(video.findViewById(R.id.textview_additional)));
    }

    @Test
    public void sessionTakenOnAnotherDeviceReturnsToLogin() throws Exception {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        // Logging in again from another device id with clearMobileSession ends this phone's
        // session, so the browse screen's first request gets code 108, the screen finishes and
        // Login is started with that code.
        post("/login", "{\"userName\":\"asha.rao@riverside.test\",\"password\":\"asha@123\",\"deviceId\":\"other-phone\","
                + "\"clearMobileSession\":\"true\"}");
        LibraryDescriptionActivity browse = browseSubject(home, "Computer Science");
        waitFor(() -> browse.isFinishing());
        Intent login = nextStarted(browse);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals(AppConstant.CODE_108_LOGGED_IN_DIFFERENT_DEVICE, login.getStringExtra("responseMsg"));
    }

    @Test
    public void aCardLoadsItsRelativeImageFromTheServer() throws Exception {
        // The data is changed before login so the first page already carries the relative
        // thumbnail path, which the app must resolve against the server's address.
        for (JsonElement doc : serverData().getAsJsonArray("documents")) {
            if (doc.getAsJsonObject().get("id").getAsString().equals("DOC15")) {
                doc.getAsJsonObject().getAsJsonObject("attrs").addProperty("thumbnail_url", "resources/covers/DOC15.jpg");
            }
        }
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        LibraryDescriptionActivity browse = browseSubject(home, "Computer Science");
        waitFor(() -> cards(browse) >= 4);
        assertEquals("Compiler Design Basics", title(card(browse, 0)));
        assertEquals("http://localhost:8089/resources/covers/DOC15.jpg", MyLibraryDownloadTest.imageAddress(grid(browse), 0));
        tap(card(browse, 0));
        BookDetailsActivity details = open(nextStarted(browse), BookDetailsActivity.class);
        // The thumbnail's address is read only once the view has been laid out with a width.
        waitFor(() -> details.findViewById(R.id.imageViewBookThumbnail).getWidth() > 0);
        assertEquals("http://localhost:8089/resources/covers/DOC15.jpg", MyLibraryDownloadTest.imageAddress((ImageView) details.findViewById(R.id.imageViewBookThumbnail)));
    }

    @Test
    public void readingAnItemOnARemoteAccessDomainOpensItsPageWithTheProxy() throws Exception {
        // The new url is set on the document before login, so both the list and the details carry
        // it.
        for (JsonElement doc : serverData().getAsJsonArray("documents")) {
            if (doc.getAsJsonObject().get("id").getAsString().equals("DOC07")) {
                doc.getAsJsonObject().addProperty("url", "https://www.remote-journals.test/economics");
            }
        }
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        LibraryDescriptionActivity browse = browseSubject(home, "Economics");
        waitFor(() -> cards(browse) == 1);
        tap(card(browse, 0));
        BookDetailsActivity details = open(nextStarted(browse), BookDetailsActivity.class);
        details.findViewById(R.id.buttonRead).performClick();
        Intent page = nextStarted(details);
        assertEquals("https://www.remote-journals.test/economics", page.getStringExtra("web_url"));
        // Read opens the page itself in a web view with the proxy flag set, instead of starting a
        // download.
        assertTrue(page.getBooleanExtra("isProxyEnabled", false));

        // A PDF there is sized through the organisation's proxy, this server, which has its file.
        JsonObject economics = SearchFilterTest.document("DOC07");
        // These changes reach the app only with a new request, so a second browse screen is opened
        // for the same subject.
        economics.addProperty("url", "http://www.remote-journals.test/files/DOC07.pdf");
        economics.addProperty("pdfLink", "/files/DOC07.pdf");
        LibraryDescriptionActivity again = browseSubject(home, "Economics");
        waitFor(() -> cards(again) == 1);
        // Tapping the content-type icon of the PDF leads to a size question for the file as the
        // server serves it.
        card(again, 0).findViewById(R.id.imageViewContentType).performClick();
        MyLibraryDownloadTest.waitForDialog(MyLibraryDownloadTest.sizeQuestion(MyLibraryDownloadTest.fetch(MyLibraryDownloadTest.SERVER + "/files/DOC07.pdf")));
    }

    /** Opens the player with the bundle the cards build, here with only a title and a link. */
    private static VideoPlayerActivity openVideo(String link) {
        // The player is opened directly with a bundle, with no login, so only the title and link
        // it is given decide what it shows.
        Bundle bundle = new Bundle();
        bundle.putString("doc_title", "Compilers Lecture Video");
        bundle.putString("youtube_link_url", link);
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("videoDetails", bundle);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void videoCuesTheIdOfAShortLinkAndWithoutALinkStillShowsItsDetails() {
        VideoPlayerActivity shortLink = openVideo("https://youtu.be/Qm5pLc2HsW4");
        YouTubePlayerView player = (YouTubePlayerView) shortLink.findViewById(R.id.youtube_view);
        waitFor(() -> player.getCuedVideoId() != null);
        assertEquals("Qm5pLc2HsW4", player.getCuedVideoId());

        VideoPlayerActivity noLink = openVideo(null);
        // No id will be cued here, so the looper is run once to let posted work finish before the
        // null check, instead of waiting on a condition that never holds.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Compilers Lecture Video", text(noLink, R.id.textViewTitle));
        assertNull(((YouTubePlayerView) noLink.findViewById(R.id.youtube_view)).getCuedVideoId());
    }

    @Test
    public void filterTappedWithoutATabListDoesNothing() {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        // With no active network the browse screen gets no tab list, so the filter tap must start
        // no activity.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LibraryDescriptionActivity browse = browseSubject(home, "Computer Science");
        browse.findViewById(R.id.filterImageView).performClick();
        assertNull(nextStarted(browse));
    }

    @Test
    public void aTabTappedBeforeTheFirstPageArrivesListsOnlyThatTab() {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        // The tab list's answer comes, then the first page's waits.
        CountDownLatch tabs = holdNextRequests();
        LibraryDescriptionActivity browse = browseSubject(home, "Computer Science");
        CountDownLatch held = holdNextRequests();
        tabs.countDown();
        // tempList being set shows the tab list has arrived while the first page is still held.
        waitFor(() -> browse.tempList != null);
        browse.findViewById(R.id.sectionTabButton).performClick();
        // Releasing the held page after the Section tap must not bring back the Subject cards:
        // only the tab's one card may be listed.
        held.countDown();
        waitFor(() -> cards(browse) == 1);
        assertEquals("Data Structures Exam Question Bank", title(card(browse, 0)));
    }

    @Test
    public void aDocumentWithoutTypeNameIsListedWhenNoContentTypesAreStored() throws Exception {
        for (JsonElement doc : serverData().getAsJsonArray("documents")) {
            // Every document loses its type name, so listing depends on how the app treats
            // documents when no content types are stored.
            doc.getAsJsonObject().getAsJsonObject("attrs").add("source_type_name", JsonNull.INSTANCE);
        }
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        // Home's loads, its org sync among them, must have ended first, so that none of them
        // stores the content types again after the removal.
        letLoadsFinish();
        // commit writes at once, so the browse screen opened next already finds the key gone.
        RuntimeEnvironment.getApplication().getSharedPreferences("ElibPref", 0).edit()
                .remove(PreferenceManager.KEY_ORG_CONTENT_TYPE_DATA).commit();
        LibraryDescriptionActivity browse = browseSubject(home, "Economics");
        waitFor(() -> cards(browse) == 1);
        assertEquals("Economics of Public Libraries", title(card(browse, 0)));
    }
}
