/*
 * Application subclass that sets up crash reporting, the image loader and the image directories at
 * startup, and exposes a process-wide instance. It owns two handlers: one on the main thread and
 * one on a single static worker thread. Every account getter reads through getAccount, which
 * rebuilds the details while they are incomplete. route turns a content type and id into an Intent
 * and hands it to a listener, sometimes only after a server fetch, so callers cannot assume the
 * reply is synchronous. The memory callbacks drop image and tile caches according to how severe
 * the memory pressure is.
 */
package com.rentavik.clinical;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.rentavik.clinical.assist.IntentHelper;
import com.rentavik.clinical.database.DbHelper;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.models.AccountDetails;
import com.rentavik.clinical.models.Topic;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.RoundsResponse;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.services.DownloadResultReceiver;
import com.rentavik.clinical.ui.activity.ChallengeActivity;
import com.rentavik.clinical.ui.activity.DashboardActivity;
import com.rentavik.clinical.ui.activity.EditorActivity;
import com.rentavik.clinical.ui.activity.NotificationsActivity;
import com.rentavik.clinical.ui.activity.POCActivity;
import com.rentavik.clinical.ui.activity.PublicProfileActivity;
import com.rentavik.clinical.ui.activity.TaggedRoundsActivity;
import com.rentavik.clinical.ui.activity.TalkDetailActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.clinical.utils.CameraGalleryHandling;
import com.rentavik.clinical.utils.L;
import com.rentavik.clinical.utils.LetterTileProvider;
import com.rentavik.clinical.utils.MemoryUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.branch.referral.BranchApp;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;

public class DailyRoundApplication extends BranchApp {


    /**
     * Set in onCreate, so getInstance returns null for any code that runs before the application
     * is created.
     */
    private static DailyRoundApplication mInstance;
    /**
     * Static, so every caller shares one worker thread, and posted work runs one item at a time in
     * the order it was posted.
     */
    private static final HandlerThread sWorkerThread = new HandlerThread("daily-worker");
    private static final Handler sWorkerHandler;
    private AccountDetails mAccountDetails;

    static {
        // getLooper returns a looper only once the thread is alive, so starting the thread must
        // come before building the handler on its looper.
        sWorkerThread.start();
        sWorkerHandler = new Handler(sWorkerThread.getLooper());
    }
    /**
     * Built while the application object is constructed, which happens on the main thread, so work
     * posted to it runs on the main thread.
     */
    public final Handler mUIHandler = new Handler();

    public DownloadResultReceiver mDownloadResultReceiver;
    private ArrayList<IBackgroundTaskComplete> mBackgroundTaskListeners;

    public static DailyRoundApplication getInstance() {
        return mInstance;
    }

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first so that code reached during the rest of this setup can already call
        // getInstance.
        mInstance = this;
        Fabric.with(this, new Crashlytics());

        // Weak references let the garbage collector empty the memory cache, and three threads load
        // images in parallel.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCache(new WeakMemoryCache()).threadPoolSize(3).build();
        ImageLoader.getInstance().init(config);


