/*
 * Opens talks through the TalkScreens base and taps each kind of media, checking what starts. An
 * image opens full screen with its path. A PDF link starts DownloadService, followed by a PDF
 * viewer or an error toast. A web link opens a WebView screen that survives recreation, and a
 * gallery video starts a view intent. Downloads are run by hand with Robolectric's intent-service
 * controller, so the test controls when the download happens and whether the server is still up.
 */
package com.rentavik.clinical.jobs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.services.DownloadService;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.activity.TalkDetailActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A talk's media: its image, PDF, web link and video. */
public class MediaTest extends TalkScreens {

    @Test
    public void imageOpensFullScreen() throws Exception {
        TalkDetailActivity talk = openTalk("t1", "A 24 year old runner with chest pain.");
        ((ViewGroup) talk.findViewById(R.id.container_description)).getChildAt(1).performClick();
        FullScreenImageActivity image = (FullScreenImageActivity) next();
        assertEquals("http://127.0.0.1/ecg.png", image.getIntent().getStringExtra("image_path"));
    }

    @Test
    public void pdfDownloadsWithProgressThenOpensInViewer() throws Exception {
        TalkDetailActivity talk = openTalk("t1", "ECG guide");
        talk.findViewById(R.id.extlink_pdf).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        // The click only queues the service; nothing is downloaded until it is run below.
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        View progress = talk.findViewById(R.id.extlink_pdf).findViewById(R.id.progress_bar);
        // The progress bar sits inside the PDF link's own view and shows as soon as the download
        // is queued.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Robolectric hands each result to the receiver at once, so the service runs on this thread.
        Robolectric.buildIntentService(DownloadService.class, download).handleIntent();
        assertEquals(View.GONE, progress.getVisibility());
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer gets a file path, and its bytes are read back to check they begin with a PDF
        // header.
        String pdf = new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), "UTF-8");
        assertTrue(pdf.startsWith("%PDF"));
    }

    @Test
    public void pdfThatCannotBeFetchedSaysSo() throws Exception {
        TalkDetailActivity talk = openTalk("t1", "ECG guide");
        talk.findViewById(R.id.extlink_pdf).performClick();
        // Stopping the server between the click and running the service makes the fetch itself
        // fail.
        server.stop();
        Robolectric.buildIntentService(DownloadService.class, shadowOf(app).getNextStartedService()).handleIntent();
        // The progress bar is hidden on failure just as it is on success.
        assertEquals(View.GONE, talk.findViewById(R.id.extlink_pdf).findViewById(R.id.progress_bar).getVisibility());
        assertEquals(app.getString(R.string.default_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webLinkOpensWebView() throws Exception {
        TalkDetailActivity talk = openTalk("t1", "Read more");
        talk.findViewById(R.id.extlink_web).performClick();
        WebViewActivity web = (WebViewActivity) next();
        assertEquals("https://www.example.org/chest-pain", web.getIntent().getStringExtra("url"));
        // Turned, the screen comes back with the same page and title.
        ActivityController<WebViewActivity> turned = Robolectric.buildActivity(WebViewActivity.class, web.getIntent()).setup().recreate();
        WebView page = (WebView) turned.get().findViewById(R.id.free_web_view);
        assertEquals("https://www.example.org/chest-pain", shadowOf(page).getLastLoadedUrl());
        // The title is compared with the first screen's title rather than with a fixed string.
        assertEquals(web.getSupportActionBar().getTitle().toString(), turned.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void videoOpensItsIntent() throws Exception {
        TalkDetailActivity talk = openTalk("t2", "Where to listen first.");
        RecyclerView gallery = (RecyclerView) talk.findViewById(R.id.gallery);
        // The gallery has no children at first, so the test waits for the first one.
        waitFor(() -> gallery.getChildCount() > 0);
        gallery.getChildAt(0).performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The intent carries the video id in an app scheme rather than a web address.
        assertEquals("vnd.youtube:abc123", video.getDataString());
    }
}
