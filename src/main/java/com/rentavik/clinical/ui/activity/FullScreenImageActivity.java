/*
 * Shows a single image full screen. The caller puts the image URL in the "image_path" extra.
 * onCreate sets up a toolbar with only an up arrow, then has Universal Image Loader fetch that URL
 * into the image view with memory and disk caching.
 */
package com.rentavik.clinical.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rentavik.clinical.R;

/**
 * Shows the image at the "image_path" URL full screen on black, with an up button to close.
 */
public class FullScreenImageActivity extends BaseActivity {

    private static final String EXTRA_IMAGE_PATH = "image_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The title is switched off, so the toolbar shows only the back arrow.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        // The loader is initialized here before use, with the same setup that
        // EventCardViewActivity runs for its thumbnail.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        imageLoader.displayImage(getIntent().getStringExtra(EXTRA_IMAGE_PATH),
                (ImageView) findViewById(R.id.image), options);
    }
}
