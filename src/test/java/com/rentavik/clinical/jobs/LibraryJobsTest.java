/*
 * Exercises the library page of the dashboard against seeded replies. It covers expanding and
 * collapsing folders, a folder's own screen, searching with filters and recent searches, and a
 * file's page with its sections, slides, editor link and share. It also covers favourites,
 * suggested edits and refetching an outdated file. The library helper opens the dashboard on page
 * 1, runs the BackGroundService refresh it starts on the test thread, and waits for the two seeded
 * folders. The file helper opens a page and waits for either a title or a finish. Tests that sign
 * up first use their own email; library() signs up a shared one only when no account exists.
 */
package com.rentavik.clinical.jobs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentavik.clinical.AppTest;
import com.rentavik.clinical.R;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activity.ChallengeActivity;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.activity.LibraryListViewActivity;
import com.rentavik.clinical.ui.activity.POCActivity;
import com.rentavik.clinical.ui.activity.PublicProfileActivity;
import com.rentavik.clinical.ui.activity.TextInputActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the library on the dashboard's page 1, against seeds/library.json. */
public class LibraryJobsTest extends AppTest {

    @Override
    protected String seed() {
        return "src/test/resources/seeds/library.json";
    }

    @Test
    public void browseFoldersFromServerExpandCollapseAndOpen() throws Exception {
        DashboardActivity dashboard = library();
        ViewGroup list = (ViewGroup) dashboard.findViewById(R.id.library_outer_layout);
        // Two folders give four lines, since each row shows a title and a subtitle.
        assertEquals("Cardiology\nHeart and vessels\nDrugs\nDoses\n", texts(list));
        View cardiology = list.getChildAt(0).findViewById(R.id.library_title_container);
        View files = list.getChildAt(0).findViewById(R.id.listitem_library_inner_list_container);
        cardiology.performClick();
        // Expanding is asserted at once, while collapsing below is waited for, because the
        // collapse completes after the click returns.
        assertEquals("Atrial fibrillation\nRate and rhythm\nHeart failure\nAcute care\n", texts(files));
        cardiology.performClick();
        waitFor(() -> files.getVisibility() == View.GONE);

        // Tapping the second folder's row root, not its title container, opens the folder on its
        // own screen instead of expanding it inline.
        list.getChildAt(1).findViewById(R.id.library_item_root).performClick();
        Activity drugs = next();
        waitFor(() -> texts(drugs.findViewById(R.id.library_outer_layout))
                .equals("Antibiotics\nBy class\nAmoxicillin\nPenicillins\nAspirin\nAntiplatelet\n"));
        dashboard.findViewById(R.id.challenges_strip).performClick();
        assertEquals(ChallengeActivity.class, next().getClass());
        dashboard.findViewById(R.id.favorites_strip).performClick();
        Activity favourites = next();
        // With no favourites stored yet, the favourites screen closes itself and the toast says
        // why.
        waitFor(favourites::isFinishing);
        assertEquals("You don't have any favorites.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFiltersFilesKeepsRecentAndBackClosesIt() throws Exception {
        DashboardActivity dashboard = library();
        // A folder's own screen filters its folders and files through the toolbar's SearchView.
        ((ViewGroup) dashboard.findViewById(R.id.library_outer_layout)).getChildAt(1)
                .findViewById(R.id.library_item_root).performClick();
        Activity drugs = next();
        View drugList = drugs.findViewById(R.id.library_outer_layout);
        waitFor(() -> texts(drugList).contains("Aspirin"));
        ((SearchView) ((Toolbar) drugs.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_search)
                .getActionView()).setQuery("amox", false);
        // The folder that holds the match stays in the result with its subtitle.
        assertEquals("Antibiotics\nBy class\nAmoxicillin\nPenicillins\n", texts(drugList));

        // Tapping the content area opens the search in place: suggestions show and the file
        // content is hidden.
        dashboard.findViewById(R.id.library_content_container).performClick();
        ViewGroup suggestions = (ViewGroup) dashboard.findViewById(R.id.suggestion_list_layout);
        waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dashboard.findViewById(R.id.file_content_container).getVisibility());
        TextView query = (TextView) dashboard.findViewById(R.id.frag_lib_search_view).findViewById(R.id.search_src_text);
        // Matching ignores case, so the upper-case query still finds the fibrillation file.
        query.setText("FIB");
        assertEquals("Atrial fibrillation\n", texts(suggestions));
        // Tapped in the afternoon (a zone where it is now 15:00), it is stored as searched at the start of the day.
        TimeZone zone = TimeZone.getDefault();
        // The offset (27 − UTC hour) mod 24 − 12 always makes local time 15:00. At 10:00 UTC it is
        // 17 − 12 = +5, giving 15:00. At 03:00 UTC it is 0 − 12 = −12, giving 15:00 the day
        // before.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (27 - LocalTime.now(ZoneOffset.UTC).getHour()) % 24 - 12)));
        suggestions.getChildAt(0).findViewById(R.id.suggestion_root).performClick();
        Cursor c = app.getContentResolver().query(Tables.RecentFileSearch.CONTENT_URI, new String[]{"lastsearchtime"},
                "recentsearch_fileid = ?", new String[]{"f-af"}, null);
        // The calendar takes the afternoon zone here, before the default is restored, so its hour
        // is read in the zone the tap happened in.
        Calendar searched = Calendar.getInstance();
        TimeZone.setDefault(zone);
        assertTrue(c.moveToFirst());
        searched.setTimeInMillis(c.getLong(0));
        c.close();
        // Hour 0 in that zone means the stored time was cut back to midnight rather than kept at
        // 15:00.
        assertEquals(0, searched.get(Calendar.HOUR_OF_DAY));
        // The tap also opened the file's page, with the file id passed in its launch intent.
        assertEquals("f-af", next().getIntent().getStringExtra(POCActivity.PARAM_FILE_ID));
        // The file is now a recent search, offered when the query is empty.
        query.setText("");
        waitFor(() -> texts(suggestions).equals("Atrial fibrillation\n"));

        // The first Back only closes the search and brings the file content back; the second one
        // finishes the dashboard.
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        assertEquals(View.GONE, dashboard.findViewById(R.id.frag_lib_search_view).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.file_content_container).getVisibility());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void filePageSectionsStyledSlidesAndEditorProfile() throws Exception {
        ViewGroup list = (ViewGroup) library().findViewById(R.id.library_outer_layout);
        // Expanding the first folder shows its files; the second inner row is the heart failure
        // file.
        list.getChildAt(0).findViewById(R.id.library_title_container).performClick();
        ((ViewGroup) list.getChildAt(0).findViewById(R.id.listitem_library_inner_list_container))
                .getChildAt(1).findViewById(R.id.innerlist_root).performClick();
        Activity poc = next();
        ViewGroup sections = (ViewGroup) poc.findViewById(R.id.poc_section_container);
        waitFor(() -> sections.getChildCount() == 1);
        String page = texts(poc.findViewById(R.id.scrollView));
        // The page text starts with the file's header and the first section title, and the editor
        // line lists two names.
        assertTrue(page, page.startsWith("Heart failure\nJan 2024\nSummary\nEditors: Meera Iyer, A. Guest\n"));
        View summary = sections.getChildAt(0).findViewById(R.id.collapse_section_content_outer_container);
        // The section starts collapsed, opens on the first tap and closes again on the second.
        sections.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, summary.getVisibility());
        sections.getChildAt(0).performClick();
        waitFor(() -> summary.getVisibility() == View.GONE);

