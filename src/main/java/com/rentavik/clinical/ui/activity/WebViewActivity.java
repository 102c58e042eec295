/*
 * Shows a web page below a toolbar, with a progress bar that tracks loading. Callers build the
 * launch intent with one of the two getLaunchIntent overloads, which store a "url" extra and,
 * where given, a "title" extra. onCreate reads these back, or reads the saved copies after
 * recreation, and sets the toolbar title. It then attaches a chrome client that drives the
 * progress bar and a view client that keeps link navigation inside the same WebView, and finally
 * loads the url.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rentavik.clinical.R;

public class WebViewActivity extends BaseActivity {
    private String mUrl, mTitle;
    private WebView free_web_view;
    /**
     * Bookmark ids accepted by the int overload of getLaunchIntent; any other value makes it
     * throw.
     */
    public static final int BOOKMARK_TERMS_AND_CONDITIONS = 1;
    public static final int BOOKMARK_PRIVACY_POLICY = 2;

    private Toolbar mToolBar;
    private ProgressBar mProgressBar;

    public static Intent getLaunchIntent(Context context, String url, String title) {
        Intent in = new Intent(context, WebViewActivity.class);
        in.putExtra("url", url);
        // An empty or null title is left out, so onCreate falls back to the app-name string.
        if(!TextUtils.isEmpty(title)){
            in.putExtra("title", title);
        }
        return in;
    }

    public static Intent getLaunchIntent(Context context, int bookmarkId) {
        Intent in = new Intent(context, WebViewActivity.class);
        String url, title;

        if( bookmarkId == BOOKMARK_TERMS_AND_CONDITIONS ) {

            url = context.getString(R.string.terms_and_conditions_urls);
            title = context.getString(R.string.terms_and_conditions_action_bar_text);

        } else if ( bookmarkId == BOOKMARK_PRIVACY_POLICY ) {

            url = context.getString(R.string.privacy_policy_url);
            title = context.getString(R.string.privacy_policy_action_bar_text);

        } else {

            // Thrown while the intent is being built, so a bad id fails in the caller before any
            // activity starts.
            throw new IllegalStateException("undefined bookmark "+bookmarkId);

        }

        in.putExtra("url", url);
        in.putExtra("title", title);
        return in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Must run before settUpActionBar and the client setup below, because they all use the
        // views it looks up.
        intializeValues();

        Bundle extras;

        // After recreation the url and title are read from the saved-state bundle instead of the
        // launch intent; onSaveInstanceState writes them under the same "url" and "title" keys.
        if (savedInstanceState == null) {
            extras = getIntent().getExtras();
        } else {
            extras = savedInstanceState;
        }

        if (extras != null) {
            mUrl = extras.getString("url", null);
            // The default applies when no title extra is stored or its value is null, for example
            // when the url-only overload got an empty title.
            mTitle = extras.getString("title", getString(R.string.app_name_actionbar));
        }

        settUpActionBar();

        free_web_view.setWebChromeClient(new MyBrowser());
        mProgressBar.setProgress(0);

        free_web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view keeps navigation inside the activity rather
                // than leaving it to another app.
                view.loadUrl(url);
                return false;
            }
        });

        free_web_view.loadUrl(mUrl);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", mUrl);
        outState.putString("title", mTitle);
    }

    private void settUpActionBar() {
        // If the layout has no tool_bar view, no action bar is set up and the title is not shown.
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);

            setActionBarTitle(mTitle, mToolBar);

            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        }
    }

    private void intializeValues() {
        mToolBar = findViewById(R.id.tool_bar);
        free_web_view = findViewById(R.id.free_web_view);
        mProgressBar = findViewById(R.id.progressBar);
        // A max of 100 matches the 0 to 100 scale WebChromeClient reports, so newProgress can be
        // set directly.
        mProgressBar.setMax(100);
    }

    private class MyBrowser extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgressBar.setProgress(newProgress);
            // At 100 the page has finished loading and the bar is removed from the layout; nothing
            // in this class makes it visible again.
            if (newProgress >= 100) {
                mProgressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

}
