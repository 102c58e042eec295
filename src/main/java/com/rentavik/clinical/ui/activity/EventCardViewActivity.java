/*
 * Displays one Card passed in the launch intent. getLaunchIntent stores the card under the "card"
 * extra. onCreate reads it back and closes at once if it is absent. Otherwise it fills the toolbar
 * title, the title and sub-title views, an optional thumbnail loaded from its URL, and a WebView
 * that renders the card body as HTML.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rentavik.clinical.R;
import com.rentavik.clinical.models.event.Card;

/**
 * Shows one agenda info card: thumbnail, title, sub-title and body.
 */
public class EventCardViewActivity extends BaseActivity {

    private static final String EXTRA_CARD = "card";

    public static Intent getLaunchIntent(Context context, Card card) {
        Intent intent = new Intent(context, EventCardViewActivity.class);
        intent.putExtra(EXTRA_CARD, card);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_card_view);
        // The extra is read as a Serializable, so the cast holds only for a Card that was stored
        // that way.
        Card card = (Card) getIntent().getSerializableExtra(EXTRA_CARD);
        // finish alone does not end onCreate, so the return keeps the code below from running
        // without a card.
        if (card == null) {
            finish();
            return;
        }

        // A null title becomes an empty string, so the toolbar and the title view both get text.
        String title = card.getTitle() == null ? "" : card.getTitle();
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setActionBarTitle(title, toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.subtext)).setText(card.getSubTitle());

        ImageView thumbnail = findViewById(R.id.image);
        // isEmpty is true for both null and "". In either case the image view is removed from the
        // layout rather than left blank.
        if (TextUtils.isEmpty(card.getThumbnail())) {
            thumbnail.setVisibility(View.GONE);
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).build();
            imageLoader.displayImage(card.getThumbnail(), thumbnail, options);
        }

        WebView body = findViewById(R.id.description);
        body.loadDataWithBaseURL(null, card.getBody(), "text/html", "UTF-8", null);
    }
}
