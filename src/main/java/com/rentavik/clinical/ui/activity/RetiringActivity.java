/*
 * Shows a notice described by a JSON string passed under EXTRA_JSON: a title, a description, an
 * optional thumbnail, and a button that opens the url with ACTION_VIEW. Without the extra, the
 * activity finishes at once. A parse error is printed and leaves the layout showing whatever was
 * set before it.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.customviews.ButtonRectangle;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class RetiringActivity extends BaseActivity{
	public static final String EXTRA_JSON = "extra_json";
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retiring);
		String json = getIntent().getStringExtra(EXTRA_JSON);
		if(json == null){
			// The return stops onCreate here, so no view is filled in.
			finish();
			return;
		}
		try{
			JSONObject object = new JSONObject(json);
			// optString with a null fallback yields null for a missing key. A missing title or
			// description then leaves the text empty, and a missing thumbnail hides the image.
			final String title = object.optString("title", null);
			final String desc = object.optString("description", null);
			final String hyperlink = object.optString("url", null);
			final String thumbnailURL = object.optString("thumbnail", null);
			
			final TextView titleView = findViewById(R.id.retiring_title);
			final TextView descView = findViewById(R.id.retiring_desc);
			final ImageView imageView = findViewById(R.id.retiring_thumbnail);
			final ButtonRectangle takeMeThereButton = findViewById(R.id.take_me_there);
			
			titleView.setText(title);
			descView.setText(desc);
			if(thumbnailURL != null){
				// The downloading drawable is shown when the thumbnail URI is empty.
				DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(
						R.drawable.ic_img_downloading_primary).build();
				ImageLoader.getInstance().displayImage(thumbnailURL, imageView, options);
			} else {
				// INVISIBLE still keeps the image's space in the layout.
				imageView.setVisibility(View.INVISIBLE);
			}

			takeMeThereButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// A missing url makes Uri.parse throw. The catch turns that, or any
						// failure to start a viewer, into a short toast that names the URL.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hyperlink));
						startActivity(browserIntent);
					}
					catch(Throwable e){
						Toast.makeText(RetiringActivity.this, "Could not open URL:" + hyperlink, 
								Toast.LENGTH_SHORT).show();
						
					}
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
