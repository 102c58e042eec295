/*
 * Runs the profession and speciality screen opened after sign-up. Each finish path must start the
 * dashboard together with BackGroundService type 1, and the account must then hold what the server
 * answered. A doctor picks a speciality from a sectioned list and gives a registration number in a
 * dialog, while switching to student sends no speciality. A failed update shows a connection toast
 * whether the screen was opened from sign-up or from the profile, with no dashboard in the sign-up
 * case. Back and Up also reach the dashboard, and recreation keeps a single fragment.
 */
package com.rentavik.clinical.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.rentavik.clinical.AppTest;
import com.rentavik.clinical.R;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.ProfessionSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profession and speciality after sign-up, and leaving the selection by Back or Up. */
public class ProfessionJobsTest extends AppTest {

    @Before
    public void signUp() {
        signedUp("asha@example.com");
    }

    private ProfessionSelectionActivity open() {
        // is_sign_up true is the sign-up entry; the profile entry passes false and is tested on
        // its own.
        return launch(ProfessionSelectionActivity.class,
                new Intent(app, ProfessionSelectionActivity.class).putExtra("is_sign_up", true));
    }

    /** The dashboard is started next, with BackGroundService type 1. */
    private Activity dashboardAndService() throws Exception {
        // Takes the next started activity and the next started service off their queues, so each
        // call checks one pair.
        Activity next = next();
        assertEquals(DashboardActivity.class, next.getClass());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BackGroundService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("type", 0));
        return next;
    }

    @Test
    public void doctorWithSpecialityAndRegistrationReachesDashboard() throws Exception {
        ProfessionSelectionActivity selection = open();
        selection.findViewById(R.id.doctor_checkedtextview).performClick();
        selection.findViewById(R.id.selectSpeciality).performClick();
        // Short waits let the speciality list, and then the chosen value, appear before they are
        // read.
        settle(100);
        RecyclerView list = (RecyclerView) selection.findViewById(R.id.recyclerView);
        // The sectioned list: the first row is the "A" header, then the specialities in order.
        assertEquals("A", texts(list.getChildAt(0)).trim());
        clickRow(list, "Anaesthesiology");
        settle(100);
        assertEquals("Anaesthesiology", ((TextView) selection.findViewById(R.id.selectSpeciality)).getText().toString());

        selection.findViewById(R.id.continueButton).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edt_registration)).setText("MCI-2041");
        ShadowDialog.getLatestDialog().findViewById(R.id.action_done).performClick();
        dashboardAndService();
        assertTrue(selection.isFinishing());
        // The account now holds what the server answered: the choice and the registration number.
        assertEquals("Doctor", app.getProfession());
        assertEquals("Anaesthesiology", app.getSpeciality());
        // The registration number is stored as the account's doctor id.
        assertEquals("MCI-2041", app.getAccount().doctorId);
    }

    @Test
    public void doctorWhoTurnsStudentSendsNoSpeciality() throws Exception {
        ProfessionSelectionActivity selection = open();
        selection.findViewById(R.id.doctor_checkedtextview).performClick();
        selection.findViewById(R.id.selectSpeciality).performClick();
        settle(100);
        clickRow((RecyclerView) selection.findViewById(R.id.recyclerView), "Anaesthesiology");
        settle(100);
        // The speciality chosen as a doctor is dropped once student is picked, as the empty value
        // below shows.
        selection.findViewById(R.id.student_checkedtextview).performClick();
        selection.findViewById(R.id.continueButton).performClick();
        dashboardAndService();
        assertEquals("Student", app.getProfession());
        // The speciality is passed as the assertion message, so a failure shows what was stored.
        assertTrue(app.getSpeciality(), TextUtils.isEmpty(app.getSpeciality()));
    }

    @Test
    public void failedUpdateFromProfileShowsError() throws Exception {
        ProfessionSelectionActivity selection = launch(ProfessionSelectionActivity.class,
                new Intent(app, ProfessionSelectionActivity.class).putExtra("is_sign_up", false));
        selection.findViewById(R.id.student_checkedtextview).performClick();
        // The server is stopped after the choice but before Continue, so only the update call
        // fails.
        server.stop();
        selection.findViewById(R.id.continueButton).performClick();
        // The screen closes itself on failure; this is polled because the failure arrives later,
        // and the toast is checked after.
        waitFor(selection::isFinishing);
        assertEquals(selection.getString(R.string.please_check_internet_settings), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedUpdateAtSignUpShowsErrorInsteadOfDashboard() throws Exception {
        final ProfessionSelectionActivity selection = open();
        selection.findViewById(R.id.student_checkedtextview).performClick();
        server.stop();
        selection.findViewById(R.id.continueButton).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return selection.isFinishing();
            }
        });
        assertEquals(selection.getString(R.string.please_check_internet_settings), ShadowToast.getTextOfLatestToast());
        // Peek leaves the queue as it is; an empty queue means no dashboard was started after the
        // failed update.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void backAndUpGoToDashboard() throws Exception {
        ProfessionSelectionActivity selection = open();
        selection.onBackPressed();
        dashboardAndService();
        assertTrue(selection.isFinishing());

        selection = open();
        // android.R.id.home is the Up button in the action bar.
        selection.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        dashboardAndService();
        assertTrue(selection.isFinishing());
    }

    @Test
    public void rotationKeepsOneProfessionScreen() throws Exception {
        ActivityController<ProfessionSelectionActivity> controller = Robolectric.buildActivity(ProfessionSelectionActivity.class,
                new Intent(app, ProfessionSelectionActivity.class).putExtra("is_sign_up", true)).setup().recreate();
        // After recreate, the fragment restored with the activity must be the only one, not joined
        // by a second one added on creation.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    private static void clickRow(RecyclerView list, String text) {
        // Only rows currently laid out are searched, and a text that is not found fails the test
        // with that text in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).trim().equals(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
