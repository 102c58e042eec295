/*
 * Robolectric tests that walk through the case screens: the challenge list and its paging, routing
 * through app.route, solving a multiple-choice case through to its results and review, flip cases,
 * sharing, the sound setting and saved copies. Each test signs in first and records every
 * MediaPlayer the app creates, so a test can inspect the newest sound. The helpers build on one
 * another: openList and tap reach a list row, solve opens a case's page and returns the quiz it
 * starts, page finds one question's fragment view and press answers it by touch. Results are
 * checked on screen, through content provider counts, and against the server through Api calls
 * made straight from the test.
 */
package com.rentavik.clinical.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavik.clinical.AppTest;
import com.rentavik.clinical.R;
import com.rentavik.clinical.database.DbHelper;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.server.Api;
import com.rentavik.clinical.server.response.EventResponse;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.services.BackgroundSoundService;
import com.rentavik.clinical.ui.activity.CaseDetailsActivity;
import com.rentavik.clinical.ui.activity.ChallengeActivity;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.FlipCaseActivity;
import com.rentavik.clinical.ui.activity.MCQResultsActivity;
import com.rentavik.clinical.ui.activity.MCQquestionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Cases and quizzes: the challenge list, solving a case, its results and review, flip cases, the share prompt. */
public class CaseJobsTest extends AppTest {
    /** Every media player the app makes, newest last. */
    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * The fixture file the base class loads for every test in this class.
     */
    @Override
    protected String seed() {
        return "src/test/resources/seeds/cases.json";
    }

    /**
     * Runs before each test, so every test starts signed in with the media shadows set and the
     * players list filling from empty.
     */
    @Before
    public void signIn() {
        signedUp("solver@example.com");
        // The device plays every sound; the players are kept to see what played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Players are appended as they are made, so players.get(players.size() - 1) is always the
        // most recent sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Reaches the challenge list from the dashboard's strip and returns its RecyclerView once the
     * first page of 10 rows is bound; the class assertion fails early if the strip leads anywhere
     * else.
     */
    private RecyclerView openList() throws Exception {
        Activity library = launch(DashboardActivity.class, new Intent(app, DashboardActivity.class).putExtra("uistate", 1));
        library.findViewById(R.id.challenges_strip).performClick();
        Activity list = next();
        assertEquals(ChallengeActivity.class, list.getClass());
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        return rows;
    }

    /** Opens the challenge list, which fetches the first page on every open, and waits for it. */
    private void refreshList() throws Exception {
        // The last sync time is read before the fetch so the wait below ends only when the stored
        // timestamp has changed, that is, after a new fetch.
        final long synced = PreferenceGeneral.getInstance(app).getLong("caselastsyncts_1", 0);
        routed(app, "app", "challenge");
        waitFor(() -> PreferenceGeneral.getInstance(app).getLong("caselastsyncts_1", 0) != synced);
    }

    /** Scrolls the list to the row with this title and taps it. */
    private void tap(RecyclerView rows, String title) throws Exception {
        // Steps one position at a time and lets layout run for 30 ms so the target row is bound as
        // a child before the search.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            settle(30);
            for (int j = 0; j < rows.getChildCount(); j++) {
                // The trailing newline makes the match a whole first line: "Rashes" would not
                // match a row starting "Rashes in pictures".
                if (texts(rows.getChildAt(j)).startsWith(title + "\n")) {
                    rows.getChildAt(j).findViewById(R.id.primary_click_action).performClick();
                    return;
                }
            }
        }
        // Reached only when no bound row began with the title at any position.
        fail("no row " + title);
    }

    /** Where App.route leads for this content, started as the caller would. */
    private Activity routed(Context from, String type, String id) throws Exception {
        // A one-element array lets the callback lambda hand back its Intent; the wait polls until
        // the callback has run.
        final Intent[] to = new Intent[1];
        app.route(from, type, id, null, result -> to[0] = result);
        waitFor(() -> to[0] != null);
        // The activity class is resolved from the Intent's component name, and the same Intent is
        // passed on so the screen sees the extras App.route put in it.
        return launch(Class.forName(to[0].getComponent().getClassName()).asSubclass(Activity.class), to[0]);
    }

