/*
 * Binds cursor rows of answered questions into review list items. Each row's title, explanation,
 * references, optional image and options are written into a QAHolder that is created once per
 * view. Options are coloured to mark the correct answer and the user's answer. Images go through
 * the ImageLoader singleton, which the constructor initialises with the default configuration and
 * which caches in memory and on disk.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.viewholder.QAHolder;
import com.rentavik.clinical.utils.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ReviewListAdapter extends CursorAdapter {
	private final String TAG = ReviewListAdapter.class.getSimpleName();
	public static final int COLOR_NORMAL = Color.BLACK;
	public static final int COLOR_CORRECT = Color.parseColor("#1d9e5e");
	public static final int COLOR_WRONG = Color.parseColor("#929292");
	private static final String OPTION__ = "option_";
	private Context mContext;
	private ImageLoader mImageLoader;
	private LayoutInflater mLayoutInflator;
	private int mWindowWidth;
	private DisplayImageOptions mDisplayImageOptions;

	public ReviewListAdapter(Context context, Cursor c, boolean autoRequery,
			int windowWidth) {
		super(context, c, autoRequery);
		mContext = context;
		this.mWindowWidth = windowWidth;
		mLayoutInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderConfiguration.createDefault(context));
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The holder is stored as the row's tag so bindView can fetch it, and the image listener
		// is attached once per created view rather than on every bind.
		QAHolder vh = new QAHolder(mLayoutInflator, parent);
		vh.itemView.setTag(vh);
		vh.reviewImage.setOnClickListener(mImageClick);
		return vh.itemView;
	}

	// Image taps in the review list do nothing
	View.OnClickListener mImageClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		QAHolder vh = (QAHolder) view.getTag();
		String question = cursor.getString(cursor
				.getColumnIndexOrThrow("title"));
		// Options are stored as one string split on "><", so "A><B><C" gives three options in the
		// order A, B, C.
		String[] options = cursor.getString(
				cursor.getColumnIndexOrThrow("options")).split("><");
		// user_answer holds only the option number, so "3" becomes "option_3". A null value
		// becomes "option_null" and matches no option, while answer is compared as it stands.
		String userAnswer = OPTION__
				+ cursor.getString(cursor
						.getColumnIndexOrThrow("user_answer"));
		String correctAnswer = cursor.getString(cursor
				.getColumnIndexOrThrow("answer"));
		L.d("REVIEW user answer :" + userAnswer + " correct answer :"
				+ correctAnswer);

		//Reference
        String references = cursor.getString(cursor
                .getColumnIndexOrThrow("questionrefer"));
        vh.referenceViewHolder.bindHtmlContent(references);


		vh.reviewHeader.setText(question);

		String answerDiscription = "<b>" + "Explanation: " + "</b>" +  cursor.getString(cursor
                .getColumnIndexOrThrow("answer_dis"));
		vh.reviewExplanation.setText(Html.fromHtml(answerDiscription));

		// Width is the window width less 10, and height defaults to 400. With a window width of
		// 730, img_width 1200 and img_height 800 give 720*800/1200 = 480. A missing column throws
		// from getColumnIndexOrThrow and is caught, which keeps the 400 default.
		int adjustedWidth = mWindowWidth-10;
		int adjustedHeight = 400;
		try {
			int width = cursor.getInt(cursor
					.getColumnIndexOrThrow("img_width"));
			if (width > 0) {
				int height = cursor.getInt(cursor
						.getColumnIndexOrThrow("img_height"));
				adjustedHeight = (adjustedWidth * height) / width;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String reviewImageThumbnil = cursor.getString(cursor
				.getColumnIndexOrThrow("thumbnail"));
		// A row with a thumbnail shows the placeholder at the computed size and is tagged with its
		// position before the loader replaces the image; a row without one hides the view.
		if (reviewImageThumbnil != null && reviewImageThumbnil.length() > 0) {
			vh.reviewImage.setVisibility(View.VISIBLE);
			vh.reviewImage.getLayoutParams().height = adjustedHeight;
			vh.reviewImage.getLayoutParams().width = adjustedWidth;
			vh.reviewImage.requestLayout();
			vh.reviewImage.setImageResource(R.drawable.image_place_holder);
			vh.reviewImage.setTag(cursor.getPosition());
		} else {
			vh.reviewImage.setVisibility(View.GONE);
		}
		mImageLoader.displayImage(reviewImageThumbnil, vh.reviewImage,
				mDisplayImageOptions);


		for (int i = 0; i < options.length; i++) {
			String optionKey = OPTION__ + (i + 1);
			TextView tv = vh.options[i];
			String optionText = options[i];
			// Correct is tested first, so if the user picked the correct option it shows only
			// "Correct answer" in COLOR_CORRECT. With correct option_2 and user option_3, option 3
			// gets COLOR_WRONG and "Your answer".
			if (optionKey.equals(correctAnswer)) {
				tv.setTextColor(COLOR_CORRECT);
				optionText = optionText + " - " + "Correct answer";
			} else if (optionKey.equals(userAnswer)) {
				tv.setTextColor(COLOR_WRONG);
				optionText = optionText +  " - " + "Your answer";
			} else {
				// Every other option is reset to black, so a recycled view keeps no colour from
				// its previous row.
				tv.setTextColor(COLOR_NORMAL);
			}
			tv.setText(optionText);
		}
		// A recycled row may hold more options than this question has.
		for (int i = options.length; i < vh.options.length; i++) {
			vh.options[i].setText("");
		}
	}

}