        // Both image directories are created if they are absent; the boolean results of mkdirs are
        // ignored.
        new File(CameraGalleryHandling.LISTIMAGE_PATH).mkdirs();
        new File(CameraGalleryHandling.SAVEIMAGE_PATH).mkdirs();

    }

    /**
     * Creates one receiver tied to the UI handler on the first call, then returns that same object
     * on later calls.
     */
    public DownloadResultReceiver getDownloadReceiver() {
        if (mDownloadResultReceiver == null)
            mDownloadResultReceiver = new DownloadResultReceiver(mUIHandler);
        return mDownloadResultReceiver;
    }

    /**
     * Like the getters below, reads one field of getAccount(), so each call sees details that were
     * rebuilt if the cached ones were incomplete.
     */
    public String getAccountUserId() {

        return getAccount().id;

    }

    public String getProfession() {
        return getAccount().profession;
    }

    public String getSpeciality() {
        return getAccount().speciality;
    }

    public String getToken() {
        return getAccount().token;
    }

    public String getRefershToken() {
        return getAccount().refreshToken;
    }

    public String getEmail() {
        return getAccount().email;
    }

    /**
     * Synchronized so that concurrent first calls create only one tracker; its id comes from the
     * google_analytic_id string resource.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getResources().getString(
                    R.string.google_analytic_id));
        }
        return mTracker;
    }

    private void setUpUniversalImageLoader() {
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                getApplicationContext());
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCache(new UnlimitedDiskCache(cacheDir));
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Keeps the cached details, but builds a fresh AccountDetails from this context whenever none
     * exist or isComplete reports false. An incomplete record is therefore re-read on every call
     * until it becomes complete.
     */
    public AccountDetails getAccount() {
        if (mAccountDetails == null || !mAccountDetails.isComplete()) {
            mAccountDetails = new AccountDetails(this);
        }
        return mAccountDetails;
    }

    /**
     * Removes only pending posts of this exact Runnable from the worker queue; a run already in
     * progress carries on.
     */
    public void removeWork(Runnable work) {
        sWorkerHandler.removeCallbacks(work);
    }

    public void postWork(Runnable work) {
        sWorkerHandler.post(work);
    }

    /**
     * delay is in milliseconds, as for Handler.postDelayed.
     */
    public void postWorkDelayed(Runnable work, long delay) {
        sWorkerHandler.postDelayed(work, delay);
    }

    public Handler getWorkHandler() {
        return sWorkerHandler;
    }

    public Handler getUIHandler() {
        return mUIHandler;
    }

    public interface IBackgroundTaskComplete {
        public void onComplete(int completed);
    }


    /**
     * Dispatches on contentType, compared case-insensitively, and reports exactly one Intent or
     * null through resultListener, except for the app ids logout and pull_to_refresh, which never
     * call it. contentType must be non-null. Example: ("talk", "42") yields the talk detail intent
     * at once, while a case that is not stored locally reaches the listener only after the server
     * replies.
     */
    public void route(final Context context, String contentType, String contentId, String subtitle, final IResultListener<Intent> resultListener) {

        Intent intent = null;
        if (contentType.equalsIgnoreCase("case")) {

            // Looks up the case by rounds_id in the local rounds table so the intent can be built
            // without a network call.
            Cursor cursor = getContentResolver().query(
                    Tables.Rounds.CONTENT_URI,
                    new String[]{"case_type", "is_solved", "answer"},
                    "rounds_id = ?", new String[]{contentId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // is_solved is stored as an integer, and only 1 counts as solved.
                intent = IntentHelper.getCaseIntent(context, contentId,
                        cursor.getInt(0), cursor.getInt(1) == 1, cursor.getString(2));
                resultListener.onResult(intent);
            } else {
                // Case is not stored locally, fetch it from the server
                final RoundsResponse roundResponse = new RoundsResponse();
                // Request for this one round id, passed to getChallenges together with the
                // listener below.
                roundResponse.mType = 2;
                roundResponse.mRoundId = contentId;
                roundResponse.doNotConsider = true;


                // Each fetch keeps its own dialog, so every reply dismisses the one it showed.
                // show() throws when context is not an activity, for example a service. The
                // failure is only logged and the fetch still runs.
                final ProgressDialog progressDialog = new ProgressDialog(context);
                try {
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Downloading");
                    progressDialog.show();
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                UIController.getChallenges(context, roundResponse,
                        new IResultListener<RoundsResponse>() {
                            @Override
                            public void onResult(RoundsResponse result) {
                                // Runs when the server replies; the intent is built from the
                                // reply's fields rather than from the local table.
                                if (result.success) {
                                    Intent intent = IntentHelper.getCaseIntent(
                                            context, result.mRoundId, result.caseType,
                                            result.isSolved, result.answer);
                                    resultListener.onResult(intent);
                                } else {
                                    Toast.makeText(
                                            context,
                                            result.getCustomErrorMessage(context),
                                            Toast.LENGTH_SHORT).show();

                                    // On failure the error is shown as a toast, and the caller
                                    // still receives a single null result.
                                    resultListener.onResult(null);
                                }

                                try {
                                    progressDialog.dismiss();
                                } catch(Exception e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        });
            }
            // Closed on both paths; the asynchronous fetch never reads the cursor, so closing it
            // here does not affect that fetch.
            if (cursor != null) {
                cursor.close();
            }

        } else if (contentType.equalsIgnoreCase("talk")) {

            intent = TalkDetailActivity.getLaunchIntent(context, contentId, false);
            resultListener.onResult(intent);
        } else if (contentType.equalsIgnoreCase("lib_file")) {

            intent = POCActivity.getLaunchIntent(context, contentId);
            resultListener.onResult(intent);
        } else if (contentType.equalsIgnoreCase("hashlist")) {
            // subtitle is carried as the topic title.
            Topic topic = new Topic(contentId);
            topic.title = subtitle;
            intent = TaggedRoundsActivity.getLaunchIntent(context, topic);
            resultListener.onResult(intent);
        } else if (contentType.equalsIgnoreCase("ext_link")) {


            intent = WebViewActivity.getLaunchIntent(context, contentId, subtitle);
            resultListener.onResult(intent);
        } else if (contentType.equalsIgnoreCase("int_link")) {
            
            // Implicit intent with no component, so the system chooses which activity handles the
            // URI in contentId.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(contentId));
            resultListener.onResult(intent);
        }

        else if (contentType.equalsIgnoreCase("user")) {

            intent = PublicProfileActivity.getLaunchIntent(context, contentId);
            resultListener.onResult(intent);
        } else if (contentType.equalsIgnoreCase("app")) {


            // contentId must be non-null here, since switching on a null string throws.
            switch (contentId) {


                // Clears stored data on the worker thread and returns without calling
                // resultListener, so no screen is opened.
                case "logout":

                    ((DailyRoundApplication) context.getApplicationContext()).postWork(new Runnable() {
                        @Override
                        public void run() {
                            DbHelper.clearData(context);
                        }
                    });

                    break;
                case "pull_to_refresh":
                    // Starts the background service with PARSE_ALL. No intent is produced.
                    Intent refreshIntent = new Intent(context, BackGroundService.class);
                    refreshIntent.putExtra(BackGroundService.TYPE, BackGroundService.PARSE_ALL);
                    context.startService(refreshIntent);
                    break;

                case "rounds": {
                    Intent launchIntent = new Intent(context, DashboardActivity.class);
                    // rounds and library open the same dashboard and differ only in the uistate
                    // extra, 0 or 1.
                    launchIntent.putExtra("uistate", 0);
                    resultListener.onResult(launchIntent);
                    break;
                }

                case "library": {
                    Intent launchIntent = new Intent(context, DashboardActivity.class);
                    launchIntent.putExtra("uistate", 1);
                    resultListener.onResult(launchIntent);
                    break;
                }
                case "challenge":
                    intent = ChallengeActivity.getLaunchIntent(context);
                    resultListener.onResult(intent);
                    break;
                case "editor":
                    intent = EditorActivity.getLaunchIntent(context);
                    resultListener.onResult(intent);
                    break;
                case "notification": {
                    Intent launchIntent = new Intent(context, NotificationsActivity.class);
                    resultListener.onResult(launchIntent);
                    break;
                }

                // intent is still null here because nothing in this branch assigned it, so unknown
                // app ids report null.
                default:
                    resultListener.onResult(intent);
            }
        } else {
            // Unrecognised content types report null, and callers decide what to do when there is
            // no target.
            resultListener.onResult(null);

        }
    }


    /**
     * Use this route method with caution. This will start activity
     * in the given context directly. It may not be suitable if the
     * activity is started from Non-Activity context.
     */

    public void route(final Context context, String contentType, String contentId, String subtitle) {

        // Delegates to the listener form; null results, and the app ids that never reply, start
        // nothing.
        route(context,contentType,contentId,subtitle,new IResultListener<Intent>() {

            @Override
            public void onResult(Intent result) {

                if (result!=null)
                    context.startActivity(result);
            }
        });
    }



    @Override
    public void onTrimMemory(int level) {
        L.d("Memory", "v2/ onTrimMemory:" + level);
        // Trims the app's own caches before passing the level on to the framework.
        trimMemory(level);

        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        L.d("Memory", "v2/ Low memory");
        // Treated as the most severe level so that the full cache clear below runs.
        trimMemory(TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    private void trimMemory(int level) {
        // RUNNING_CRITICAL falls through to COMPLETE, and both clear the image memory cache and
        // call trimMemory(true). MODERATE calls trimMemory(false), and every other level, such as
        // UI_HIDDEN, does nothing.
        switch (level) {
            // Running critical or about to be killed
            case TRIM_MEMORY_RUNNING_CRITICAL:
            case TRIM_MEMORY_COMPLETE:
                // Free memory is logged before and after the clear to show how much the cache
                // held.
                L.d("Memory", "Trim Level: " + level + " Clearing image loader memory.. Before clearing:" + (int) MemoryUtils.getFreeMemoryInMB() + " MB");
                ImageLoader.getInstance().clearMemoryCache();
                L.d("Memory", "Trim Level: " + level + " Clearing image loader memory.. After clearing:" + (int) MemoryUtils.getFreeMemoryInMB() + " MB");

                LetterTileProvider.trimMemory(true);
                break;

            case TRIM_MEMORY_MODERATE:
                LetterTileProvider.trimMemory(false);
                break;

            default:
                break;


        }
    }

}
