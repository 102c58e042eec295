/*
 * Lists a score for each speciality as a percentage and a progress bar drawn with one of four
 * colour pairs. Column indexes are resolved in onCursorChanged whenever a non-null cursor arrives,
 * and bindView reads by those indexes, so a cursor must be set before rows are bound. Colours
 * follow the order in which views are created, not the rows.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.database.Cursor;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.customviews.ProgressBarDrawable;
import com.rentavik.clinical.ui.viewholder.ScoreViewHolder;

public class ScoreAdapter extends CustomCursorAdapter<ScoreViewHolder> {

	/**
	 * These stay -1 until a non-null cursor is seen, and getColumnIndexOrThrow throws if any of
	 * the three columns is missing.
	 */
	private int INDEX_SPECIALITY = -1, INDEX_SCORE_POSSIBLE = -1, INDEX_SCORE_TOTAL = -1;

	public ScoreAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}

	@Override
	protected void onCursorChanged(Cursor cursor) {
		if (cursor != null) {
			INDEX_SPECIALITY = cursor.getColumnIndexOrThrow("attemted_speciality");
			INDEX_SCORE_POSSIBLE = cursor.getColumnIndexOrThrow("speciality_possible_score");
			INDEX_SCORE_TOTAL = cursor.getColumnIndexOrThrow("speciality_total_score");
		}
	}

	/**
	 * Counts the views created so far, giving each new view the next colour pair in turn; a
	 * recycled view keeps the colour it was created with.
	 */
	int cnt = 0;

	@Override
	public int getItemViewType(int position) {
		return VHT_SCORE;
	}

	ProgressBarDrawable[] mDrawables = new ProgressBarDrawable[4];

	@Override
	public void newView(ScoreViewHolder vh) {
		vh.progressBar.setProgressDrawable(getProgressDrawable(cnt++));
	}

	@Override
	public void bindView(ScoreViewHolder vh, Cursor cursor) {
		int score = cursor.getInt(INDEX_SCORE_POSSIBLE);
		int scoreTotal = cursor.getInt(INDEX_SCORE_TOTAL);
		// Total against possible, rounded: possible 40 and total 30 give 75%, and both zero show
		// "--". The bar uses possible as its max and total as its progress.
		int percentage = (score == 0 && scoreTotal == 0) ? -1 : (int) Math
				.round((scoreTotal * 100.0) / score);
		vh.title.setText(cursor.getString(INDEX_SPECIALITY));
		vh.score.setText(percentage == -1 ? "--" : String.valueOf(percentage)
				+ "%");
		vh.progressBar.setMax(score);
		vh.progressBar.setProgress(scoreTotal);
	}

	private ProgressBarDrawable getProgressDrawable(int position) {
		// Position 5 gives 5 % 4 = 1, the second colour pair. The default branch is reached only
		// when which falls outside 0 to 3, as with a negative position.
		int which = position % 4;
		ProgressBarDrawable drawable = mDrawables[which];
		if (drawable == null) {
			switch (which) {
			case 0:
				drawable = new ProgressBarDrawable(mContext.getResources()
						.getColor(R.color.first_progress_bar_progress_color),
						mContext.getResources().getColor(
								R.color.first_progress_bar_background_color));
				break;
			case 1:
				drawable = new ProgressBarDrawable(mContext.getResources()
						.getColor(R.color.second_progress_bar_progress_color),
						mContext.getResources().getColor(
								R.color.second_progress_bar_background_color));

				break;
			case 2:
				drawable = new ProgressBarDrawable(mContext.getResources()
						.getColor(R.color.third_progress_bar_progress_color),
						mContext.getResources().getColor(
								R.color.third_progress_bar_background_color));
				break;
			case 3:
				drawable = new ProgressBarDrawable(mContext.getResources()
						.getColor(R.color.fourth_progress_bar_progress_color),
						mContext.getResources().getColor(
								R.color.fourth_progress_bar_background_color));
				break;
			default:
				throw new IllegalAccessError("cant be default");

			}
			
		}
		return drawable;
	}
}
