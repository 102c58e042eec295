/*
 * Drives the profile screens end to end under Robolectric against seeded data: the dashboard's own
 * profile page with its header, tabs and refetch; editing that profile through its screen and
 * dialogs; another user's public profile reached by routing; and the community grid with its
 * hourly refetch rule. Each test logs in through the base class, launches an activity, then acts
 * on views and waits for text with showing or waitFor instead of asserting at once, because data
 * arrives asynchronously. The private helpers at the end find a fragment, a tab, a grid tile, or a
 * section's text box or reference text by walking view and fragment trees, and fail with an
 * AssertionError that names what was missing.
 */
package com.rentavik.clinical.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.ui.Fragments.ProfileFragment;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.EditProfileActivity;
import com.rentavik.clinical.ui.activity.EditorActivity;
import com.rentavik.clinical.ui.activity.PublicProfileActivity;
import com.rentavik.clinical.utils.UiUtils;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Base64;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The own profile on the dashboard, editing it, another user's public profile and the community.
 */
@Config(qualifiers = "w400dp-h1600dp")
public class ProfileJobsTest extends ProfileJobsBase {

    @Test
    public void ownProfileShowsHeaderTabsAndRefreshes() throws Exception {
        // Sets the favourite through the server, as another device would, before the app logs in,
        // so the app's own actions do not produce it.
        onOtherDevice("meera@example.com", "favouriteRound", new JSONObject().put("round_id", "t2").put("is_fav", true));
        loggedIn("meera@example.com");
        DashboardActivity dashboard = launch(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        ViewGroup tabs = (ViewGroup) dashboard.findViewById(R.id.dashboard_tabs);
        // Child 3 of the dashboard's tab strip selects the profile page; the edit test passes the
        // same index as EXTRA_UI_STATE.
        tabs.getChildAt(3).performClick();
        View page = profilePage(dashboard).getView();
        // Waiting for a round title first means the fetched profile has been bound, so the header
        // text read next is complete.
        showing(page, "Chest pain in a young runner");
        String header = texts(page);
        // Passing the whole text as the message shows what was on screen when the expected run is
        // missing; the run puts a newline after each piece of text, as texts joins them.
        assertTrue(header, header.contains("Meera Iyer\n(MCI-101)\nCardiology\nThanked 4 times\nTop expert\n"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.container_badge).getVisibility());
        // The own profile leaves room for the dashboard's bars.
        assertEquals(2 * UiUtils.getActionBarHeight(dashboard), page.findViewById(R.id.recyclerview).getPaddingTop());

        // tab matches by exact title, so SCORE and SAVED must be the tabs' full visible text.
        tab(page, "SCORE").performClick();
        showing(page, "Cardiology\n75%");
        tab(page, "SAVED").performClick();
        showing(page, "Headache that wakes at night");

        // Someone thanks her round; coming back to the page fetches the profile again.
        onOtherDevice("ravi@example.com", "thankRound", new JSONObject().put("round_id", "t1"));
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(3).performClick();
        // The count goes from 4 to 5 only if reselecting the tab made the page fetch the profile
        // again.
        showing(page, "Thanked 5 times");
    }

    @Test
    public void editProfileChangesTheHeader() throws Exception {
        loggedIn("meera@example.com");
        DashboardActivity dashboard = launch(DashboardActivity.class,
                new Intent(app, DashboardActivity.class).putExtra(DashboardActivity.EXTRA_UI_STATE, 3));
        View page = profilePage(dashboard).getView();
        // The header must be loaded before the edit action is clicked.
        showing(page, "Thanked 4 times");
        page.findViewById(R.id.action_edit).performClick();
        // next returns the activity that the click started.
        Activity edit = next();
        assertEquals(EditProfileActivity.class, edit.getClass());

        ((EditText) edit.findViewById(R.id.edit_last_name)).setText("Rao");
        sectionBox(edit, R.id.section_about).setText("Treats hearts and lungs");
        sectionBox(edit, R.id.section_degree).setText("MBBS, MD, DM");
        ((EditText) edit.findViewById(R.id.affiliation_name).findViewById(R.id.editbox)).setText("Lake Clinic");
        // The registration number is typed into a dialog opened from the doctor id field and
        // confirmed with its done button, so both steps come before saving.
        edit.findViewById(R.id.text_doctor_id).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_registration)).setText("MCI-202");
        ShadowDialog.getLatestDialog().findViewById(R.id.action_done).performClick();
        // The profession is chosen on the profession screen, which saves it and comes back.
        edit.findViewById(R.id.speciality).performClick();
        Activity selection = next();
        selection.findViewById(R.id.student_checkedtextview).performClick();
        selection.findViewById(R.id.continueButton).performClick();
        waitFor(() -> selection.isFinishing());
        // The result is delivered as cancelled with no data, so the Student shown next can only
        // come from what the profession screen stored, not from the result intent.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Student", ((TextView) edit.findViewById(R.id.speciality)).getText().toString());
        edit.findViewById(R.id.user_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Gallery
        File picture = new File(app.getCacheDir(), "me.png");
        // A 40 by 20 picture is written to the cache so that its width can be checked after it
        // passes through the server.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The gallery request is answered with the file's URI as the result data, as a picker
        // returns it.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // Save is driven through the options menu item, and the test then waits for the edit
        // screen to finish.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        waitFor(() -> edit.isFinishing());

        // The last name, registration and profession all change in the header, while the first
        // name stays as it was.
        showing(page, "Meera Rao\n(MCI-202)\nStudent\n");
        assertEquals("Treats hearts and lungs", referenceText(page, R.id.exp_about));
        assertEquals("MBBS, MD, DM", referenceText(page, R.id.exp_qualification));
        // Pune was not typed in this test; only the name line of the affiliation changed.
        assertEquals("Lake Clinic\nPune", referenceText(page, R.id.exp_affiliation));
        // The picked picture reached the server, and the header shows it loaded from there.
        BufferedImage stored = ImageIO.read(new URL(app.getAccount().profilePic));
        // A width of 40 matches the picture written above.
        assertEquals(40, stored.getWidth());
        // The picture as it was sent is not written to the log.
        String sent = Base64.getUrlEncoder().encodeToString(new URL(app.getAccount().profilePic).openStream().readAllBytes());
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg.contains(sent));
        ImageView image = (ImageView) page.findViewById(R.id.user_image);
        // The header image counts as loaded only once its drawable is the rounded kind that
        // RoundedBitmapDisplayer produces.
        waitFor(() -> image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void publicProfileFromTheRouter() throws Exception {
        loggedIn("meera@example.com");
        DashboardActivity dashboard = launch(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        // Routing the user type with id u2 from the dashboard opens that user's public profile as
        // the next activity.
        app.route(dashboard, "user", "u2", null);
        Activity profile = next();
        assertEquals(PublicProfileActivity.class, profile.getClass());
        View page = profile.findViewById(R.id.frame);
        // Waiting for one of the user's rounds first makes sure the content is bound before the
        // header and sections are checked.
        showing(page, "Tremor after a new drug");
        showing(page, "Ravi Shah\nNeurology\nThanked 0 times\n");
        String shown = texts(page);
        assertTrue(shown, shown.contains("Treats nerves") && shown.contains("Headache that wakes at night"));
        // The viewer's own round must not appear, because the page lists only the viewed user's
        // content.
        assertFalse(shown, shown.contains("Chest pain"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.container_badge).getVisibility());
        // Unlike the own profile, the public page hides the profile tabs and the edit action.
        assertEquals(View.GONE, page.findViewById(R.id.profile_tabs).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.action_edit).getVisibility());
        // The top padding is zero here, against twice the action bar height on the own profile,
        // because no dashboard bars sit above this screen.
        assertEquals(0, page.findViewById(R.id.recyclerview).getPaddingTop());
        // Two affiliations are separated by an empty line, each shown as its name and then its
        // city; the second has no city line.
        assertEquals("Nerve Centre\nMumbai\n\nLake Clinic", referenceText(page, R.id.exp_affiliation));
    }

    @Test
    public void communityGridOpensAPublicProfile() throws Exception {
        loggedIn("meera@example.com");
        DashboardActivity dashboard = launch(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        // Routing app/editor opens the community screen, which is EditorActivity.
        app.route(dashboard, "app", "editor", null);
        Activity community = next();
        assertEquals(EditorActivity.class, community.getClass());
        View grid = community.findViewById(R.id.recyclerview);
        showing(grid, "Ravi Shah");
        // The grid's first text is its heading, ahead of any tile.
        assertTrue(texts(grid), texts(grid).startsWith("Top editors\n"));
        // The click goes to the tile's primary_click_action child rather than to the tile itself.
        tile(grid, "Ravi Shah").findViewById(R.id.primary_click_action).performClick();
        Activity profile = next();
        assertEquals(PublicProfileActivity.class, profile.getClass());
        showing(profile.findViewById(R.id.frame), "Treats nerves");
    }

    @Test
    public void communityIsFetchedAgainOnlyAfterAnHour() throws Exception {
        loggedIn("meera@example.com");
        // Fifty-nine minutes back is 3,540,000 ms, under the hour of 3,600,000 ms, so launching
        // must not fetch and the list is still empty after 1.5 seconds.
        PreferenceGeneral.getInstance(app).addPreference("communitylastsyncts", System.currentTimeMillis() - 59 * 60000L);
        Activity community = launch(EditorActivity.class, EditorActivity.getLaunchIntent(app));
        settle(1500);
        assertEquals("", texts(community.findViewById(R.id.recyclerview)));

        // Sixty-one minutes back is 3,660,000 ms, past the hour, so this launch fetches and the
        // seeded editor appears.
        PreferenceGeneral.getInstance(app).addPreference("communitylastsyncts", System.currentTimeMillis() - 61 * 60000L);
        community = launch(EditorActivity.class, EditorActivity.getLaunchIntent(app));
        showing(community.findViewById(R.id.recyclerview), "Ravi Shah");
    }

    /**
     * Only the rows the RecyclerView currently has attached are searched; matching the name plus a
     * newline keeps a shorter name from matching a longer one that starts with it.
     */
    private static View tile(View grid, String name) {
        ViewGroup list = (ViewGroup) grid;
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).startsWith(name + "\n"))
                return list.getChildAt(i);
        throw new AssertionError("no tile " + name);
    }

