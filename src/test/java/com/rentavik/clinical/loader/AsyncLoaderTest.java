/*
 * Checks ObjectAsyncLoader's content-observer cycle with a throwaway subclass. A change notified
 * on a child of the observed URI triggers a second background load and delivery, and the replaced
 * result's cursor is closed. A stop and start redelivers the cached result with no new load, and
 * reset closes the last cursor. Deliveries arrive through a registered OnLoadCompleteListener,
 * while the test drives the main looper itself.
 */
package com.rentavik.clinical.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.Loader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AsyncLoaderTest {

    private static final Uri URI = Uri.parse("content://com.rentavik.test/things");

    /**
     * Counts loadInBackground calls: 1 after the first start, 2 after the change, unchanged by the
     * restart.
     */
    private int loads;

    @Test
    public void deliversAgainAfterObservedChange() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        ObjectAsyncLoader loader = new ObjectAsyncLoader(context) {
            @Override
            protected void registerContentObserver(ContentObserver observer) {
                // notifyForDescendants is true, so the change on URI/7 below reaches this
                // observer.
                mContext.getContentResolver().registerContentObserver(URI, true, observer);
            }

            @Override
            protected void unRegisterContentObserver(ContentObserver observer) {
                mContext.getContentResolver().unregisterContentObserver(observer);
            }

            @Override
            public Result loadInBackground() {
                loads++;
                Result result = new Result();
                // Each load returns a fresh empty cursor, so each delivery's cursor can be checked
                // for closing on its own.
                result.object = new MatrixCursor(new String[]{"_id"});
                return result;
            }
        };
        final List<ObjectAsyncLoader.Result> delivered = new ArrayList<>();
        loader.registerListener(1, new Loader.OnLoadCompleteListener<ObjectAsyncLoader.Result>() {
            @Override
            public void onLoadComplete(Loader<ObjectAsyncLoader.Result> l, ObjectAsyncLoader.Result data) {
                delivered.add(data);
            }
        });

        loader.startLoading();
        waitFor(delivered, 1);
        MatrixCursor first = (MatrixCursor) delivered.get(0).object;
        assertFalse(first.isClosed());

        context.getContentResolver().notifyChange(Uri.withAppendedPath(URI, "7"), null);
        waitFor(delivered, 2);
        assertEquals(2, loads);
        // The replaced result is cleared, which closes its cursor.
        assertTrue(first.isClosed());

        // A restart redelivers the cached result without loading again.
        loader.stopLoading();
        loader.startLoading();
        ShadowLooper.idleMainLooper();
        assertEquals(3, delivered.size());
        assertEquals(2, loads);

        // reset must close the second delivery's cursor, the one still held as the current result.
        loader.reset();
        assertTrue(((MatrixCursor) delivered.get(1).object).isClosed());
    }

    private static void waitFor(List<?> delivered, int size) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds, ending
        // early once the target size is reached; the final assertEquals also fails if more
        // deliveries arrived than expected.
        for (int i = 0; i < 500 && delivered.size() < size; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(size, delivered.size());
    }
}