    /** Opens the case's page (fetching it, as it is not stored yet) and taps Solve. */
    private MCQquestionActivity solve(String caseId) throws Exception {
        final CaseDetailsActivity details = launch(CaseDetailsActivity.class, CaseDetailsActivity.getLaunchIntent(app, caseId));
        // The wait covers the fetch; the button is only checked and clicked once it is shown.
        waitFor(() -> details.findViewById(R.id.case_detail_solveCaseButton).isShown());
        details.findViewById(R.id.case_detail_solveCaseButton).performClick();
        // next() is cast because tapping Solve is expected to start the quiz screen.
        return (MCQquestionActivity) next();
    }

    /** The quiz page that shows this question. */
    private static View page(FragmentActivity quiz, String question) {
        // Fragments without a view are skipped; the title must equal the question exactly, not
        // merely contain it.
        for (Fragment f : quiz.getSupportFragmentManager().getFragments()) {
            View v = f.getView();
            if (v != null && question.equals(((TextView) v.findViewById(R.id.mcq_question_title_textView)).getText().toString()))
                return v;
        }
        throw new AssertionError("no page " + question);
    }

    /** A finger down and up on an option: the options answer to touches, not clicks. */
    private static void press(View page, int option) {
        View button = page.findViewById(option);
        // obtain takes downTime, eventTime, action, x, y and metaState: a down at 0 ms and an up
        // at 10 ms, both at point (1, 1) inside the view.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private int colourOf(View page, int option) {
        // Relies on the option's background being a plain ColorDrawable, which is how the answer
        // colours are compared below.
        return ((ColorDrawable) page.findViewById(option).getBackground()).getColor();
    }

