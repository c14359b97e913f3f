/*
 * Drives the app's search, filter-and-sort and content-type screens end to end under Robolectric:
 * it logs in, taps views and asserts which document titles the result grid shows, in order. The
 * helpers at the top turn gestures into calls. menu and item find toolbar entries, and search
 * fills the box and fires the keyboard's search action. titles and holder bind each grid position
 * into a fresh view holder to read it. filterScreen, group, choose and answer walk the filter
 * screen started for a result and hand its result code and intent back to the caller. Several
 * tests edit the JSON that serverData returns, or its organisation id, so that pages fail or
 * sessions end.
 */
package com.app.knimbusnewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.knimbusnewapp.activities.BlankActivity;
import com.app.knimbusnewapp.activities.BookDetailsActivity;
import com.app.knimbusnewapp.activities.LibraryDescriptionActivity;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SearchActivity;
import com.app.knimbusnewapp.adapter.FilterListAdaptor;
import com.app.knimbusnewapp.dataHolder.LibraryDescriptionRecyclerViewHolders;
import com.app.knimbusnewapp.filter.activities.ItemListActivity;
import com.app.knimbusnewapp.service.PreferenceManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Search (SearchActivity), filter and sort (ItemListActivity) and content types
 * (ContentTypeFragment) against the stand-in library server.
 */
public class SearchFilterTest extends AppTest {

    /**
     * Titles of documents expected in results, used by the assertions to name grid rows in the
     * order they are displayed.
     */
    static final String ALGORITHMS = "Introduction to Algorithms and Data Structures";
    static final String ML = "Machine Learning Foundations";
    static final String ML_VIDEO = "Machine Learning Lecture Video";
    static final String LINEAR = "Linear Algebra for Engineers";
    static final String PHYSICS_LETTERS = "Journal of Applied Physics Letters";
    static final String QUANTUM = "Quantum Mechanics Lecture Notes";
    static final String ECONOMICS = "Economics of Public Libraries";
    static final String COMPILERS = "Compiler Design Basics";

    // ------------------------------------------------------------------ helpers

    /** Picks the home menu's item with this title, as a user would from the toolbar. */
    static void menu(Activity home, String title) {
        // Waits until the menu holds the item, since it may not be in the toolbar menu yet. A
        // second lookup then fetches it, because the wait's lambda yields only a boolean.
        waitFor(() -> item(home, title) != null);
        MenuItem item = item(home, title);
        // performItemAction on the MenuBuilder dispatches the item as if it were tapped, which
        // runs the activity's options-item handling.
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        ((MenuBuilder) menu).performItemAction(item, 0);
        // Runs tasks posted to the main thread during the tap, so a started activity or a replaced
        // fragment is in place before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A linear scan by title that returns the first match, or null when there is none; menu's
     * waitFor keeps retrying on null. contentEquals compares directly against the CharSequence
     * title.
     */
    static MenuItem item(Activity home, String title) {
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /**
     * Logs in, taps Search in the home toolbar, and builds the SearchActivity from the intent that
     * tap started, as returned by nextStarted.
     */
    static SearchActivity openSearch() {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        menu(home, "Search");
        return open(nextStarted(home), SearchActivity.class);
    }

    /** Types the query and presses the keyboard's search key. */
    static void search(SearchActivity screen, String query) {
        EditText box = (EditText) screen.findViewById(R.id.search_edit_text);
        box.setText(query);
        // onEditorAction with IME_ACTION_SEARCH calls the text view's editor-action listener, the
        // same path the soft keyboard's search key takes, so the screen's own handler starts the
        // query.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The titles the result grid shows, in order. */
    static List<String> titles(View root) {
        RecyclerView grid = (RecyclerView) root.findViewById(R.id.recycler_view_library);
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Because the adapter null check is in the loop condition, a grid with no adapter yields
        // an empty list instead of throwing, so polling before the first results arrive is
        // harmless.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position is bound into a new holder instead of being read from on-screen
            // children, so rows that are scrolled off or never laid out still count.
            titles.add(holder(grid, i).textViewTitle.getText().toString());
        }
        return titles;
    }

    static LibraryDescriptionRecyclerViewHolders holder(RecyclerView grid, int position) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Creates and binds a holder off-screen through the adapter, which runs its create and
        // bind callbacks; the cast assumes the grid uses LibraryDescriptionRecyclerViewHolders.
        // Clicks on the returned holder reach the listeners set at bind time, which is how the
        // tests tap a result.
        LibraryDescriptionRecyclerViewHolders holder = (LibraryDescriptionRecyclerViewHolders) adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    static void expectTitles(View root, String... expected) {
        try {
            // Polls until the grid shows exactly these titles in this order.
            waitFor(() -> titles(root).equals(Arrays.asList(expected)));
        } catch (AssertionError timedOut) {
            // If the wait gives up with an AssertionError, this re-check fails with both the
            // expected and the actual lists in its message, so a failure reports what was really
            // shown.
            assertEquals(Arrays.asList(expected), titles(root));
        }
    }

    /** Opens the filter screen that the caller started for a result. */
    static ItemListActivity filterScreen(Activity caller) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Checks that the filter screen was started for a result and that the same intent is what
        // nextStarted reports; the screen is then built from that intent.
        assertEquals(started.intent, nextStarted(caller));
        return open(started.intent, ItemListActivity.class);
    }

    static ListView groups(ItemListActivity filter) {
        // The left pane is the ListFragment in R.id.item_list, and its rows are the facet group
        // labels.
        return ((ListFragment) filter.getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView();
    }

    static List<String> labels(ListAdapter adapter) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item's toString is its label, for example a group name, or a value with its
            // count such as "Physics (2)".
            labels.add(adapter.getItem(i).toString());
        }
        return labels;
    }