    /**
     * Takes the first edit box inside a section's box container.
     */
    private static EditText sectionBox(Activity edit, int section) {
        return (EditText) ((ViewGroup) edit.findViewById(section).findViewById(R.id.container_section_editboxes)).getChildAt(0);
    }

    /**
     * Reads a section's reference text as one string, with its lines as the view holds them.
     */
    private static String referenceText(View page, int section) {
        return ((TextView) page.findViewById(section).findViewById(R.id.references_content_text)).getText().toString();
    }

    /**
     * Returns the first ProfileFragment among the dashboard's fragments; callers use its view, so
     * the page must already have been created.
     */
    private static ProfileFragment profilePage(DashboardActivity dashboard) {
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments())
            if (fragment instanceof ProfileFragment)
                return (ProfileFragment) fragment;
        throw new AssertionError("no profile page");
    }

    /** The profile tab titled title. */
    private static View tab(View page, String title) {
        // The title is compared exactly, plus the newline that texts ends with, so a tab whose
        // text holds more than its title does not match.
        ViewGroup tabs = (ViewGroup) page.findViewById(R.id.profile_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (texts(tabs.getChildAt(i)).equals(title + "\n"))
                return tabs.getChildAt(i);
        throw new AssertionError("no tab " + title);
    }
}