    /** The texts of a row the list has bound but not yet laid out. */
    private static String bound(View view) {
        // Depth first: a TextView's text and a newline, then the texts of any children in order,
        // so an unattached row gives the same line-per-view string.
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(bound(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** The last start of the quiz music among the services started since the last call, or null. */
    private Intent musicStarted() {
        // getNextStartedService removes each Intent it returns, so this drains the queue: a second
        // call with no new starts returns null.
        Intent music = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(BackgroundSoundService.class.getName()))
                music = i;
        return music;
    }

    /** Whether a fresh copy of the case from the server says it is solved. */
    private boolean solvedOnServer(String caseId) {
        // Type 2 with the case id asks for that one case; isSolved is read right after the call,
        // so this relies on getChallenges filling the response before it returns.
        RoundsResponse fetched = new RoundsResponse();
        fetched.mType = 2;
        fetched.mRoundId = caseId;
        Api.getChallenges(app, fetched, 0);
        return fetched.isSolved;
    }

    /**
     * Counts the rows matching the selection and closes the cursor so repeated counts in one test
     * hold no cursors open.
     */
    private int count(Uri table, String selection, String... args) {
        Cursor c = app.getContentResolver().query(table, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Pages past the first 10 cases, then opens a flip case and a regular case from the list, and
     * checks that routing to "challenge" reaches the list screen.
     */
    @Test
    public void challengeListLoadsMoreAndOpensEachKind() throws Exception {
        final RecyclerView rows = openList();
        // The last row reached asks for more: the eleventh case comes, then the end of the list.
        waitFor(() -> {
            // Scrolling to the last row is repeated on every poll, since each new page moves the
            // end of the list.
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            // Eleven cases, and no footer row once the server has no more.
            return count(Tables.Rounds.CONTENT_URI, "type = 2") == 11 && rows.getAdapter().getItemCount() == 11;
        });
        // Lets the final rows bind before their texts are read.
        settle(100);
        assertTrue(texts(rows).contains("The oldest case"));

        // Each tap is followed by next(), so the list's activity is still the one whose rows are
        // searched for the second title.
        tap(rows, "Rashes in pictures");
        assertEquals(FlipCaseActivity.class, next().getClass());
        tap(rows, "Breathless after a long flight");
        assertEquals(CaseDetailsActivity.class, next().getClass());

        assertEquals(ChallengeActivity.class, routed(app, "app", "challenge").getClass());
    }

    @Test
    public void caseNotStoredIsFetchedFirst() throws Exception {
        // Zero stored copies beforehand, and one type-2 copy afterwards, show that routing fetched
        // and stored the case before opening it.
        assertEquals(0, count(Tables.Rounds.CONTENT_URI, "rounds_id = ?", "cf"));
        Activity flip = routed(app, "case", "cf");
        assertEquals(FlipCaseActivity.class, flip.getClass());
        assertEquals("cf", flip.getIntent().getStringExtra("case_id"));
        assertEquals(1, count(Tables.Rounds.CONTENT_URI, "rounds_id = ? AND type = 2", "cf"));
        // Its share returns at once, the dialog up while the link is made.
        waitFor(() -> flip.findViewById(R.id.action_share) != null);
        flip.findViewById(R.id.action_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // peekNextStartedActivity leaves the Intent queued, so the next line can take it and check
        // it is a send.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
        // The case "cf" routes to the flip screen while "cq" routes to the regular details screen.
        assertEquals(CaseDetailsActivity.class, routed(app, "case", "cq").getClass());
    }

    @Test
    public void solveCaseThenResultsAndReview() throws Exception {
        MCQquestionActivity quiz = solve("cq");
        // Starting the quiz starts the background music service.
        assertNotNull(musicStarted());
        View first = page(quiz, "What test comes first?");

        // "View case" shows the case over the quiz.
        first.findViewById(R.id.mcq_question_viewCaseButton).performClick();
        settle(200);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("short of breath since landing"));
        ShadowDialog.getLatestDialog().dismiss();

        // A right answer turns green with its sound.
        press(first, R.id.answerA);
        assertEquals(app.getResources().getColor(R.color.correctMCQAnswer), colourOf(first, R.id.answerA));
        // The newest player is the one made by the press on option A.
        ShadowMediaPlayer sound = shadowOf(players.get(players.size() - 1));
        assertEquals(R.raw.correct_option_click_sound, sound.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        first.findViewById(R.id.mcq_question_explanationButton).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("calls for a D-dimer"));
        ShadowDialog.getLatestDialog().dismiss();
        first.findViewById(R.id.mcq_question_continueButton).performClick();
        settle(100);

        // A wrong answer is marked, and the right one shown.
        View second = page(quiz, "The scan shows a clot. What next?");
        press(second, R.id.answerB);
        assertEquals(app.getResources().getColor(R.color.wrong_mcq_color), colourOf(second, R.id.answerB));
        assertEquals(app.getResources().getColor(R.color.correctMCQAnswer), colourOf(second, R.id.answerC));
        second.findViewById(R.id.mcq_question_continueButton).performClick();

        // One of two right: 10 of 20, overall and for Cardiology ("General" is not listed).
        MCQResultsActivity results = (MCQResultsActivity) next();
        String shown = texts(results.getWindow().getDecorView());
        assertTrue(shown, shown.contains("10\n") && shown.contains("Cardiology\n50%") && !shown.contains("General"));
        assertTrue(shown.contains(app.getString(R.string.performance_good)));
        // Two questions give a possible score of 20, 10 each; the c07 test below gets 10 for its
        // one counted question.
        Cursor account = app.getContentResolver().query(Tables.Account.CONTENT_URI, null, null, null, null);
        account.moveToFirst();
        assertEquals(20, account.getInt(account.getColumnIndexOrThrow("total_possible_score")));
        account.close();

        // Back on the case: no Solve button, and the review of both answers.
        results.findViewById(R.id.closeButton).performClick();
        // Closing the results is expected to return to the case's page, now in its solved form.
        final CaseDetailsActivity review = (CaseDetailsActivity) next();
        final ListView list = (ListView) review.findViewById(R.id.case_details_list);
        // The wrapped adapter holds one review row per answered question, so 2 here means both
        // answers are listed.
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        assertFalse(review.findViewById(R.id.case_detail_solveCaseButton).isShown());
        // The row at position 2 of the outer adapter is built with no convert view and read
        // through bound, as it is not laid out.
        String reviewed = bound(list.getAdapter().getView(2, null, list));
        // The assertion message is the row's text, so a failure shows what the review held.
        assertTrue(reviewed, reviewed.contains("Wait - Your answer") && reviewed.contains("Anticoagulation - Correct answer"));

        // The solve also reached the server, not only the local tables.
        assertTrue(solvedOnServer("cq"));
    }

    @Test
    public void caseImageWithoutSizeKeepsTheWholeBodyOnce() throws Exception {
        // Built through a controller so the test can pause and resume the same screen; setup runs
        // create, start and resume.
        ActivityController<CaseDetailsActivity> screen = Robolectric.buildActivity(CaseDetailsActivity.class,
                CaseDetailsActivity.getLaunchIntent(app, "c08")).setup();
        final View body = screen.get().findViewById(R.id.case_detail_add_dynamic_view_layout);
        waitFor(() -> texts(body).contains("A wrist hurts"));
        // Each resume reloads the case; the body is added once.
        screen.pause().resume();
        settle(300);
        // An exact match of the whole body shows its two lines appear only once after the second
        // resume.
        assertEquals("A wrist hurts after a fall.\nThe snuffbox is tender.\n", texts(body));
        assertTrue(screen.get().findViewById(R.id.case_detail_solveCaseButton).isShown());
        // The references section is shown, and its text is compared after trimming surrounding
        // whitespace.
        assertTrue(screen.get().findViewById(R.id.container_reference).isShown());
        assertEquals("Fracture clinic notes", ((TextView) screen.get().findViewById(R.id.references_content_text)).getText().toString().trim());
    }

    @Test
    public void questionsWithoutFourOptionsAreLeftOutOfQuizAndScore() throws Exception {
        // The pager reads "1/1", so the quiz holds a single question.
        MCQquestionActivity quiz = solve("c07");
        assertEquals("1/1", ((TextView) quiz.findViewById(R.id.mcq_textPagerValue)).getText().toString());
        View only = page(quiz, "What first?");
        // The case has no speciality; "View case" still shows it.
        only.findViewById(R.id.mcq_question_viewCaseButton).performClick();
        settle(200);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("A cough that lingers"));
        ShadowDialog.getLatestDialog().dismiss();
        press(only, R.id.answerA);
        only.findViewById(R.id.mcq_question_continueButton).performClick();
        next();
        Cursor account = app.getContentResolver().query(Tables.Account.CONTENT_URI, null, null, null, null);
        account.moveToFirst();
        // A single counted question gives a possible score of 10.
        assertEquals(10, account.getInt(account.getColumnIndexOrThrow("total_possible_score")));
        account.close();
    }

    @Test
    public void caseShareMakesItsLinkOffTheScreensThread() throws Exception {
        // Opens the case page and waits until it is ready before sharing.
        final CaseDetailsActivity details = launch(CaseDetailsActivity.class, CaseDetailsActivity.getLaunchIntent(app, "cq"));
        waitFor(() -> details.findViewById(R.id.case_detail_solveCaseButton).isShown());
        ListView list = (ListView) details.findViewById(R.id.case_details_list);
        // The last row of the list is built fresh and its WhatsApp share view clicked.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.case_share_whats_app).performClick();
        // The tap returns at once, the dialog up while the link is made.
        final Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // The share is done only when a send Intent has started and the wait dialog has closed.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && !wait.isShowing());
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void singleQuestionCaseReachesResults() throws Exception {
        // Answering B gives Neurology 100%, so B is the right option for this case.
        MCQquestionActivity quiz = solve("cs");
        View only = page(quiz, "Which nerve?");
        press(only, R.id.answerB);
        only.findViewById(R.id.mcq_question_continueButton).performClick();
        MCQResultsActivity results = (MCQResultsActivity) next();
        assertTrue(texts(results.getWindow().getDecorView()).contains("Neurology\n100%"));
    }

    @Test
    public void soundToggleIsKept() throws Exception {
        MCQquestionActivity quiz = solve("cq");
        // Robolectric records startService without running the service, so it is built by hand
        // from the Intent the quiz sent, then created and given a start command with flags 0 and
        // start id 1.
        ServiceController<BackgroundSoundService> service = Robolectric.buildService(BackgroundSoundService.class,
                musicStarted()).create().startCommand(0, 1);
        // The newest player is the service's loop, checked for its resource and for looping.
        ShadowMediaPlayer loop = shadowOf(players.get(players.size() - 1));
        assertEquals(R.raw.background_sound, loop.getSourceResId());
        assertTrue(players.get(players.size() - 1).isLooping());

        // Off: the music stops, and a right answer plays nothing.
        quiz.findViewById(R.id.sounds_on_image_view).performClick();
        // Tapping the sound icon stops the music service.
        assertEquals(BackgroundSoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The service is destroyed by hand, and its player is then expected in the END state.
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, loop.getState());
        // The player count before the press; an unchanged count afterwards shows no sound was
        // made.
        int made = players.size();
        press(page(quiz, "What test comes first?"), R.id.answerA);
        assertEquals(made, players.size());

        // The setting stays off for the next quiz.
        quiz.finish();
        // musicStarted drained every earlier start, so null here means this second quiz started no
        // music.
        solve("cq");
        assertNull(musicStarted());
    }

    @Test
    public void flipCasePagesAndIsSolvedOnTheLastPage() throws Exception {
        // The swipe-up hint shows on the first three opens only.
        int hints = 0;
        FlipCaseActivity flip = null;
        for (int open = 1; open <= 4; open++) {
            ShadowToast.reset();
            // The first open fetches the case, as it is not stored yet.
            flip = (FlipCaseActivity) (open == 1 ? routed(app, "case", "cf")
                    : launch(FlipCaseActivity.class, FlipCaseActivity.getLaunchIntent(app, "cf", false)));
            // Gives the screen time to load and show any hint before the toasts are counted.
            settle(500);
            hints += ShadowToast.shownToastCount();
        }
        assertEquals(3, hints);

        final ViewPager pager = flip.getPager();
        // Three pages; item 2 is the last, where the close action is hidden.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        settle(100);
        assertFalse(flip.findViewById(R.id.action_close).isShown());
        View last = null;
        // Only the last page's fragment shows its Done button, so the loop picks that page's view.
        for (Fragment f : flip.getSupportFragmentManager().getFragments())
            if (f.getView() != null && f.getView().findViewById(R.id.action_done).isShown())
                last = f.getView();
        last.findViewById(R.id.action_done).performClick();
        // A final copy of flip lets the lambda below refer to it.
        final FlipCaseActivity done = flip;
        waitFor(() -> done.isFinishing());
        // Done marks the case solved in the local table and on the server.
        assertEquals(1, count(Tables.Rounds.CONTENT_URI, "rounds_id = ? AND is_solved = 1", "cf"));
        assertTrue(solvedOnServer("cf"));
    }

    @Test
    public void solvedCaseAsksToShareOnceInThirtyDays() throws Exception {
        // Marks "cs" solved on the server with no answers, so the case page opens in its solved
        // form with one review row.
        EventResponse solved = new EventResponse();
        solved.mRoundId = "cs";
        solved.questionAndAnswer = new ArrayList<>();
        Api.caseSolved(app, solved, 0);
        assertTrue(solved.success);

        // The first open shows the share prompt, the second within thirty days shows nothing, and
        // the third shows it again after the last-shown time is moved back.
        for (int open = 1; open <= 3; open++) {
            if (open == 3)
                PreferenceGeneral.getInstance(app).addPreference("shareDialogShown", System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
            // Cleared each round so getLatestDialog reflects only this open.
            ShadowDialog.reset();
            final CaseDetailsActivity details = launch(CaseDetailsActivity.class, CaseDetailsActivity.getLaunchIntent(app, "cs"));
            final ListView list = (ListView) details.findViewById(R.id.case_details_list);
            waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 1);
            settle(100);
            if (open == 2)
                assertNull(ShadowDialog.getLatestDialog());
            else
                assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_general));
            // Closed before the next open so each round starts a fresh screen.
            details.finish();
        }
    }

    @Test
    public void reviewRowReusedForFewerOptionsKeepsNoOldOption() throws Exception {
        // Solving c07 makes its page show the review, which lists both questions, unlike the quiz.
        EventResponse solved = new EventResponse();
        solved.mRoundId = "c07";
        solved.questionAndAnswer = new ArrayList<>();
        Api.caseSolved(app, solved, 0);
        final ListView list = (ListView) launch(CaseDetailsActivity.class, CaseDetailsActivity.getLaunchIntent(app, "c07"))
                .findViewById(R.id.case_details_list);
        waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        // The three-option question in the four-option question's row.
        String reviewed = bound(list.getAdapter().getView(2, list.getAdapter().getView(1, null, list), list));
        // The three-option row shows its correct option and none of the four-option row's options,
        // so a reused row keeps no old option.
        assertTrue(reviewed, reviewed.contains("One - Correct answer") && !reviewed.contains("Steroids"));
    }

    @Test
    public void savedCopyOfCaseSurvivesRefresh() throws Exception {
        // The first refresh stores the case so it can be saved.
        refreshList();
        EventResponse save = new EventResponse();
        save.mRoundId = "cq";
        save.mIsFav = true;
        save.mType = 2;
        // Saving a type-2 case with mIsFav set adds a separate type-4 copy.
        DbHelper.favouriteRound(app, save);
        assertEquals(1, count(Tables.Rounds.CONTENT_URI, "rounds_id = ? AND type = 4", "cq"));

        // The case comes again without touching the saved copy.
        refreshList();
        assertEquals(1, count(Tables.Rounds.CONTENT_URI, "rounds_id = ? AND type = 4", "cq"));
        assertEquals(1, count(Tables.Rounds.CONTENT_URI, "rounds_id = ? AND type = 2", "cq"));
        // After the second fetch the case still has one copy of each type and two question rows.
        assertEquals(2, count(Tables.Question.CONTENT_URI, "rounds_id = ?", "cq"));
    }
}