        // The next section is built once the web section has loaded, with the app's stylesheet.
        WebView web = find(sections, WebView.class);
        assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("href=\"css/fc.css\""));
        // The second section is added only after this finish callback, which the test calls by
        // hand through the shadow's web client.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        waitFor(() -> sections.getChildCount() == 2);
        ViewPager slides = find(sections.getChildAt(1), ViewPager.class);
        // The slide pager is given time to lay out its pages before their captions are read.
        settle(100);
        assertEquals("Chest X-ray\nEcho\n", texts(slides));
        slides.getChildAt(0).findViewById(R.id.poc_image).performClick();
        assertEquals(FullScreenImageActivity.class, next().getClass());

        TextView editors = (TextView) poc.findViewById(R.id.frag_poc_editor_info);
        ClickableSpan[] names = ((Spanned) editors.getText()).getSpans(0, editors.length(), ClickableSpan.class);
        // Only one of the two editor names is a link; it opens that editor's public profile with a
        // user id extra.
        assertEquals(1, names.length);
        names[0].onClick(editors);
        Activity profile = next();
        assertEquals(PublicProfileActivity.class, profile.getClass());
        assertEquals("u-meera", profile.getIntent().getStringExtra("user_id"));

        // Sharing returns at once, the dialog up while the link is made.
        poc.findViewById(R.id.action_share).performClick();
        // The dialog is already showing when the click returns, before the share intent is
        // started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void sectionOfImagesOnlyStillLeadsToTheNext() throws Exception {
        signedUp("images@example.org");
        // The seeded file f-asp has an image-only first section; a second child shows the page
        // moved on past it.
        ViewGroup sections = (ViewGroup) file("f-asp").findViewById(R.id.poc_section_container);
        waitFor(() -> sections.getChildCount() == 2);
    }

    /** The library page refreshes 500 ms after it is built; the dashboard closed before then. */
    @Test
    public void dashboardClosedBeforeTheLibraryRefresh() throws Exception {
        signedUp("closed@example.org");
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(app, DashboardActivity.class).putExtra(DashboardActivity.EXTRA_UI_STATE, 1)).setup();
        waitFor(() -> dashboard.get().findViewById(R.id.library_outer_layout) != null);
        // Destroyed as soon as the library list exists, well inside the 500 ms before its refresh.
        dashboard.pause().stop().destroy();
        // 700 ms passes the 500 ms mark, so the delayed refresh runs against the destroyed
        // dashboard.
        settle(700);
        // Posting to the app's worker thread throws if the refresh killed it.
        app.postWork(() -> { });
    }

    @Test
    public void favouriteThenAmongFavourites() throws Exception {
        signedUp("fav@example.org");
        Activity poc = file("f-hf");
        View favourite = poc.findViewById(R.id.action_favorite);
        favourite.performClick();
        // The button shows as selected at once, while the stored flag is polled because it is
        // written later.
        assertTrue(favourite.isSelected());
        waitFor(() -> isFavourite("f-hf"));

        library().findViewById(R.id.favorites_strip).performClick();
        Activity favourites = next();
        // Only the favourited file is listed, with its subtitle.
        waitFor(() -> texts(favourites.findViewById(R.id.library_outer_layout)).equals("Heart failure\nAcute care\n"));
    }

    @Test
    public void suggestionGoesOutFromTextInput() throws Exception {
        signedUp("suggest@example.org");
        ActivityController<POCActivity> page = Robolectric.buildActivity(POCActivity.class,
                POCActivity.getLaunchIntent(app, "f-hf")).setup();
        Activity poc = page.get();
        waitFor(() -> ((TextView) poc.findViewById(R.id.frag_poc_title)).length() > 0);
        poc.findViewById(R.id.action_suggest_edit).performClick();
        Activity input = next();
        assertEquals(TextInputActivity.class, input.getClass());
        assertEquals("Suggested edit: Heart failure", ((TextView) input.findViewById(R.id.editor_subject)).getText().toString());
        ((TextView) input.findViewById(R.id.editor_description)).setText("Add torsemide");
        input.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        // Robolectric does not pass an activity's result back on its own, so the input's result
        // code and data are delivered to the page here.
        shadowOf(poc).receiveResult(input.getIntent(), shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // The user leaves the page before the reply; its result still shows.
        page.pause().stop().destroy();
        // The thank-you toast is polled for, since the reply arrives after the page is destroyed.
        waitFor(() -> "Thanks for your suggestion!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** database.md §4 item 8: the outdated mark is cleared by the fetch it causes. */
    @Test
    public void outdatedFileFetchedOnceNotOnEveryOpen() throws Exception {
        signedUp("outdated@example.org");
        // The first open fetches the file and stores a copy.
        file("f-af");
        // The library refresh lists f-af as updated, which marks the stored copy outdated.
        Robolectric.buildIntentService(BackGroundService.class,
                new Intent(app, BackGroundService.class).putExtra("type", 7)).create().handleIntent();
        // This open refetches the copy marked outdated, which clears the mark.
        file("f-af");
        server.stop();
        // With the server down, a page that stays open shows this third open was served from the
        // stored copy.
        Activity offline = file("f-af");
        assertFalse(offline.isFinishing());
    }

    /** Opens a file's page with its launch intent and waits for its title. */
    private Activity file(String id) throws Exception {
        Activity poc = launch(POCActivity.class, POCActivity.getLaunchIntent(app, id));
        TextView title = (TextView) poc.findViewById(R.id.frag_poc_title);
        // Returns on either outcome, so a caller sees a page that closed itself as well as one
        // that loaded; the outdated test relies on this.
        waitFor(() -> poc.isFinishing() || title.length() > 0);
        return poc;
    }

    private boolean isFavourite(String id) {
        Cursor c = app.getContentResolver().query(Tables.Folders.CONTENT_URI, new String[]{"is_fav"}, "id = ?",
                new String[]{id}, null);
        // A missing row counts as not a favourite, as does any is_fav value other than 1.
        boolean fav = c.moveToFirst() && c.getInt(0) == 1;
        c.close();
        return fav;
    }

    /**
     * Depth-first search: returns the view itself if it matches, else the first match among its
     * descendants in child order, else null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Opens the dashboard on the library and runs the refresh it starts (BackGroundService type 7). */
    private DashboardActivity library() throws Exception {
        // Signs up a shared account only when none exists, so a test that signed up first keeps
        // its own account.
        if (app.getAccount().id == null)
            signedUp("lib@example.org");
        DashboardActivity dashboard = launch(DashboardActivity.class,
                new Intent(app, DashboardActivity.class).putExtra(DashboardActivity.EXTRA_UI_STATE, 1));
        waitFor(() -> {
            // Each poll takes the next started service off the queue, so services of other types
            // are passed over and dropped. The refresh is run on this thread as soon as it is
            // seen.
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getIntExtra("type", 0) == BackGroundService.RETRYANDLIB)
                Robolectric.buildIntentService(BackGroundService.class, started).create().handleIntent();
            return started != null && started.getIntExtra("type", 0) == BackGroundService.RETRYANDLIB;
        });
        ViewGroup list = (ViewGroup) dashboard.findViewById(R.id.library_outer_layout);
        // Two children are the two seeded top-level folders, so the refresh result is on screen
        // before the dashboard is returned.
        waitFor(() -> list.getChildCount() == 2);
        return dashboard;
    }
}
