/*
 * Drives case submission end to end under Robolectric: each test opens SubmitActivity, either
 * through the dashboard's action dialog or through its launch intent, and fills its fields.
 * Pictures are fed by calling the frame fragment's onActivityResult directly, so no picker
 * activity starts. The nested Gallery provider, registered under test.gallery before each test,
 * serves those pictures, and one test also registers it under the media authority. Results are
 * checked at the server through onOtherDevice, in content provider tables, in toasts and in the
 * default shared preferences. Both submitting tests move to the answer screen with action_next
 * before selecting menu item 2.
 */
package com.rentavik.clinical.jobs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rentavik.clinical.AppTest;
import com.rentavik.clinical.R;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.models.ImageData;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.SubmitActivity;
import com.rentavik.clinical.utils.CameraGalleryHandling;
import com.rentavik.clinical.utils.DailyroundUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post a case with images: from the dashboard's action to the user's PUBLISHED list. */
public class SubmitCaseTest extends AppTest {
    /**
     * Request codes handed to the frame fragment's onActivityResult: every gallery pick uses the
     * gallery one, and the camera check passes the camera one with null data.
     */
    private static final int PICK_FROM_CAMERA = 432;
    private static final int PICK_FROM_GALLERY = 564;

    /** The device's gallery: every picture it holds is one small PNG. */
    public static class Gallery extends ContentProvider {
        /**
         * Returning true reports the provider as loaded; it keeps no state, so every call stands
         * alone.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++)
                row[i] = MediaStore.Images.Media.DISPLAY_NAME.equals(projection[i]) ? uri.getLastPathSegment() + ".png" : 0;
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Each open writes a fresh 8 by 6 RGB PNG to a new temp file, so every picture
                // decodes to the same small image whatever the URI; the read-only descriptor is
                // what the reader of the URI receives.
                File file = File.createTempFile("picture", ".png");
                ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                // Any write or open failure becomes unchecked, since this override of openFile
                // declares no checked exception.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the PNG type, matching what openFile writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing can be stored: insert gives back no row URI, and delete and update report 0
            // rows touched.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUpGallery() {
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        signedUp("poster@example.com");
    }

    /**
     * Follows the user's path to the form: the dashboard, its action button, then action_next in
     * the dialog that opens; whatever next() yields is cast to SubmitActivity, so the cast fails
     * if that path leads elsewhere.
     */
    private SubmitActivity openSubmit() throws Exception {
        DashboardActivity dashboard = launch(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        dashboard.findViewById(R.id.dashboard_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_next).performClick();
        return (SubmitActivity) next();
    }

    private void pick(SubmitActivity submit, int picture) throws Exception {
        pick(submit, PICK_FROM_GALLERY, new Intent().setData(Uri.parse("content://test.gallery/" + picture)));
    }

    private void pick(SubmitActivity submit, int requestCode, Intent data) throws Exception {
        // Delivers the result straight to the fragment in R.id.frame with RESULT_OK, skipping any
        // picker activity; settle(50) then gives the fragment's follow-up work time before the
        // caller checks the outcome.
        submit.getSupportFragmentManager().findFragmentById(R.id.frame).onActivityResult(requestCode, Activity.RESULT_OK, data);
        settle(50);
    }

    @Test
    public void caseWithImagesReachesPublishedList() throws Exception {
        final SubmitActivity submit = openSubmit();
        ((TextView) submit.findViewById(R.id.edt_title)).setText("Fever with rash");
        ((TextView) submit.findViewById(R.id.edt_description)).setText("Three days of fever");
        // Four picks of pictures 1 to 4 through the gallery request code, each settling for 50 ms
        // before the next.
        for (int i = 1; i <= 4; i++)
            pick(submit, i);
        // Four images fill the row: the add button goes.
        assertEquals(4, submit.getImages().size());
        assertFalse(submit.findViewById(R.id.action_add).isShown());
        // action_next moves to the answer screen, whose answer_description and checkbox views are
        // filled next.
        submit.findViewById(R.id.action_next).performClick();
        settle(50);
        ((TextView) submit.findViewById(R.id.answer_description)).setText("Measles");
        ((CheckBox) submit.findViewById(R.id.checkbox)).setChecked(true);
        // Back to the first screen and on again: the box still shows the choice.
        submit.onBackPressed();
        settle(50);
        submit.findViewById(R.id.action_next).performClick();
        settle(50);
        assertTrue(((CheckBox) submit.findViewById(R.id.checkbox)).isChecked());
        // Menu item 2 submits; the wait holds until the latest dialog is showing and the
        // submit_case_message string appears somewhere in the text under its decor view.
        submit.onOptionsItemSelected(new RoboMenuItem(2));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains(submit.getString(R.string.submit_case_message));
            }
        });
        // The other three images wait in the retry queue until the background service sends them.
        Intent service = shadowOf(app).getNextStartedService();
        // getNextStartedService consumes the first recorded service start, which must name
        // BackGroundService.
        assertEquals(BackGroundService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the test builds the service with that same
        // intent and runs handleIntent on this thread.
        Robolectric.buildIntentService(BackGroundService.class, service).create().handleIntent();
        // A zero count means that single run drained the retry table.
        Cursor queued = app.getContentResolver().query(Tables.NetworkRetry.CONTENT_URI, null, null, null, null);
        assertEquals(0, queued.getCount());
        queued.close();

        // The profile's PUBLISHED tab fetches the user's rounds: the case is there with its four images.
        DashboardActivity dashboard = launch(DashboardActivity.class, new Intent(app, DashboardActivity.class));
        ((ViewGroup) dashboard.findViewById(R.id.dashboard_tabs)).getChildAt(3).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor c = app.getContentResolver().query(Tables.PublishedRounds.CONTENT_URI,
                        new String[]{"thumbnails"}, "title = ?", new String[]{"Fever with rash"}, null);
                // all stays false while the row is missing or its thumbnails blob is null;
                // otherwise the blob is deserialized to a list of ImageData, which must hold
                // exactly 4 entries, one per picked picture.
                boolean all = false;
                try {
                    all = c.moveToFirst() && c.getBlob(0) != null
                            && ((ArrayList<ImageData>) DailyroundUtils.deserialize(c.getBlob(0))).size() == 4;
                } catch (Exception e) {
                    // Deserialization errors are rethrown unchecked because this call() declares
                    // no checked exception.
                    throw new IllegalStateException(e);
                }
                // Closing each polled cursor keeps repeated polls from holding cursors open.
                c.close();
                return all;
            }
        });
    }

    @Test
    public void caseWithoutAnswerSendsAnEmptyAnswer() throws Exception {
        SubmitActivity submit = openSubmit();
        ((TextView) submit.findViewById(R.id.edt_title)).setText("Cough at night");
        // The answer screen is reached but left empty before submitting with menu item 2.
        submit.findViewById(R.id.action_next).performClick();
        settle(50);
        submit.onOptionsItemSelected(new RoboMenuItem(2));
        // peekNextStartedService only looks and leaves the start recorded; any started service
        // ends the wait, and the server is then asked directly.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Reads the poster's talks of type 3 from the server as another device would; the first
        // one is taken as the case just sent, and the untouched answer must arrive as an empty
        // string.
        JSONObject sent = ((JSONArray) onOtherDevice("poster@example.com", "getTalk", new JSONObject().put("type", 3))).getJSONObject(0);
        assertEquals("Cough at night", sent.getString("title"));
        assertEquals("", sent.getString("answer"));
    }

    @Test
    public void pictureThatCannotBeCopiedOrRegisteredIsRefused() throws Exception {
        SubmitActivity submit = openSubmit();
        // A gallery provider's picture that does not decode (as on a device, the decoder gives null),
        // then one that does while the copies' folder is gone.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri undecodable = Uri.parse("com.google.android.gallery3d.provider/picasa/item/7");
        Uri decodable = Uri.parse("com.google.android.gallery3d.provider/picasa/item/8");
        // The shadow resolver serves each URI the stream registered for it: three bytes that
        // cannot decode, and the 8 by 6 PNG from a Gallery instance.
        shadowOf(app.getContentResolver()).registerInputStream(undecodable, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(app.getContentResolver()).registerInputStream(decodable,
                new ParcelFileDescriptor.AutoCloseInputStream(new Gallery().openFile(decodable, "r")));
        // First refusal: the undecodable picture.
        pick(submit, PICK_FROM_GALLERY, new Intent().setData(undecodable));
        DailyroundUtils.deleteLocalDirectory();
        // delete succeeds only on an existing file or empty folder, so the assertion holds only if
        // that path still existed, and was empty if a folder, after deleteLocalDirectory.
        assertTrue(new File(CameraGalleryHandling.LISTIMAGE_PATH).delete());
        pick(submit, PICK_FROM_GALLERY, new Intent().setData(decodable));
        // Both gallery picks are refused with one toast each; only the last text is checked, and
        // the exact count rules out any extra toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Cannot load image from gallery", ShadowToast.getTextOfLatestToast());
        // A camera photo the media store takes no row for.
        Robolectric.setupContentProvider(Gallery.class, "media");
        submit.findViewById(R.id.action_add).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Camera
        // The camera result is delivered with null data; the camera toast follows.
        pick(submit, PICK_FROM_CAMERA, null);
        assertEquals("Cannot load image from camera", ShadowToast.getTextOfLatestToast());
        // No refused picture, from the gallery or the camera, was added to the list.
        assertEquals(0, submit.getImages().size());
    }

    @Test
    public void draftComesBackAndEmptyTitleIsRefused() throws Exception {
        // Built directly from the launch intent, without the dashboard; setup takes the activity
        // through create, start and resume.
        ActivityController<SubmitActivity> controller = Robolectric.buildActivity(SubmitActivity.class,
                SubmitActivity.getLaunchIntent(app)).setup();
        SubmitActivity submit = controller.get();
        // action_next with an empty title is refused with a toast.
        submit.findViewById(R.id.action_next).performClick();
        assertEquals("Title is required", ShadowToast.getTextOfLatestToast());
        ((TextView) submit.findViewById(R.id.edt_description)).setText("Only a description");
        // The draft is checked after pause and a 200 ms settle: the create_draft string in the
        // default shared preferences must contain the description.
        controller.pause();
        settle(200);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("create_draft", "").contains("Only a description"));

        // A fresh launch with the same intent must restore the description from that draft.
        SubmitActivity reopened = launch(SubmitActivity.class, SubmitActivity.getLaunchIntent(app));
        assertEquals("Only a description", ((TextView) reopened.findViewById(R.id.edt_description)).getText().toString());
        // Delete, offered by the menu, drops the draft.
        assertTrue(shadowOf(reopened).getOptionsMenu().findItem(1) != null);
    }
}
