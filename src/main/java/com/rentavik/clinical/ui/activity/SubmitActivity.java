/*
 * Collects a case draft (title, description, answer text, second-opinion flag and a list of picked
 * images with their sources) across two fragments shown in one frame, and uploads it as a round.
 * onCreate restores the draft from default SharedPreferences as one JSON string, and onPause saves
 * it back unless the draft was deleted or submitted. The toolbar's second action reads "next" or
 * "submit" depending on which fragment is showing, and its click is forwarded to the current
 * ToolbarHelper. On submit the first image goes with the case, and the rest are queued in the
 * database for a background service to upload.
 */
package com.rentavik.clinical.ui.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.DbHelper;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.Fragments.SubmitContentFragment;
import com.rentavik.clinical.ui.Fragments.SubmiterFragment;
import com.rentavik.clinical.ui.assist.DialogHelper;
import com.rentavik.clinical.utils.BitmapUtils;
import com.rentavik.clinical.utils.DailyroundUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitActivity extends BaseActivity {

    public static final int OPTION_COUNT = 4;

    ProgressDialog mDialog;

    public String mTitle;
    public String mDescription;
    public String mAnswerDescription;
    public boolean mNeedSecondOpinion;
    /**
     * Parallel to mImageSource: index i of both lists describes the same picked image. addImages
     * and removeImage keep them aligned, and getImageMeta relies on that.
     */
    private final List<Uri> mImages = new ArrayList<Uri>(6);
    private final List<String> mImageSource = new ArrayList<String>(6);
    public ToolbarHelper mAbHelper;

    private Toolbar mToolBar;

    /**
     * Both caches are keyed by image Uri; getThumbNail reads the bitmap cache, and getOrientaion
     * and storeOriention use the orientation cache.
     */
    HashMap<Uri, Bitmap> mBitmapCache = new HashMap<Uri, Bitmap>();
    HashMap<Uri, Integer> mOrientationCache = new HashMap<Uri, Integer>();

    public static Intent getLaunchIntent(Context context) {

        return new Intent(context, SubmitActivity.class);

    }

    /**
     * True while SubmiterFragment is showing; it picks the toolbar label and makes back and home
     * return to the first screen instead of leaving.
     */
    private boolean mIsInSubmitFragment;

    public interface ToolbarHelper {
        void onSubmitClick();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);

        mToolBar = findViewById(R.id.tool_bar);
        settUpActionBar();
        restore();
        loadFirstScreen();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are matched in onOptionsItemSelected; the second item's label is
        // re-read whenever loadFirstScreen or loadSecondScreen calls invalidateOptionsMenu.
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.sfc_delete);
        MenuItem item = menu.add(Menu.NONE, 2, Menu.NONE, mIsInSubmitFragment ? R.string.sfc_submit : R.string.sfc_next);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean hadled = false;

        if (item.getItemId() == 1) {
            // Only confirming the dialog deletes; the flag is set before finish so the onPause
            // that follows does not write the draft back.
            DialogHelper.showConfirmationDialog(mContext, "Delete the current case without submitting ?", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mFlagDontSave = true;
                    clearSavedData();
                    finish();

                }
            });

            hadled = true;
        } else if (item.getItemId() == 2) {
            // Next and submit behaviour belongs to whichever fragment assigned mAbHelper; with
            // none assigned the click is consumed and does nothing.
            if (mAbHelper != null) {
                mAbHelper.onSubmitClick();
            }
            hadled = true;
        }
        else if (item.getItemId() == android.R.id.home) {
            // On the second screen home goes back to the first; on the first screen it falls
            // through to the superclass.
            if (mIsInSubmitFragment) {
                hadled = true;
                loadFirstScreen();
            }
        }


        if (!hadled) {
            hadled = super.onOptionsItemSelected(item);
        }
        return hadled;

    }

    /**
     * Set after a delete or a successful upload so onPause stops re-saving a draft that was just
     * cleared.
     */
    private boolean mFlagDontSave;

    @Override
    protected void onPause() {
        // Saving is handed to the application's postWork on every pause, so the draft outlives
        // this activity instance.
        if (!mFlagDontSave)
            getRoundsApplication().postWork(new Runnable() {


                @Override
                public void run() {
                    save();
                }
            });
        super.onPause();

    }


    @Override
    public void onBackPressed() {
        if (mIsInSubmitFragment) {
            loadFirstScreen();
            return;
        }
        super.onBackPressed();

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    private void settUpActionBar() {
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            setActionBarTitle("Submit a case", mToolBar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Add arrow
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        }
    }

    /**
     * Replaces whatever is in the frame with a new SubmitContentFragment and resets the menu to
     * the first-screen label.
     */
    public void loadFirstScreen() {
        mIsInSubmitFragment = false;
        invalidateOptionsMenu();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SubmitContentFragment fragment = new SubmitContentFragment();
        ft.replace(R.id.frame, fragment);
        ft.commit();


    }

    public void loadSecondScreen() {
        mIsInSubmitFragment = true;
        invalidateOptionsMenu();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        SubmiterFragment fragment = new SubmiterFragment();
        ft.replace(R.id.frame, fragment);
        ft.commit();

    }

    private static final String KEY_DATA = "create_draft";

    /**
     * Empty fields are left out of the map, and each list is flattened with the separator "&@#",
     * so images "a" and "b" are stored as "a&@#b"; restore splits on the same separator. The flag
     * is always stored as "t" or "f".
     */
    private void save() {
        Map<String, String> data = new HashMap<String, String>();
        if (!TextUtils.isEmpty(mTitle))
            data.put("title", mTitle);
        if (!TextUtils.isEmpty(mDescription))
            data.put("desc", mDescription);
        if (!TextUtils.isEmpty(mAnswerDescription))
            data.put("ansdesc", mAnswerDescription);
        if (mImages.size() > 0) {
            String joinedData = TextUtils.join("&@#", mImages);

            data.put("images", joinedData);
        }

        if (mImageSource.size() > 0) {
            String joinedData = TextUtils.join("&@#", mImageSource);

            data.put("imagesrcs", joinedData);
        }

        data.put("needAdvice", mNeedSecondOpinion == true ? "t" : "f");

        try {

            JSONObject jsonObject = new JSONObject(data);
            String jsonString = jsonObject.toString();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            editor.putString(KEY_DATA, jsonString);
            // commit writes synchronously; an exception here is only logged, so the previously
            // saved draft stays in place.
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void clearSavedData() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(KEY_DATA).apply();
    }


    /**
     * Runs once from onCreate and appends to the lists, which are empty at that point. A JSON
     * error is logged and leaves the fields null and the lists empty. An exception while splitting
     * either list is swallowed, so that list keeps whatever was added before it.
     */
    private void restore() {

        Map<String, String> data = new HashMap<String, String>();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);

        try {
            // With no saved draft the default "{}" parses to an empty object, so every field comes
            // back null or false.
            String jsonString = pref.getString(KEY_DATA, (new JSONObject()).toString());
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<?> keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String key = (String) keysItr.next();
                Object obj = jsonObject.get(key);
                if (obj != null) {
                    String value = obj.toString();
                    data.put(key, value);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mTitle = data.get("title");
        mDescription = data.get("desc");
        mAnswerDescription = data.get("ansdesc");
        String imgDmp = data.get("images");
        try {
            String datas[] = TextUtils.split(imgDmp, "&@#");
            for (String datum : datas)
                mImages.add(Uri.parse(datum));
        } catch (Exception e) {

        }

        String srcDump = data.get("imagesrcs");
        try {
            String datas[] = TextUtils.split(srcDump, "&@#");
            for (String datum : datas)
                mImageSource.add(datum);
        } catch (Exception e) {

        }
        // Anything but the stored "t", including a missing entry, restores false.
        mNeedSecondOpinion = "t".equals(data.get("needAdvice"));


    }

    /**
     * Only the title is required; description and images may be empty.
     */
    public boolean isSubmitReady() {
        return !TextUtils.isEmpty(mTitle);
    }

    public void submit() {
        // This check stops a second tap from starting another upload while the progress dialog is
        // up; the dialog cannot be cancelled and is dismissed in both result branches.
        if (mDialog == null || !mDialog.isShowing()) {

            mDialog = new ProgressDialog(mContext);
            mDialog.setTitle("Uploading");
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.show();
            final RoundsResponse response = new RoundsResponse();
            response.title = mTitle;
            response.body = mDescription;
            // Only the first image travels with the case, while mImageCount gives the total: three
            // picked images send index 0 now and queue indices 1 and 2 below.
            if (mImages.size() >= 1) {

                response.imageFile = mImages.get(0).toString();
                response.mThumbnailHash = DailyroundUtils.generateRandomId();
                response.mImageCount = mImages.size();
                response.mMetaData = getImageMeta(0);

            }
            // A second-opinion request is sent as text appended to the answer, which is empty when
            // none was typed.
            response.answer = (mAnswerDescription == null ? "" : mAnswerDescription) + (mNeedSecondOpinion ? " I need a second opinion," : "");
            response.roundType = "blog";

            UIController.createRound(SubmitActivity.this, response, new IResultListener<RoundsResponse>() {
                @Override
                public void onResult(RoundsResponse result) {

                    // On success the message dialog finishes the activity when dismissed; on
                    // failure the activity stays open with the draft intact.
                    if (result.success) {
                        DialogHelper.showMessageDialog(mContext, getString(R.string.submit_case_message), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        // Queue the remaining images for background upload
                        for (int i = 1; i < mImages.size(); i++) {
                            RoundsResponse res = new RoundsResponse();


                            // Each queued entry takes the round id from the request object and a
                            // fresh thumbnail hash; a failed database write is only logged, and
                            // that image is not queued.
                            res.mRoundId = response.mRoundId;
                            res.mThumbnailHash = DailyroundUtils.generateRandomId();

                            res.imageFile = mImages.get(i).toString();
                            res.mMetaData = getImageMeta(i);
                            try {
                                DbHelper.writeToRetry(mContext, res, 7, null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        // Start the background transfer service
                        Intent i = new Intent(mContext, BackGroundService.class);
                        // The retry service is started even when there were no extra images to
                        // queue.
                        i.putExtra(BackGroundService.TYPE, BackGroundService.RETRY);
                        mContext.startService(i);

                        // The draft is cleared here so the onPause that runs when the activity
                        // finishes does not save it again.
                        mFlagDontSave = true;
                        clearSavedData();

                    } else
                        Toast.makeText(mContext, result.getCustomErrorMessage(mContext), Toast.LENGTH_LONG).show();

                    mDialog.dismiss();
                }
            });
        }

    }


    /**
     * Builds JSON with the image's source and the screen size as "width height", such as "1080
     * 1920", and returns null if building fails. The index must be valid in mImageSource.
     */
    private String getImageMeta(int index) {
        String result = null;
        try {
            JSONObject meta = new JSONObject();
            meta.put("source", mImageSource.get(index));

            int displayWidth = getResources().getDisplayMetrics().widthPixels;
            int displayHeight = getResources().getDisplayMetrics().heightPixels;
            meta.put("screen resolution", displayWidth + " " + displayHeight);

            result = meta.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    public Bitmap getThumbNail(Uri pickedImageUri, int orientaion) {

        // A cache hit returns the stored bitmap; otherwise it decodes through BitmapUtils on each
        // call, and the result is not stored in mBitmapCache here.
        Bitmap bmp = mBitmapCache.get(pickedImageUri);
        if (bmp == null) {
            bmp = BitmapUtils.getBitmap(mContext, pickedImageUri.toString(), 50000, orientaion);
        }
        return bmp;
    }

    public int getOrientaion(Uri uri) {
        Integer i = mOrientationCache.get(uri);
        // Returns 0 for an image whose orientation was never stored.
        return i == null ? 0 : i;
    }

    public void storeOriention(Uri pickedImageUri, int orientaion) {
        mOrientationCache.put(pickedImageUri, orientaion);
    }

    public List<Uri> getImages() {
        return mImages;
    }

    /**
     * Image, source and orientation are added together so both lists stay the same length.
     */
    public void addImages(Uri pickedImageUri, int orientation, String source) {
        mImages.add(pickedImageUri);
        mImageSource.add(source);
        storeOriention(pickedImageUri, orientation);
    }

    /**
     * Removes the first matching Uri and the source at the same index; the orientation entry stays
     * in its cache. Returns false if the Uri is absent.
     */
    public boolean removeImage(Uri uri) {
        int index = mImages.indexOf(uri);
        boolean deleted = false;
        if (index != -1) {
            mImages.remove(index);
            mImageSource.remove(index);
            deleted = true;
        }
        return deleted;
    }

}
