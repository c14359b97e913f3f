/*
 * Tests My Library's favourites and downloads tabs, opening cards by content type, file downloads
 * through DownloadService, and the in-app web page screen. Favourites are seeded by posting to the
 * server's save endpoint before logging in, and the list is read by creating and binding view
 * holders with the list's own adapter. A download is checked by running DownloadService from the
 * intent the app started, waiting for its notification, whose id is the file name's hash, and
 * comparing the saved bytes with what the server serves. Before each test, external storage and
 * the public Download folder are mapped to one freshly emptied directory with free space
 * registered.
 */
package com.app.knimbusnewapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.knimbusnewapp.activities.BlankActivity;
import com.app.knimbusnewapp.activities.BookDetailsActivity;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.activities.VideoPlayerActivity;
import com.app.knimbusnewapp.activities.WebViewActivity;
import com.app.knimbusnewapp.dataHolder.DownloadFileListRecyclerViewHolders;
import com.app.knimbusnewapp.dataHolder.LibraryDescriptionRecyclerViewHolders;
import com.app.knimbusnewapp.fragments.MyLibraryFragment;
import com.app.knimbusnewapp.service.DownloadService;
import com.app.knimbusnewapp.util.DownloadFileAsyncTask;
import com.app.knimbusnewapp.util.PicassoTrustAll;
import com.app.knimbusnewapp.util.Utils;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Shares the base class's login, wait and server helpers, as the other screen tests do.
 */
public class MyLibraryDownloadTest extends AppTest {

    /**
     * The same port that LibraryServer is started on.
     */
    static final String SERVER = "http://localhost:8089";

