package com.app.knimbusnewapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.knimbusnewapp.activities.BlankActivity;
import com.app.knimbusnewapp.activities.Login;
import com.app.knimbusnewapp.activities.SplashScreen;
import com.app.knimbusnewapp.adapter.SubjectRecyclerViewAdapter;
import com.app.knimbusnewapp.fragments.HomeFragment;
import com.app.knimbusnewapp.fragments.PublisherFragment;
import com.app.knimbusnewapp.fragments.SectionFragment;
import com.app.knimbusnewapp.fragments.SubjectFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.LibraryServer;

/**
 * HomeFragment, SubjectFragment, SectionFragment and PublisherFragment, which show what home's
 * tabs show, each in home's frame with the ids home hands its fragments.
 */
public class HomeTabFragmentsTest extends AppTest {

    private ActivityController<BlankActivity> home;

    @Test
    public void homeFragmentPagesOnAfterAFailedPageAndAfterReturning() throws Exception {
        addCopies("subjects", "subjectCode", "subjectName", 4, 4);
        View view = show(new HomeFragment()).getView();
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.recycler_view_library);
        waitFor(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals("/resources/images/API_Subject/rectangle/", ((SubjectRecyclerViewAdapter) grid.getAdapter()).rectangleImagesPath);

        failing("subjects", () -> scrollToEnd(grid));
        scrollToEnd(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 8);

        // The user opens another screen and comes back, then scrolls on.
        home.pause().stop().restart().start().resume();
        scrollToEnd(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        assertEquals(Arrays.asList("Computer Science", "Mathematics", "Physics", "History", "Economics",
                "Environmental Science", "Library Science", "Chemistry", "Computer Science 2", "Mathematics 2",
                "Physics 2", "History 2"), names(grid));
    }

    @Test
    public void subjectFragmentShowAllDropsTheShownRowsAndPagesOnAfterAFailedPage() throws Exception {
        View view = show(new SubjectFragment()).getView();
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.recycler_view_library);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        // Show all, and scroll before the server answers: it waits while the test holds its lock.
        synchronized (LibraryServer.class) {
            view.findViewById(R.id.show_all_btn).performClick();
            grid.scrollBy(0, 10_000);
        }
        waitFor(() -> grid.getAdapter().getItemCount() == 4);

        failing("subjects", () -> scrollToEnd(grid));
        scrollToEnd(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 8);
    }

    @Test
    public void sectionFragmentPagesOnAfterAFailedPage() throws Exception {
        addCopies("sections", "sectionId", "sectionName", 3, 7);
        View view = show(new SectionFragment()).getView();
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.recycler_view_library);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);

        scrollToEnd(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 8);
        failing("sections", () -> scrollToEnd(grid));
        scrollToEnd(grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
    }

    @Test
    public void publisherFragmentShowsTheOpenSourcesAfterNoSubscribedOne() throws Exception {
        for (JsonElement source : serverData().getAsJsonArray("sources")) {
            source.getAsJsonObject().addProperty("subscribed", false);
        }
        View view = show(new PublisherFragment()).getView();
        waitFor(() -> shown(view.findViewById(R.id.noRecordFoundView)));

        view.findViewById(R.id.show_all_btn).performClick();
        RecyclerView open = (RecyclerView) view.findViewById(R.id.recycler_view_library2);
        waitFor(() -> open.getAdapter() != null && open.getAdapter().getItemCount() == 4);
        assertTrue(shown(open));
        assertFalse(shown(view.findViewById(R.id.noRecordFoundView)));
    }

    @Test
    public void publisherFragmentShowAllDropsTheShownRowsAndPagesOnAfterAFailedPage() throws Exception {
        // Six subscribed sources: four on the first page.
        addCopies("sources", "publisherId", "publisherName", 2, 4);
        PublisherFragment publishers = show(new PublisherFragment());
        View view = publishers.getView();
        RecyclerView subscribed = (RecyclerView) view.findViewById(R.id.recycler_view_library);
        waitFor(() -> subscribed.getAdapter() != null && subscribed.getAdapter().getItemCount() == 4);
        // Show all: until the server answers (it waits while the test holds its lock), no row of
        // the old list stays to be tapped.
        synchronized (LibraryServer.class) {
            view.findViewById(R.id.show_all_btn).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(0, subscribed.getChildCount());
        }
        waitFor(() -> subscribed.getAdapter().getItemCount() == 4);

        failing("sources", publishers::loadMore);
        publishers.loadMore();
        waitFor(() -> subscribed.getAdapter().getItemCount() == 6);
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in, as loginAs does, and shows the fragment in the home it opens. */
    private <T extends Fragment> T show(T fragment) {
        Login login = open(nextStarted(Robolectric.buildActivity(SplashScreen.class).setup().get()), Login.class);
        typeLogin(login, "asha.rao@riverside.test", "asha@123");
        waitFor(() -> login.isFinishing());
        home = Robolectric.buildActivity(BlankActivity.class, nextStarted(login)).setup();
        // Home's own first list has its answer before another fragment takes the frame.
        RecyclerView sections = (RecyclerView) home.get().findViewById(R.id.recycler_view_library);
        waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getItemCount() > 0);
        Bundle args = new Bundle();
        args.putString("orgId", BlankActivity.orgId);
        args.putString("loginId", BlankActivity.loginId);
        args.putString("deviceId", BlankActivity.deviceId);
        fragment.setArguments(args);
        home.get().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment).commitNow();
        return fragment;
    }

    /** Adds count copies of the server's first items of a list, in turn, named "<name> 2", "<name> 3". */
    private static void addCopies(String list, String idKey, String nameKey, int first, int count) throws Exception {
        JsonArray items = serverData().getAsJsonArray(list);
        for (int i = 0; i < count; i++) {
            JsonObject copy = items.get(i % first).getAsJsonObject().deepCopy();
            String round = String.valueOf(i / first + 2);
            copy.addProperty(idKey, copy.get(idKey).getAsString() + "-" + round);
            copy.addProperty(nameKey, copy.get(nameKey).getAsString() + " " + round);
            if (copy.has("sequence")) {
                copy.addProperty("sequence", 100 + i);
            }
            items.add(copy);
        }
    }

    /** Takes the user's step while the server fails on the list, then lets it answer again. */
    private void failing(String list, Runnable step) throws Exception {
        JsonElement items = serverData().remove(list);
        step.run();
        letLoadsFinish();
        serverData().add(list, items);
    }

    /** Scrolls the grid up and then down to its last card, as a user does to see more. */
    private static void scrollToEnd(RecyclerView grid) {
        grid.scrollBy(0, -100_000);
        grid.scrollBy(0, 100_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The names on the grid's cards, scrolling to each. */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View card = grid.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) card.findViewById(R.id.imageViewText)).getText().toString());
        }
        return names;
    }
}
