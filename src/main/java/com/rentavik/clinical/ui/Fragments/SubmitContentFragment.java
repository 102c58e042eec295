/*
 * Builds the first submission screen, where the user enters a title, a description and up to four
 * images, all stored on the hosting SubmitActivity rather than in the fragment. While the fragment
 * is started, text edits are copied into the activity's mTitle and mDescription. Picked images go
 * through an ImagePickHelperNew and come back to mImagePickListener, which shows each one as a
 * thumbnail and registers it with the activity. Because that state lives on the activity,
 * onViewCreated rebuilds the fields and thumbnails from it whenever the view is recreated, and the
 * next action needs a non-empty title before the activity loads the second screen.
 */
package com.rentavik.clinical.ui.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.assist.ImagePickHelper;
import com.rentavik.clinical.assist.ImagePickHelperNew;
import com.rentavik.clinical.ui.activity.SubmitActivity;
import com.rentavik.clinical.ui.assist.DialogHelper;
import com.rentavik.clinical.utils.L;
import com.rentavik.clinical.utils.UiUtils;

public class SubmitContentFragment extends Fragment implements SubmitActivity.ToolbarHelper{
	SubmitActivity mContext;
	LinearLayout mContainerThumbnal;
	View mAddImageButton;
	View mNextButton;
	TextView mTitleText;
	TextView mDescText;
	ImagePickHelper mImagePickHelper;
	/**
	 * The same watcher is attached to both EditTexts, so an edit to either one copies both fields
	 * into the activity; the two per-character callbacks are left empty.
	 */
	private TextWatcher mTextChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			mContext.mTitle = mTitleText.getText().toString();
			mContext.mDescription = mDescText.getText().toString();
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast assumes the host is a SubmitActivity, and the reference is taken here because
		// every later step reads or writes that activity's shared fields.
		mContext = (SubmitActivity) getActivity();

		return inflater.inflate(R.layout.fragment_submit_content, container,
				false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The helper receives the fragment as well as the activity, and onActivityResult below
		// forwards results to it, which is how picks reach mImagePickListener.
		mImagePickHelper = new ImagePickHelperNew(getActivity(),this, false,mImagePickListener);
		mContainerThumbnal = view.findViewById(R.id.container_image);
		mAddImageButton = view.findViewById(R.id.action_add);
		mNextButton = view.findViewById(R.id.action_next);
		mTitleText = view.findViewById(R.id.edt_title);
		mDescText = view.findViewById(R.id.edt_description);
		mNextButton.setOnClickListener(mNextClick);
		mAddImageButton.setOnClickListener(mImageClick);
		// Fields are filled before onStart attaches the watchers, so restoring the text does not
		// write back into the activity.
		mTitleText.setText(mContext.mTitle);
		mDescText.setText(mContext.mDescription);
		// Saved images are rebuilt with a null bitmap, so addThumbnail produces each thumbnail
		// from its Uri.
		for (Uri uri:mContext.getImages()) {
			addThumbnail(null, uri);
		}
	}

	@Override
	public void onStart() {
		// Each start makes this fragment the activity's mAbHelper, so the screen started last is
		// the one held there.
		mContext.mAbHelper = this;
		mTitleText.addTextChangedListener(mTextChangeListener);
		mDescText.addTextChangedListener(mTextChangeListener);
		super.onStart();
	}

	@Override
	public void onStop() {
		mTitleText.removeTextChangedListener(mTextChangeListener);
		mDescText.removeTextChangedListener(mTextChangeListener);
		super.onStop();
	}

	private ImagePickHelper.ImagePickListener mImagePickListener = new ImagePickHelper.ImagePickListener() {
		@Override
		public void onPicked(Bitmap bitmap, final Uri pickedImageUri, final int orientation) {

			try {
				if (pickedImageUri != null) {
					final Bitmap bmp = mContext.getThumbNail(pickedImageUri,
							orientation);
					if (bmp != null) {
						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {

							addThumbnail(bmp, pickedImageUri);
							// The image is registered with the activity only after its thumbnail
							// is added, together with its orientation and the picker's source;
							// with three stored images, this add makes four and hides the add
							// button.
							mContext.addImages(pickedImageUri,orientation,mImagePickHelper.getSource());
							if (mContext.getImages().size() >= 4) {
								mAddImageButton.setVisibility(View.GONE);
							}
							}
						});
					} else {
						// When no thumbnail can be made, nothing is added or registered and only a
						// toast is shown.
						Toast.makeText(getActivity(), "Failed to load image",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(),
							"Failed to load image, imvalid url",
							Toast.LENGTH_SHORT).show();
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mImagePickHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	View.OnClickListener mNextClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onSubmitClick();
		}
	};

	View.OnClickListener mImageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The four-image limit is checked again at click time; if the list is already full,
			// the button is hidden instead of opening the picker dialog.
			if (mContext.getImages().size() < 4) {
					DialogHelper.showImagePickDialog(mContext, mImagePickHelper);
			} else {
				mAddImageButton.setVisibility(View.GONE);
			}
		}
	};

	private void addThumbnail(Bitmap bitmap, Uri uri) {
		// A null bitmap means the caller has only the Uri, so the thumbnail is produced from it
		// using the orientation the activity reports.
		if (bitmap == null) {
			bitmap = mContext.getThumbNail(uri, mContext.getOrientaion(uri));
		}
		ImageView iv = new ImageView(mContext);
		// The Uri is kept as the view's tag so the delete handler can tell the activity which
		// image to drop.
		iv.setTag(uri);
		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setOnClickListener(mDeleteClick);
		// Thumbnails are square, with each side equal to the action bar height.
		int size = UiUtils.getActionBarHeight(mContext);
		iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		iv.setImageBitmap(bitmap);
		// Inserting at childCount - 1 places the new thumbnail before the container's current last
		// child, which keeps that child at the end; with an empty container the index is -1, which
		// appends.
		mContainerThumbnal.addView(iv, mContainerThumbnal.getChildCount() - 1);
	}

	private View.OnClickListener mDeleteClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
					R.style.Theme_AppCompat_Light_Dialog_Alert);
			builder.setTitle("Remove this image?");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The view is removed from the container and its tagged Uri from the
							// activity, then the add button's visibility is recomputed, so
							// deleting one of four images shows the button again.
							mContainerThumbnal.removeView(v);
							boolean removed = mContext.removeImage((Uri) v.getTag());
							mAddImageButton.setVisibility(mContext.getImages().size() >= 4 ? View.GONE : View.VISIBLE);
							L.toast(mContext,removed+"");
						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}
	};

	@Override
	public void onSubmitClick() {
		// Only the title is required here; the description and images may be empty.
		if (TextUtils.isEmpty(mContext.mTitle)) {
			Toast.makeText(mContext, "Title is required", Toast.LENGTH_SHORT).show();
		} else {
			mContext.loadSecondScreen();
		}
	}
}