    /**
     * A phone has one storage root holding the public Download folder; Robolectric keeps them in two
     * places, so both are pointed at one folder, which has free space. The folder is the same for
     * every test because the FileProvider keeps the storage root it first sees for the whole run.
     */
    @Before
    public void setUpStorage() throws Exception {
        // The path is made absolute, so it resolves against the working directory once and the
        // same folder is used everywhere.
        File root = new File("target/phone-storage").getAbsoluteFile();
        if (root.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(root.toPath())) {
                // Reverse order visits files before the folders that hold them; File.delete fails
                // on a folder that is not empty.
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        // Registers 1,000,000 blocks with 500,000 free and 500,000 available, so a download finds
        // space unless a test registers less.
        ShadowStatFs.registerStats(root, 1_000_000, 500_000, 500_000);
    }

    // ------------------------------------------------------------------ helpers

    /** Saves a document to the user's My Library with the request the app's cards and details send. */
    static void save(String loginId, String docAttrsJson) throws Exception {
        // The body is built by concatenation, so docAttrsJson must already be a complete JSON
        // object.
        String body = "{\"orgId\":\"1021\",\"deviceId\":\"" + DEVICE_ID + "\",\"loginId\":\"" + loginId + "\",\"docAttrs\":" + docAttrsJson + "}";
        // Seeding fails the test at once unless the server answers 100.
        assertEquals(100, post("/saveIndividualItem", body).getJSONObject("response").getInt("responseCode"));
    }

    static void saveDocs(String loginId, String... ids) throws Exception {
        for (String id : ids) {
            // Each document is saved with only its unique_id attribute.
            save(loginId, "{\"unique_id\":[\"" + id + "\"]}");
        }
    }

    /**
     * Reads the file straight from the server, giving the bytes that a saved download must match
     * and whose size the question shows.
     */
    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Opens My Library from the home's menu and waits for its first answer. */
    static MyLibraryFragment openMyLibrary(BlankActivity blank) {
        // The menu entry is clicked through the activity's shadow, and the fragment then swaps in.
        shadowOf(blank).clickMenuItem(R.id.action_my_library);
        waitFor(() -> blank.getSupportFragmentManager().findFragmentById(R.id.fragment_frame) instanceof MyLibraryFragment);
        MyLibraryFragment fragment = (MyLibraryFragment) blank.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
        // The first answer either sets an adapter or shows the no-record view, so the wait accepts
        // either one.
        waitFor(() -> fragment.getView() != null
                && (list(fragment).getAdapter() != null || shown(fragment.getView().findViewById(R.id.noRecordFoundView))));
        return fragment;
    }

    static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recycler_view_library);
    }

    static int count(Fragment fragment) {
        RecyclerView.Adapter<?> adapter = list(fragment).getAdapter();
        // Returns -1 when no adapter is set yet, which keeps "not loaded" apart from an empty
        // list, which gives 0.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    static String noDataText(Fragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.textview_content_not_available)).getText().toString();
    }

    /** The card at a position, made and bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    static <H extends RecyclerView.ViewHolder> H card(RecyclerView list, int position) {
        // Each call builds a new holder and binds it, so cards work at any position, including
        // ones not on screen; clicks go through whatever listeners the bind sets.
        RecyclerView.Adapter<H> adapter = (RecyclerView.Adapter<H>) list.getAdapter();
        H holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    static int position(Fragment fragment, String title) {
        RecyclerView list = list(fragment);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            LibraryDescriptionRecyclerViewHolders holder = card(list, i);
            if (title.equals(holder.textViewTitle.getText().toString())) {
                return i;
            }
        }
        // Fails the test when no card carries that title.
        throw new AssertionError("no card " + title);
    }

    static Dialog waitForDialog(String text) {
        // Matches only a showing dialog whose title is exactly the given text, so earlier or
        // unrelated dialogs are skipped.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title) instanceof TextView
                && text.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    static String sizeQuestion(byte[] file) {
        // Integer division rounds down: a 3,000-byte file gives 3000 / 1024 = 2, which reads "(2
        // Kb)".
        return "Do you want to download this file (" + file.length / 1024 + " Kb) ?";
    }

    static File downloads() {
        // Downloads go to a folder, named by the downloadsFolder string, inside the public
        // Download directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                RuntimeEnvironment.getApplication().getString(R.string.downloadsFolder));
    }

    /** Runs the DownloadService that the app started, as the system would, until it has posted its last notice. */
    static Notification runDownloadService(String fileName) {
        Application app = RuntimeEnvironment.getApplication();
        // The app only records the start of the service; the test builds it from that same intent
        // and runs one start command with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        String done = app.getString(R.string.notification_catalog_downloaded);
        // The notice exists under the file name's hash, but the wait also requires its text to be
        // the downloaded message, so a notice that is only present is not enough.
        waitFor(() -> shadowOf(manager).getNotification(fileName.hashCode()) != null
                && done.equals(String.valueOf(shadowOf(manager).getNotification(fileName.hashCode()).extras.get(Notification.EXTRA_TEXT))));
        return shadowOf(manager).getNotification(fileName.hashCode());
    }

    /** A tap a second after the last one: the cards ignore a second tap within a second. */
    static void tapLater(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    static String fileName(String title, String url) {
        // Saved names are the title, a hyphen, the MD5 of the URL and ".pdf", so the same title
        // from two URLs gives two files.
        return title + "-" + Utils.getMD5Code(url) + ".pdf";
    }

    // ------------------------------------------------------------------ My Library

    @Test
    public void savedFavouritesArePagedAndTheCrossRemovesOne() throws Exception {
        // Five favourites are more than the first page of four holds.
        saveDocs("5001", "DOC01", "DOC02", "DOC03", "DOC04", "DOC05");
        BlankActivity blank = loginAs("asha.rao@riverside.test", "asha@123");
        MyLibraryFragment fragment = openMyLibrary(blank);
        assertEquals("My Library", text(blank, R.id.textview_title));
        // Waits for at least four, as the page may already be complete when first checked.
        waitFor(() -> count(fragment) >= 4);

        // the first page holds 4; scrolling to its end loads the fifth
        list(fragment).scrollToPosition(3);
        waitFor(() -> count(fragment) == 5);
        assertEquals("Quantum Mechanics Lecture Notes", ((LibraryDescriptionRecyclerViewHolders) card(list(fragment), 4)).textViewTitle.getText().toString());

        LibraryDescriptionRecyclerViewHolders first = card(list(fragment), 0);
        assertEquals("Introduction to Algorithms and Data Structures", first.textViewTitle.getText().toString());
        // The cross on the first card removes that favourite, so the list drops to four and a
        // toast confirms it.
        first.crossBtnImageView.performClick();
        waitFor(() -> blank.getString(R.string.removeFavoriteItem).equals(ShadowToast.getTextOfLatestToast()) && count(fragment) == 4);
        assertEquals("Machine Learning Foundations", ((LibraryDescriptionRecyclerViewHolders) card(list(fragment), 0)).textViewTitle.getText().toString());
    }

    @Test
    public void withoutFavouritesOrDownloadsBothTabsSaySo() {
        // This user has no favourites and the Download folder was emptied, so both tabs show their
        // own no-data message.
        BlankActivity blank = loginAs("meera.iyer@riverside.test", "meera@123");
        MyLibraryFragment fragment = openMyLibrary(blank);
        assertTrue(shown(fragment.getView().findViewById(R.id.noRecordFoundView)));
        assertEquals(blank.getString(R.string.favourites_message_no_data), noDataText(fragment));

        fragment.getView().findViewById(R.id.downloadTabButton).performClick();
        assertEquals(blank.getString(R.string.download_message_no_data), noDataText(fragment));
        assertFalse(shown(list(fragment)));
    }

    @Test
    public void cardsOpenDetailsVideoOrWebPageByType() throws Exception {
        // One journal and one video, so one card of each type opens its own screen.
        saveDocs("5001", "DOC04", "DOC08");
        BlankActivity blank = loginAs("asha.rao@riverside.test", "asha@123");
        MyLibraryFragment fragment = openMyLibrary(blank);
        waitFor(() -> count(fragment) == 2);

        LibraryDescriptionRecyclerViewHolders journal = card(list(fragment), position(fragment, "Journal of Applied Physics Letters"));
        tapLater(journal.rootLayout);
        Intent details = nextStarted(blank);
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        // A tap on the card body opens the details screen with the document in the BooksDetails
        // bundle.
        assertEquals("Journal of Applied Physics Letters", details.getBundleExtra("BooksDetails").getString("doc_title"));

        // The content-type icon of a journal opens the web page, with the source's name as the
        // title.
        journal.contentTypeImageView.performClick();
        Intent web = nextStarted(blank);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(SERVER + "/pages/DOC04.html", web.getStringExtra("web_url"));
        assertEquals("Meridian Journals", web.getStringExtra("title"));

        LibraryDescriptionRecyclerViewHolders video = card(list(fragment), position(fragment, "Machine Learning Lecture Video"));
        tapLater(video.rootLayout);
        Intent player = nextStarted(blank);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // A video card opens the player, with the video link in the videoDetails bundle.
        assertEquals("https://www.youtube.com/watch?v=Xk3vNq7LrT8", player.getBundleExtra("videoDetails").getString("youtube_link_url"));
    }

    // ------------------------------------------------------------------ downloads

    @Test
    public void pdfDownloadIsSavedNotifiedListedOpenedAndDeleted() throws Exception {
        saveDocs("5001", "DOC01");
        String url = SERVER + "/files/DOC01.pdf";
        String title = "Introduction to Algorithms and Data Structures";
        // The served bytes are fetched first to build the size question that the dialog must show.
        byte[] served = fetch(url);
        BlankActivity blank = loginAs("asha.rao@riverside.test", "asha@123");
        Application app = RuntimeEnvironment.getApplication();
        MyLibraryFragment fragment = openMyLibrary(blank);
        waitFor(() -> count(fragment) == 1);

        // the details' Read asks the same; No closes the question and downloads nothing
        LibraryDescriptionRecyclerViewHolders pdf = card(list(fragment), 0);
        tapLater(pdf.rootLayout);
        BookDetailsActivity details = open(nextStarted(blank), BookDetailsActivity.class);
        // Read on the details screen asks the same size question as the card's icon.
        details.findViewById(R.id.buttonRead).performClick();
        Dialog ask = waitForDialog(sizeQuestion(served));
        ask.findViewById(R.id.button2).performClick();
        assertFalse(ask.isShowing());
        // Nothing is queued for the service after No.
        assertNull(shadowOf(app).peekNextStartedService());

        // Yes hands the URL to DownloadService, which saves the server's bytes and posts a notice
        pdf.contentTypeImageView.performClick();
        ask = waitForDialog(sizeQuestion(served));
        ask.findViewById(R.id.button1).performClick();
        String name = fileName(title, url);
        Notification notice = runDownloadService(name);
        File saved = new File(downloads(), name);
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        assertEquals(R.drawable.favikon, notice.getSmallIcon().getResId());
        // The notice's tap opens the file through ACTION_VIEW on a content URI under the app's
        // provider, with the file name URI-encoded.
        Intent view = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.app.knimbusnewapp.provider/downloads/eLibrary/" + Uri.encode(name), view.getData().toString());

        // the Downloads tab lists it by title, opens it and deletes it
        fragment.getView().findViewById(R.id.downloadTabButton).performClick();
        assertEquals(1, count(fragment));
        DownloadFileListRecyclerViewHolders row = card(list(fragment), 0);
        assertEquals(title, row.textViewFileName.getText().toString());
        row.imageViewOpenFile.performClick();
        Intent open = nextStarted(blank);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Opening from the Downloads tab uses the same URI as the notice, typed as a PDF.
        assertEquals(view.getData(), open.getData());
        assertEquals("application/pdf", open.getType());

        row.imageViewDeleteFile.performClick();
        Dialog delete = waitForDialog("Do you want to delete this file ?");
        delete.findViewById(R.id.button1).performClick();
        // Confirming the delete removes the file from disk and from the list.
        assertFalse(saved.exists());
        assertEquals(0, count(fragment));
    }

    @Test
    public void pdfTheServerDoesNotHaveIsNotValid() throws Exception {
        // The saved document's publication_url points to a file that the server does not serve.
        save("5001", "{\"unique_id\":[\"GONE1\"],\"doc_title\":[\"Withdrawn Report\"],\"source_type_name\":[\"Article\"],"
                + "\"publication_url\":[\"" + SERVER + "/files/withdrawn.pdf\"]}");
        BlankActivity blank = loginAs("asha.rao@riverside.test", "asha@123");
        MyLibraryFragment fragment = openMyLibrary(blank);
        waitFor(() -> count(fragment) == 1);

        ((LibraryDescriptionRecyclerViewHolders) card(list(fragment), 0)).contentTypeImageView.performClick();
        // The app checks the link before asking, so a missing file gives the url_not_valid toast
        // and no question.
        waitFor(() -> blank.getString(R.string.url_not_valid).equals(ShadowToast.getTextOfLatestToast()));
        // No download service is started for a link that was not valid.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void withoutFreeSpaceTheServiceSaysSoAndSavesNothing() throws Exception {
        // Registering zero free blocks on the Download folder overrides the space set up before
        // the test.
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), 1_000_000, 0, 0);
        saveDocs("5001", "DOC03");
        BlankActivity blank = loginAs("asha.rao@riverside.test", "asha@123");
        MyLibraryFragment fragment = openMyLibrary(blank);
        waitFor(() -> count(fragment) == 1);

        ((LibraryDescriptionRecyclerViewHolders) card(list(fragment), 0)).contentTypeImageView.performClick();
        waitForDialog(sizeQuestion(fetch(SERVER + "/files/DOC03.pdf"))).findViewById(R.id.button1).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The error notice uses the notification_error string's hash as its id.
        int id = app.getString(R.string.notification_error).hashCode();
        waitFor(() -> shadowOf(manager).getNotification(id) != null);
        assertEquals(app.getString(R.string.notification_no_memory), shadowOf(manager).getNotification(id).extras.get(Notification.EXTRA_TEXT));
        // list() returns null when the folder was never made, which counts here as no files.
        String[] files = downloads().list();
        assertEquals(0, files == null ? 0 : files.length);
    }

    // ------------------------------------------------------------------ web page

    @Test
    public void webPageLoadsRefreshesAndAPdfLinkThereIsDownloaded() throws Exception {
        saveDocs("5001", "DOC02");
        BlankActivity blank = loginAs("asha.rao@riverside.test", "asha@123");
        MyLibraryFragment fragment = openMyLibrary(blank);
        waitFor(() -> count(fragment) == 1);
        ((LibraryDescriptionRecyclerViewHolders) card(list(fragment), 0)).contentTypeImageView.performClick();
        WebViewActivity page = open(nextStarted(blank), WebViewActivity.class);

        String pageUrl = SERVER + "/pages/DOC02.html";
        WebView webView = (WebView) page.findViewById(R.id.webView);
        assertEquals("Northfield Academic Press", text(page, R.id.textViewTitle));
        // The screen first loads the page's URL into the WebView, with the source's name as its
        // title.
        assertEquals(pageUrl, shadowOf(webView).getLastLoadedUrl());

        // the WebView starts the page: the app fetches it itself and shows its HTML
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The shadow WebView does not call its client by itself, so the test calls onPageStarted
        // to let the app fetch the page.
        client.onPageStarted(webView, pageUrl, null);
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Machine Learning Foundations"));

        // a link to another page is fetched and shown the same way; a pull reloads the page shown
        String otherUrl = SERVER + "/pages/DOC06.html";
        // Returning true means the app takes the link over instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, otherUrl));
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("A Short History of Printing"));
        // onRefresh reloads the page last reported as finished, which is now the other page.
        client.onPageFinished(webView, otherUrl);
        page.onRefresh();
        assertEquals(otherUrl, shadowOf(webView).getLastLoadedUrl());

        // a PDF link on the page asks and hands it to DownloadService
        String pdfUrl = SERVER + "/files/DOC02-chapter1.pdf";
        byte[] served = fetch(pdfUrl);
        // A PDF link is not shown as a page; it leads to the same size question as a card's
        // download.
        assertTrue(client.shouldOverrideUrlLoading(webView, pdfUrl));
        waitForDialog(sizeQuestion(served)).findViewById(R.id.button1).performClick();
        // Files from the web page are named after the page's title, not after the document.
        String name = fileName("Northfield Academic Press", pdfUrl);
        runDownloadService(name);
        assertArrayEquals(served, Files.readAllBytes(new File(downloads(), name).toPath()));
        assertFalse(page.isFinishing());

        // back goes back in the page while it has history; close ends the screen
        shadowOf(webView).pushEntryToHistory(pageUrl);
        // Two history entries let the WebView go back, so back steps within the page instead of
        // closing the screen.
        shadowOf(webView).pushEntryToHistory(pdfUrl);
        page.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.closeButton).performClick();
        assertTrue(page.isFinishing());
    }

    // ------------------------------------------------------------------ cards' images, links and viewers

    /** The address the app's Picasso is asked to load for a card, bound as on screen, at a size. */
    @SuppressWarnings("unchecked")
    static String imageAddress(RecyclerView list, int position) throws Exception {
        RecyclerView.Adapter<LibraryDescriptionRecyclerViewHolders> adapter = (RecyclerView.Adapter<LibraryDescriptionRecyclerViewHolders>) list.getAdapter();
        // Holders are made with view type 0, the card type used throughout these tests.
        LibraryDescriptionRecyclerViewHolders holder = adapter.createViewHolder(list, 0);
        // Gives the thumbnail a size of 100 by 100 before binding, as a card on screen would have.
        holder.itemThumbnailImageview.layout(0, 0, 100, 100);
        adapter.bindViewHolder(holder, position);
        return imageAddress(holder.itemThumbnailImageview);
    }

    /** The address the app's Picasso is asked to load into a laid-out image view. */
    static String imageAddress(ImageView view) throws Exception {
        // Reads the private targetToAction map of the Picasso instance and the private request of
        // its Action, so this helper depends on those internal field names.
        Field actions = Picasso.class.getDeclaredField("targetToAction");
        actions.setAccessible(true);
        Object action = ((Map<?, ?>) actions.get(PicassoTrustAll.getInstance(view.getContext()))).get(view);
        Field request = Class.forName("com.squareup.picasso.Action").getDeclaredField("request");
        request.setAccessible(true);
        // Gives null when no load was asked for into that view.
        return action == null ? null : ((Request) request.get(action)).uri.toString();
    }

    @Test
    public void cardsShowTheirOwnImageElseTheirSubjectsAndWithoutALinkSaySo() throws Exception {
        // This document has its own thumbnail URL and a subject code.
        save("5001", "{\"unique_id\":[\"COVER1\"],\"doc_title\":[\"Covered Report\"],\"source_type_name\":[\"Article\"],"
                + "\"sub_category_code\":\"SUB01\",\"thumbnail_url\":[\"" + SERVER + "/covers/COVER1.jpg\"]}");
        saveDocs("5001", "DOC04");
        BlankActivity blank = loginAs("asha.rao@riverside.test", "asha@123");
        MyLibraryFragment fragment = openMyLibrary(blank);
        waitFor(() -> count(fragment) == 2);

        int covered = position(fragment, "Covered Report");
        assertEquals(SERVER + "/covers/COVER1.jpg", imageAddress(list(fragment), covered));
        // A document without its own thumbnail falls back to its subject's rectangle image, here
        // the one named SUB03.
        assertEquals(SERVER + "/resources/images/API_Subject/rectangle/SUB03.jpg",
                imageAddress(list(fragment), position(fragment, "Journal of Applied Physics Letters")));

        ((LibraryDescriptionRecyclerViewHolders) card(list(fragment), covered)).contentTypeImageView.performClick();
        // The covered document has no publication URL, so its icon shows Invalid URL and starts
        // nothing.
        assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(blank));
    }

    @Test
    public void withoutAPdfViewerOpeningADownloadSaysSo() throws Exception {
        downloads().mkdirs();
        // A one-byte file is written straight into the downloads folder so that the Downloads tab
        // has one row.
        Files.write(new File(downloads(), "Notes-1.pdf").toPath(), new byte[] {1});
        BlankActivity blank = loginAs("meera.iyer@riverside.test", "meera@123");
        MyLibraryFragment fragment = openMyLibrary(blank);
        fragment.getView().findViewById(R.id.downloadTabButton).performClick();
        // With activity checking on, starting an intent that no activity can handle throws, so the
        // app's no-viewer path runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        DownloadFileListRecyclerViewHolders row = card(list(fragment), 0);
        row.imageViewOpenFile.performClick();
        assertEquals("No application found to open PDF files.", ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes sure the second check sees a toast from the row tap, not the
        // one left over from the open icon.
        ShadowToast.reset();
        row.rootLayout.performClick();
        assertEquals("No application found to open PDF files.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProquestLinkOnAWebPageIsFetchedAndShown() {
        BlankActivity blank = loginAs("asha.rao@riverside.test", "asha@123");
        Intent intent = new Intent(blank, WebViewActivity.class).putExtra("web_url", SERVER + "/pages/DOC02.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webView);
        // A link with this query parameter is also taken over and fetched, and its page is shown.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SERVER + "/pages/DOC06.html?db=proquest"));
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("A Short History of Printing"));
    }

    // ------------------------------------------------------------------ My Library, further

    @Test
    public void aSavedJournalKeepsItsPeerReview() throws Exception {
        saveDocs("5001", "DOC04");
        BlankActivity blank = loginAs("asha.rao@riverside.test", "asha@123");
        MyLibraryFragment fragment = openMyLibrary(blank);
        waitFor(() -> count(fragment) == 1);
        tapLater(((LibraryDescriptionRecyclerViewHolders) card(list(fragment), 0)).rootLayout);
        // The saved journal's peer_reviewed value reaches the details screen as the string "1".
        assertEquals("1", nextStarted(blank).getBundleExtra("BooksDetails").getString("peer_reviewed"));
    }

    @Test
    public void favouritesReloadWhileShownAndAFailedPageIsAskedForAgain() throws Exception {
        saveDocs("5001", "DOC01", "DOC02", "DOC03", "DOC04", "DOC05");
        BlankActivity blank = loginAs("asha.rao@riverside.test", "asha@123");
        MyLibraryFragment fragment = openMyLibrary(blank);
        waitFor(() -> count(fragment) == 4);

        // a scroll before the reload's answer arrives finds the list the reload emptied
        fragment.getView().findViewById(R.id.favoriteTabButton).performClick();
        // The scroll is made at once after the tap, so it meets the list while the reload has
        // emptied it.
        list(fragment).scrollBy(0, 5000);
        waitFor(() -> count(fragment) == 4);

        // the server fails the second page once; the next scroll to the end asks for it again
        JsonObject org = serverData().getAsJsonObject("organisation");
        // While the server data carries this other org id, the second page fails; it is put back
        // once loads have finished.
        org.addProperty("orgId", "2044");
        list(fragment).scrollBy(0, 5000);
        letLoadsFinish();
        org.addProperty("orgId", "1021");
        // Scrolling up and then down reaches the end of the list again, which asks for the failed
        // page a second time.
        list(fragment).scrollBy(0, -5000);
        list(fragment).scrollBy(0, 5000);
        waitFor(() -> count(fragment) == 5);
    }

    @Test
    public void aPageThatGetsNoAnswerIsAskedForAgain() throws Exception {
        saveDocs("5001", "DOC01", "DOC02", "DOC03", "DOC04", "DOC05");
        BlankActivity blank = loginAs("asha.rao@riverside.test", "asha@123");
        MyLibraryFragment fragment = openMyLibrary(blank);
        waitFor(() -> count(fragment) == 4);
        // The scroll to the end happens while the server is stopped, so that page request gets no
        // answer.
        withServerStopped(blank, () -> list(fragment).scrollBy(0, 5000));
        saveDocs("5001", "DOC01", "DOC02", "DOC03", "DOC04", "DOC05");   // the server started afresh
        list(fragment).scrollBy(0, -5000);
        // Scrolling back to the end asks for the page again, which now brings the fifth item.
        list(fragment).scrollBy(0, 5000);
        waitFor(() -> count(fragment) == 5);
    }

    // ------------------------------------------------------------------ the download service

    /** The intent that the app's download question starts DownloadService with. */
    static Intent download(String url, String title) {
        // Proxy use is off by default; a test adds the proxy extras when it needs them.
        return new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("downloadUrl", url).putExtra("isProxyEnable", false).putExtra("titleText", title);
    }

    /** Waits until DownloadService has said that the file is saved, and gives that notice. */
    static Notification saved(String fileName) {
        // Uses the same finished-notice wait as runDownloadService, for services that a test
        // started itself.
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        String done = app.getString(R.string.notification_catalog_downloaded);
        waitFor(() -> shadowOf(manager).getNotification(fileName.hashCode()) != null
                && done.equals(String.valueOf(shadowOf(manager).getNotification(fileName.hashCode()).extras.get(Notification.EXTRA_TEXT))));
        return shadowOf(manager).getNotification(fileName.hashCode());
    }

    @Test
    public void aPdfOnAResourceBehindTheProxyIsSizedThroughIt() throws Exception {
        String url = "http://journals.behind-proxy.test/files/DOC01.pdf";
        Login login = open(nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get()), Login.class);
        // The task is built directly on the Login activity, without a logged-in user, to check the
        // proxy path alone.
        DownloadFileAsyncTask task = new DownloadFileAsyncTask(login);
        // The proxy is this server on 8089, so the host behind the proxy is reached through it.
        task.set(url, "localhost", "8089", "Proxied Copy", true);
        task.execute(url);
        // The question shows the size of the server's copy, which can only be known through the
        // proxy.
        waitForDialog(sizeQuestion(fetch(SERVER + "/files/DOC01.pdf")));
    }

    @Test
    public void aPdfOnARemoteAccessDomainIsReadAndSavedThroughTheProxy() throws Exception {
        // The organisation's proxy is this server, which has the file.
        String url = "http://www.remote-journals.test/files/DOC01.pdf";
        // The server document DOC01 gets the remote-access URL and keeps its PDF link on this
        // server.
        JsonObject doc = SearchFilterTest.document("DOC01");
        doc.addProperty("url", url);
        doc.addProperty("pdfLink", "/files/DOC01.pdf");
        saveDocs("5001", "DOC01");
        byte[] served = fetch(SERVER + "/files/DOC01.pdf");
        BlankActivity blank = loginAs("asha.rao@riverside.test", "asha@123");
        MyLibraryFragment fragment = openMyLibrary(blank);
        waitFor(() -> count(fragment) == 1);
        LibraryDescriptionRecyclerViewHolders pdf = card(list(fragment), 0);
        tapLater(pdf.rootLayout);
        open(nextStarted(blank), BookDetailsActivity.class).findViewById(R.id.buttonRead).performClick();
        waitForDialog(sizeQuestion(served)).findViewById(R.id.button2).performClick();
        pdf.contentTypeImageView.performClick();
        waitForDialog(sizeQuestion(served)).findViewById(R.id.button1).performClick();
        // The file name comes from the remote-access URL, not from the server path the bytes are
        // read from.
        String name = fileName("Introduction to Algorithms and Data Structures", url);
        runDownloadService(name);
        assertArrayEquals(served, Files.readAllBytes(new File(downloads(), name).toPath()));
    }

    @Test
    public void twoDownloadsAskedForBeforeTheFirstRunsAreBothSaved() throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Reads the service's private mServiceLooper, so this test depends on that field's name.
        Field looper = DownloadService.class.getDeclaredField("mServiceLooper");
        looper.setAccessible(true);
        ShadowLooper background = shadowOf((Looper) looper.get(service));
        // Pausing the looper queues both start commands before either runs.
        background.pause();
        String first = SERVER + "/files/DOC01.pdf", second = SERVER + "/files/DOC03.pdf";
        service.onStartCommand(download(first, "First"), 0, 1);
        service.onStartCommand(download(second, "Second"), 0, 2);
        background.unPause();
        saved(fileName("First", first));
        // Both files must be saved, so the second command is not lost while the first is pending.
        saved(fileName("Second", second));
        assertArrayEquals(fetch(first), Files.readAllBytes(new File(downloads(), fileName("First", first)).toPath()));
        assertArrayEquals(fetch(second), Files.readAllBytes(new File(downloads(), fileName("Second", second)).toPath()));
    }

    @Test
    public void aPdfOnAResourceBehindTheProxyIsDownloadedThroughIt() throws Exception {
        String url = "http://journals.behind-proxy.test/files/DOC01.pdf";
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // The proxy extras send the request through this server, which serves the file for the
        // other host.
        service.onStartCommand(download(url, "Proxied").putExtra("isProxyEnable", true)
                .putExtra("proxy", "localhost").putExtra("proxyPort", "8089"), 0, 1);
        saved(fileName("Proxied", url));
        assertArrayEquals(fetch(SERVER + "/files/DOC01.pdf"), Files.readAllBytes(new File(downloads(), fileName("Proxied", url)).toPath()));
    }

    @Test
    public void aRestartWithoutItsIntentStopsTheServiceQuietly() {
        // The system restarts the sticky service after killing it, with no intent.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // A null intent stands for the system's restart with no intent; the service must stop
        // itself and not crash.
        service.onStartCommand(null, 0, 1);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aWordDocumentIsSavedAndOpenedAsOne() throws Exception {
        // Changes the first server document's PDF link to a Word file.
        serverData().getAsJsonArray("documents").get(0).getAsJsonObject().addProperty("pdfLink", "/files/DOC01-notes.docx");
        String url = SERVER + "/files/DOC01-notes.docx";
        Robolectric.buildService(DownloadService.class, download(url, "Lecture Notes")).create().startCommand(0, 1);
        // The saved name keeps the docx extension instead of .pdf.
        String name = "Lecture Notes-" + Utils.getMD5Code(url) + ".docx";
        Notification notice = saved(name);
        assertTrue(new File(downloads(), name).exists());
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                shadowOf(notice.contentIntent).getSavedIntent().getType());

        // The Downloads tab opens it as one too.
        BlankActivity blank = loginAs("meera.iyer@riverside.test", "meera@123");
        MyLibraryFragment fragment = openMyLibrary(blank);
        fragment.getView().findViewById(R.id.downloadTabButton).performClick();
        ((DownloadFileListRecyclerViewHolders) card(list(fragment), 0)).rootLayout.performClick();
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", nextStarted(blank).getType());
    }
}