    /** Taps a facet group in the left list and returns the values the right pane then shows. */
    static ListView group(ItemListActivity filter, String label) {
        ListView list = groups(filter);
        int position = labels(list.getAdapter()).indexOf(label);
        // performItemClick with a freshly built row view calls the list's item-click listener.
        // Idling the looper afterwards lets the detail pane for that group be shown before values
        // reads it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return values(filter);
    }

    static ListView values(ItemListActivity filter) {
        // The values list sits inside the right-hand detail container. A group tap can replace it,
        // so callers look it up again after each group change.
        return (ListView) filter.findViewById(R.id.item_detail_container).findViewById(R.id.simpleListView);
    }

    /** Taps the value row with this text in the right pane. */
    static void choose(ItemListActivity filter, String value) {
        ListView list = values(filter);
        int position = labels(list.getAdapter()).indexOf(value);
        // The tap goes to the row's R.id.textView itself, not through the list's item click, so
        // only a listener on that view sees it.
        list.getAdapter().getView(position, null, list).findViewById(R.id.textView).performClick();
    }

    /** Presses the view and hands the filter screen's answer back to its caller. */
    static void answer(Activity caller, ItemListActivity filter, int button) {
        // The request is read before the press, because the result is delivered paired with it.
        Intent request = filter.getIntent();
        // A button of 0 means leaving with the back key; any other value is a view id to click,
        // such as Apply or Clear all.
        if (button == 0) {
            filter.onBackPressed();
        } else {
            filter.findViewById(button).performClick();
        }
        assertTrue(filter.isFinishing());
        // The screen must be finishing by now. receiveResult replays its recorded result code and
        // intent into the caller's onActivityResult.
        shadowOf(caller).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    // ------------------------------------------------------------------ search

    @Test
    public void searchFromHomeListsMatchesInTabsAndRecordsQuery() {
        SearchActivity screen = openSearch();
        // Before any query has been made, the recent-searches heading is hidden.
        assertFalse(shown(screen.findViewById(R.id.recentSearchText)));

        search(screen, "learning");
        expectTitles(screen.getWindow().getDecorView(), ML);
        // The default tab lists the catalogue match; the catalogue and news-multimedia layouts
        // appear, and the section layout does not.
        assertTrue(shown(screen.findViewById(R.id.ecatalogLayout)));
        assertTrue(shown(screen.findViewById(R.id.newsMultimediaLayout)));
        assertFalse(shown(screen.findViewById(R.id.sectionLayout)));
        screen.findViewById(R.id.sourceTabButton).performClick();
        expectTitles(screen.getWindow().getDecorView(), ML_VIDEO);

        // The search icon finishes this screen and starts a new one, whose recent list now holds
        // the query typed above.
        screen.findViewById(R.id.searchImageView).performClick();
        assertTrue(screen.isFinishing());
        SearchActivity again = open(nextStarted(screen), SearchActivity.class);
        assertTrue(shown(again.findViewById(R.id.recentSearchText)));
        assertEquals(Arrays.asList("learning"), labels(((ListView) again.findViewById(R.id.simpleListView)).getAdapter()));
    }

    @Test
    public void recentSearchesShowNewestFirstWithoutRepeatsAndATapSearchesAgain() {
        SearchActivity screen = openSearch();
        // The "a b" query leaves the search box on screen, and the recent list checked later has
        // no entry for it.
        search(screen, "a b");
        assertTrue(shown(screen.findViewById(R.id.search_edit_text)));
        search(screen, "learning");
        expectTitles(screen.getWindow().getDecorView(), ML);

        screen = restart(screen);
        search(screen, "physics");
        expectTitles(screen.getWindow().getDecorView(), PHYSICS_LETTERS, QUANTUM);

        screen = restart(screen);
        ListView recent = (ListView) screen.findViewById(R.id.simpleListView);
        // Newest first: physics was the last query searched.
        assertEquals(Arrays.asList("physics", "learning"), labels(recent.getAdapter()));
        // Tapping the second row reruns "learning". The next screen shows it at the top with no
        // duplicate, so each query keeps one entry.
        recent.performItemClick(recent.getAdapter().getView(1, null, recent), 1, 1);
        expectTitles(screen.getWindow().getDecorView(), ML);

        screen = restart(screen);
        recent = (ListView) screen.findViewById(R.id.simpleListView);
        assertEquals(Arrays.asList("learning", "physics"), labels(recent.getAdapter()));
        // Cancel finishes the search screen.
        screen.findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The search icon: a fresh search screen. */
    static SearchActivity restart(SearchActivity screen) {
        // Same path as in the first test: the icon finishes this screen, and the next started
        // intent opens another.
        screen.findViewById(R.id.searchImageView).performClick();
        assertTrue(screen.isFinishing());
        return open(nextStarted(screen), SearchActivity.class);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        SearchActivity screen = openSearch();
        search(screen, "ics");
        View root = screen.getWindow().getDecorView();
        // "ics" matches six documents, and the first page shows four of them. Scrolling far past
        // the end asks for the next page, after which the grid holds all six.
        waitFor(() -> titles(root).size() >= 4);
        ((RecyclerView) screen.findViewById(R.id.recycler_view_library)).scrollBy(0, 5000);
        expectTitles(root, COMPILERS, ECONOMICS, PHYSICS_LETTERS, LINEAR, ML, QUANTUM);
    }

    // ------------------------------------------------------------------ filter and sort

    @Test
    public void applyingAFacetValueNarrowsTheResultsAndASortReordersThem() throws Exception {
        SearchActivity screen = openSearch();
        search(screen, "ics");
        View root = screen.getWindow().getDecorView();
        waitFor(() -> titles(root).size() >= 4);

        // The filter screen's groups and counts come from the current six matches; for example,
        // Subject shows two in Physics.
        screen.findViewById(R.id.filterImageView).performClick();
        ItemListActivity filter = filterScreen(screen);
        assertEquals(Arrays.asList("Access Type", "Subject", "Source", "Publication Year", "Content Type", "Author"), labels(groups(filter).getAdapter()));
        assertEquals(Arrays.asList("Computer Science (2)", "Mathematics (2)", "Physics (2)", "Economics (1)"), labels(group(filter, "Subject").getAdapter()));
        choose(filter, "Physics (2)");
        // Choosing one value raises the title's count to one before anything is applied.
        assertEquals("Filters (1)", text(filter, R.id.title));
        answer(screen, filter, R.id.applyButton);
        expectTitles(root, PHYSICS_LETTERS, QUANTUM);

        // The tapped document is the one shown, not one of an earlier list (a tap within a second
        // of the start is ignored).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        holder((RecyclerView) screen.findViewById(R.id.recycler_view_library), 1).rootLayout.performClick();
        Intent details = nextStarted(screen);
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        Bundle book = details.getBundleExtra("BooksDetails");
        assertEquals(QUANTUM, book.getString("doc_title"));
        // The docAttrs extra is a JSON object whose doc_title is an array, and its first element
        // must also name the tapped row.
        assertEquals(QUANTUM, new JSONObject(book.getString("docAttrs")).getJSONArray("doc_title").getString(0));

        screen.findViewById(R.id.filterImageView).performClick();
        filter = filterScreen(screen);
        // Reopening the screen keeps the choice made earlier, shown as a count of one.
        assertEquals("Filters (1)", text(filter, R.id.title));
        // The sort cell fills the right pane with sort options instead of facet values.
        filter.findViewById(R.id.sortByCell).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Best Matched", "Newest First", "Alphabetically"), labels(values(filter).getAdapter()));
        choose(filter, "Newest First");
        answer(screen, filter, R.id.applyButton);
        // Newest First puts the lecture notes ahead of the letters journal, the opposite of the
        // default order.
        expectTitles(root, QUANTUM, PHYSICS_LETTERS);
    }

    @Test
    public void clearAllRestoresTheResultsAndCloseKeepsThem() {
        SearchActivity screen = openSearch();
        search(screen, "physics");
        View root = screen.getWindow().getDecorView();
        expectTitles(root, PHYSICS_LETTERS, QUANTUM);

        screen.findViewById(R.id.filterImageView).performClick();
        ItemListActivity filter = filterScreen(screen);
        group(filter, "Access Type");
        // "2 (1)" is an Access Type value with one matching document among these two results.
        choose(filter, "2 (1)");
        answer(screen, filter, R.id.applyButton);
        expectTitles(root, QUANTUM);

        screen.findViewById(R.id.filterImageView).performClick();
        filter = filterScreen(screen);
        // Back without Apply leaves the applied filter in force.
        answer(screen, filter, 0);
        expectTitles(root, QUANTUM);

        screen.findViewById(R.id.filterImageView).performClick();
        filter = filterScreen(screen);
        // Clear all lists the unfiltered results again, and the count shown on the next opening
        // drops to zero.
        answer(screen, filter, R.id.clearAllTextview);
        expectTitles(root, PHYSICS_LETTERS, QUANTUM);
        screen.findViewById(R.id.filterImageView).performClick();
        assertEquals("Filters (0)", text(filterScreen(screen), R.id.title));
    }

    // ------------------------------------------------------------------ content types

    @Test
    public void aContentTypeListsItsDocumentsAndFiltersBySection() throws Exception {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        // A content-type entry in the home menu loads its listing into the home's fragment frame
        // and sets the title text.
        menu(home, "Article");
        View frame = home.findViewById(R.id.fragment_frame);
        expectTitles(frame, ECONOMICS, QUANTUM);
        assertEquals("Article", text(home, R.id.textview_title));

        // The section tab lists the documents filed under sections, and Filter on it then offers a
        // Section group.
        home.findViewById(R.id.sectionTabButton).performClick();
        expectTitles(frame, "Faculty Research Digest 2021", "Statistics Revision Notes", "Data Structures Exam Question Bank");
        menu(home, "Filter");
        ItemListActivity filter = filterScreen(home);
        assertTrue(labels(groups(filter).getAdapter()).contains("Section"));
        assertEquals(Arrays.asList("New Arrivals (1)", "Faculty Publications (1)", "Exam Preparation (1)"), labels(group(filter, "Section").getAdapter()));
        choose(filter, "Exam Preparation (1)");
        answer(home, filter, R.id.applyButton);
        expectTitles(frame, "Data Structures Exam Question Bank");

        // Advancing the clock a second lets the tap pass the guard described in the search-filter
        // test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        holder((RecyclerView) frame.findViewById(R.id.recycler_view_library), 0).rootLayout.performClick();
        Bundle book = nextStarted(home).getBundleExtra("BooksDetails");
        assertEquals("Data Structures Exam Question Bank", new JSONObject(book.getString("docAttrs")).getJSONArray("doc_title").getString(0));
    }

    @Test
    public void insideASectionTheFilterGroupsKeepTheCallersNumbering() {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        // What a tap on the section "New Arrivals" of the home's Section tab opens.
        Intent intent = new Intent(home, LibraryDescriptionActivity.class);
        // These extras give the screen the library, user, device and section it lists for, the
        // same way a section tap on home would.
        intent.putExtra("orgId", "1021");
        intent.putExtra("loginId", "5001");
        intent.putExtra("deviceId", DEVICE_ID);
        intent.putExtra("searchedFrom", "Section");
        intent.putExtra("sectionId", "SEC1");
        intent.putExtra("title", "New Arrivals");
        LibraryDescriptionActivity screen = open(intent, LibraryDescriptionActivity.class);
        expectTitles(screen.getWindow().getDecorView(), ALGORITHMS);

        screen.findViewById(R.id.filterImageView).performClick();
        ItemListActivity filter = filterScreen(screen);
        // Inside a section, the groups keep the search screen's order, with Section added last.
        assertEquals(Arrays.asList("Access Type", "Subject", "Source", "Publication Year", "Content Type", "Author", "Section"), labels(groups(filter).getAdapter()));
        assertEquals(Arrays.asList("Lena Hart (1)", "Omar Sayed (1)"), labels(group(filter, "Author").getAdapter()));
        // The Section group's value is shown as the section id, not its title.
        assertEquals(Arrays.asList("SEC1 (1)"), labels(group(filter, "Section").getAdapter()));
    }

    @Test
    public void aSavedFilterRowUntickedStaysUnticked() throws Exception {
        // Saving Physics as a subject preference makes the matching row start ticked. The adaptor
        // is built directly on a bare activity, with no server request.
        new PreferenceManager(RuntimeEnvironment.getApplication()).setSubjectPreferences("Physics", true);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(screen);
        FilterListAdaptor adaptor = new FilterListAdaptor(screen, "sub_category", null, null, "0");
        // The row text carries a count in parentheses, yet it is still matched to the saved name.
        adaptor.allList.add(new HashMap<String, Object>(Collections.singletonMap("sub_category", "Physics (5)")));
        View row = adaptor.getView(0, null, parent);
        CheckBox tick = (CheckBox) row.findViewById(R.id.tick);
        assertTrue(tick.isChecked());

        tick.performClick();
        // Rebinding the same row view, as a recycled list row would be, must not bring the tick
        // back, and the untick has already emptied the saved subjects.
        adaptor.getView(0, row, parent);
        assertFalse(tick.isChecked());
        assertTrue(new PreferenceManager(RuntimeEnvironment.getApplication()).getSubjectPreferences().isEmpty());
    }

    /**
     * The seven Book titles in listing order: the first page shows the first four, and the next
     * page the rest.
     */
    static final String[] BOOKS = {"A Short History of Printing", COMPILERS, ALGORITHMS, LINEAR,
            ML, "Operating Systems Concepts", "Software Testing Handbook"};

    static JsonObject document(String id) throws Exception {
        // The element is the object held in the data array, not a copy, so edits made to it show
        // up in later answers. An unknown id fails the test with that id as the message.
        for (JsonElement doc : serverData().getAsJsonArray("documents")) {
            if (id.equals(doc.getAsJsonObject().get("id").getAsString())) {
                return doc.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void aContentTypeReloadsFromItsFirstPageAfterTheFilterScreenAndSwitchesTabsWhileShown() {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        menu(home, "Book");
        View frame = home.findViewById(R.id.fragment_frame);
        RecyclerView grid = (RecyclerView) frame.findViewById(R.id.recycler_view_library);
        // Arrays.copyOf with a length of 4 keeps just the first page's titles.
        expectTitles(frame, Arrays.copyOf(BOOKS, 4));
        grid.scrollBy(0, 5000);
        expectTitles(frame, BOOKS);

        // Leaving the filter screen with back lists the results again from the first page.
        menu(home, "Filter");
        answer(home, filterScreen(home), 0);
        // Back from the filter screen reloads from page one, so only the first four titles are
        // compared before scrolling again.
        waitFor(() -> titles(frame).size() >= 4);
        assertEquals(Arrays.asList(BOOKS).subList(0, 4), titles(frame).subList(0, 4));
        grid.scrollBy(0, 5000);
        expectTitles(frame, BOOKS);

        // A scroll before the section tab's answer arrives finds the list that tab emptied.
        home.findViewById(R.id.sectionTabButton).performClick();
        grid.scrollBy(0, -5000);
        // The grid ends with the section tab's listing alone, and none of the book titles are left
        // over.
        expectTitles(frame, "Physics Practical Handbook");
    }

    @Test
    public void aFailedPageOfAContentTypeIsAskedForAgainAndAnEndedSessionOpensLogin() throws Exception {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        menu(home, "Book");
        View frame = home.findViewById(R.id.fragment_frame);
        RecyclerView grid = (RecyclerView) frame.findViewById(R.id.recycler_view_library);
        expectTitles(frame, Arrays.copyOf(BOOKS, 4));

        // The server fails the second page once; the next scroll to the end asks for it again.
        JsonObject org = serverData().getAsJsonObject("organisation");
        // Another organisation id stands in for this library's own until it is restored two steps
        // below.
        org.addProperty("orgId", "2044");
        grid.scrollBy(0, 5000);
        // Waits for the failed request to end before restoring the id, so the retry is sent with
        // the real one.
        letLoadsFinish();
        org.addProperty("orgId", "1021");
        // Then no answer comes for it once; the next scroll to the end asks for it again too.
        withServerStopped(home, () -> {
            // Scrolling up and back down reaches the end again, which is what asks for the page
            // anew.
            grid.scrollBy(0, -5000);
            grid.scrollBy(0, 5000);
        });
        grid.scrollBy(0, -5000);
        grid.scrollBy(0, 5000);
        // All seven titles appear only once the retried second page loads.
        expectTitles(frame, BOOKS);

        // The same user logs in on another phone: the next answer here ends the session.
        post("/login", "{\"userName\":\"asha.rao@riverside.test\",\"password\":\"asha@123\","
                + "\"deviceId\":\"990000862471854\",\"clearMobileSession\":\"true\"}");
        // The tab tap sends the next request. Its ended-session answer finishes home and opens
        // Login, which shows the server's message.
        home.findViewById(R.id.sectionTabButton).performClick();
        waitFor(() -> home.isFinishing());
        Login login = open(nextStarted(home), Login.class);
        assertEquals("Logged In on different device", text(login, R.id.errorlogin));
    }

    @Test
    public void withoutTheContentTypesTabsTheFilterSaysThereIsNone() throws Exception {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        // The server answers no request of this library's from here on.
        serverData().getAsJsonObject("organisation").addProperty("orgId", "2044");
        menu(home, "Article");
        // Lets the Article page's failed load finish, so its tabs are never filled.
        letLoadsFinish();
        menu(home, "Filter");
        // With no tabs loaded, Filter shows a toast instead of starting a screen.
        assertEquals(home.getString(R.string.no_filter_available), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(home));
    }

    @Test
    public void onlyTheLibrarysOwnOrganisationOrConsortiumMarksAnItemSubscribed() throws Exception {
        // Quantum's organisation and consortium ids start with the library's but are others.
        JsonObject quantum = document("DOC05");
        // The organisation id "10210" would pass a prefix comparison with the library's id but not
        // an equality comparison, and the same holds for the consortium id.
        quantum.getAsJsonObject("attrs").addProperty("org_id", "10210");
        quantum.add("consortia", JsonParser.parseString("[\"CONS-77\"]"));
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        menu(home, "Article");
        View frame = home.findViewById(R.id.fragment_frame);
        expectTitles(frame, ECONOMICS, QUANTUM);
        // Row 1 of the Article list is Quantum, and its subscribed icon stays hidden.
        assertFalse(shown(holder((RecyclerView) frame.findViewById(R.id.recycler_view_library), 1).isSubscribedImageView));

        // Search and a subject's browse screen judge it the same way.
        menu(home, "Search");
        SearchActivity search = open(nextStarted(home), SearchActivity.class);
        search(search, "quantum");
        expectTitles(search.getWindow().getDecorView(), QUANTUM);
        assertFalse(shown(holder((RecyclerView) search.findViewById(R.id.recycler_view_library), 0).isSubscribedImageView));
        // BrowseTest.browseSubject opens a subject's browse screen from home. Quantum's row there
        // is looked up by title, not assumed.
        LibraryDescriptionActivity browse = BrowseTest.browseSubject(home, "Physics");
        waitFor(() -> titles(browse.getWindow().getDecorView()).contains(QUANTUM));
        int quantumAt = titles(browse.getWindow().getDecorView()).indexOf(QUANTUM);
        assertFalse(shown(holder((RecyclerView) browse.findViewById(R.id.recycler_view_library), quantumAt).isSubscribedImageView));
    }

    @Test
    public void filterTappedWhileOfflineDoesNothing() {
        SearchActivity screen = openSearch();
        // Clearing the active network makes the app see no connection, so the filter tap starts no
        // screen.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        search(screen, "learning");
        screen.findViewById(R.id.filterImageView).performClick();
        assertNull(nextStarted(screen));
    }

    @Test
    public void filterTappedBeforeTheFirstPageArrivesDoesNothing() {
        SearchActivity screen = openSearch();
        // As on the first search since the app started.
        SearchActivity.filterJsonObject = null;
        search(screen, "learning");
        // While the latch is held, the first page has not arrived. The filter tap happens in that
        // window, and the latch is released before the check.
        CountDownLatch held = holdNextRequests();
        waitFor(() -> shown(screen.findViewById(R.id.newsMultimediaLayout)));
        screen.findViewById(R.id.filterImageView).performClick();
        held.countDown();
        assertNull(nextStarted(screen));
    }

    @Test
    public void aTabTappedBeforeTheFirstPageArrivesListsOnlyThatTab() {
        SearchActivity screen = openSearch();
        search(screen, "learning");
        CountDownLatch held = holdNextRequests();
        waitFor(() -> shown(screen.findViewById(R.id.newsMultimediaLayout)));
        // The source tab tapped during the pending load wins: once the answers are released, only
        // the video shows, not the catalogue match.
        screen.findViewById(R.id.sourceTabButton).performClick();
        held.countDown();
        expectTitles(screen.getWindow().getDecorView(), ML_VIDEO);
    }

    @Test
    public void closingTheFilterScreenBringsBackTheFirstPage() {
        SearchActivity screen = openSearch();
        search(screen, "ics");
        View root = screen.getWindow().getDecorView();
        waitFor(() -> titles(root).size() >= 4);
        ((RecyclerView) screen.findViewById(R.id.recycler_view_library)).scrollBy(0, 5000);
        // Six titles mean both pages have loaded.
        waitFor(() -> titles(root).size() == 6);

        screen.findViewById(R.id.filterImageView).performClick();
        answer(screen, filterScreen(screen), 0);
        // Back from the filter screen lists only the first page again.
        expectTitles(root, COMPILERS, ECONOMICS, PHYSICS_LETTERS, LINEAR);
    }

    @Test
    public void choicesOfAGroupOutOfSightStayAndEachClauseAsksForEquals() throws Exception {
        // Enough authors that the group's last rows are below the visible ones.
        JsonObject linear = serverData().getAsJsonArray("documents").get(2).getAsJsonObject();
        // Index 2 must be the Linear Algebra document; this assertion guards that before its
        // author list grows by five names.
        assertEquals(LINEAR, linear.get("title").getAsString());
        JsonArray authors = linear.getAsJsonArray("authors");
        for (String name : new String[]{"Ada Ames", "Ben Bolt", "Cy Cole", "Dee Dunn", "Eli Eck"}) {
            authors.add(name);
        }
        SearchActivity screen = openSearch();
        search(screen, "ics");
        View root = screen.getWindow().getDecorView();
        waitFor(() -> titles(root).size() >= 4);

        screen.findViewById(R.id.filterImageView).performClick();
        ItemListActivity filter = filterScreen(screen);
        // A value chosen under Author must survive switching to Subject and back, even when its
        // row is out of the visible part of the list.
        group(filter, "Author");
        choose(filter, "Tom Okafor (1)");
        group(filter, "Subject");
        ListView authorRows = group(filter, "Author");
        // Confirms that the earlier choice's row lies below the last visible one, so what kept the
        // choice is not a laid-out row.
        assertTrue(authorRows.getLastVisiblePosition() < labels(authorRows.getAdapter()).indexOf("Tom Okafor (1)"));
        choose(filter, "Ada Ames (1)");
        answer(screen, filter, R.id.applyButton);
        // Both author choices apply together, giving the economics title and the linear algebra
        // title.
        expectTitles(root, ECONOMICS, LINEAR);
        List<String> clauses = shadowOf(filter).getResultIntent().getStringArrayListExtra("FilterRequest");
        // FilterRequest holds clause strings, and the first must use "=" under operations; the
        // clause itself is the failure message.
        assertTrue(clauses.get(0), clauses.get(0).contains("\"operations\":{\"=\":"));

        // Clear all, so that the filter count, which outlives the screens, starts again at 0.
        screen.findViewById(R.id.filterImageView).performClick();
        // Clear all is answered once more at the end.
        answer(screen, filterScreen(screen), R.id.clearAllTextview);
    }

    @Test
    public void clearAllOnSearchKeepsTheBrowseScreensChoices() {
        BlankActivity home = loginAs("asha.rao@riverside.test", "asha@123");
        LibraryDescriptionActivity browse = BrowseTest.browseSubject(home, "Computer Science");
        View root = browse.getWindow().getDecorView();
        waitFor(() -> titles(root).size() >= 4);
        browse.findViewById(R.id.filterImageView).performClick();
        ItemListActivity filter = filterScreen(browse);
        group(filter, "Author");
        choose(filter, "Omar Sayed (2)");
        answer(browse, filter, R.id.applyButton);
        // The browse screen's author choice narrows Computer Science to two titles.
        expectTitles(root, COMPILERS, ALGORITHMS);

        browse.findViewById(R.id.searchImageView).performClick();
        SearchActivity screen = open(nextStarted(browse), SearchActivity.class);
        search(screen, "physics");
        expectTitles(screen.getWindow().getDecorView(), PHYSICS_LETTERS, QUANTUM);
        screen.findViewById(R.id.filterImageView).performClick();
        answer(screen, filterScreen(screen), R.id.clearAllTextview);
        // Clear all on the search screen lists its two physics results again.
        expectTitles(screen.getWindow().getDecorView(), PHYSICS_LETTERS, QUANTUM);

        browse.findViewById(R.id.filterImageView).performClick();
        // Applying on the browse screen with nothing changed still yields its two titles, so its
        // choice outlived the search screen's Clear all.
        answer(browse, filterScreen(browse), R.id.applyButton);
        expectTitles(root, COMPILERS, ALGORITHMS);
    }

    @Test
    public void aScrollBeforeATabsFirstPageArrivesFindsTheListThatTabEmptied() {
        SearchActivity screen = openSearch();
        search(screen, "ics");
        View root = screen.getWindow().getDecorView();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler_view_library);
        waitFor(() -> titles(root).size() >= 4);
        grid.scrollBy(0, 5000);
        waitFor(() -> titles(root).size() == 6);
        // The section tab empties the six search results and asks for its own. The upward scroll
        // made before that answer works on the emptied list, so only the section's documents end
        // up shown.
        screen.findViewById(R.id.sectionTabButton).performClick();
        grid.scrollBy(0, -5000);
        expectTitles(root, "Faculty Research Digest 2021", "Physics Practical Handbook", "Statistics Revision Notes");
    }
}
