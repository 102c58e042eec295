package com.rentavik.clinical.ui.adapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.analytics.Event;
import com.rentavik.clinical.database.DbHelper;
import com.rentavik.clinical.models.library.LibraryHeaderModel;
import com.rentavik.clinical.models.library.RecentSearchModel;
import com.rentavik.clinical.ui.activity.POCActivity;
import com.rentavik.clinical.utils.AnimUtils;
import com.rentavik.clinical.utils.DesignUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Builds suggestion rows straight into a LinearLayout instead of a recycling list, so every
 * refresh through create() throws away and re-inflates all rows.
 */
public class SearchListAdapter {

    /**
     * Floor for getLimit(), and the fixed row budget whenever the search string is blank.
     */
    private static final int MIN_SUGGESTION_LIST = 5;
    private static final int LIMIT = 20;//limit number of search result to run these adapter
    private LinearLayout mParentLayout;
    private ArrayList<RecentSearchModel> mModels = new ArrayList<>();
    private String mSearchString = "";
    //Each item view in this adapter can be deleted. So while calculating limit items for each  list
    // called through this adapter, we just skip those deleted user as we still have
    // item enough to reach the limit even after removal. But if we don't include deleted models in
    // the limit count then those user will be removed imediately as they doesnot fit in the limit.
    private int mDeletedCount = 0;
    // As we are skipping deleted views to maintain the list size we cannot rely on only limits to
    // count result as it may reduce the list size by count of deleted views. so we Maintain This
    // count to reflect actual items the adapter has although its contract says it has a max of
    // limit items.
    private int mDisplayCount = 0;
    //Limit count
    private int mLimit = LIMIT;

    public SearchListAdapter(LinearLayout parentLayout) {
        this.mParentLayout = parentLayout;
    }

    /**
     * Deleted rows are taken off the limit only while the result stays at or above the floor. With
     * a search and a limit of 20, 3 deletions give 17, but 16 deletions give 4, which is below 5,
     * so 20 is returned. A blank search with 1 deletion gives 4, so 5 is returned.
     */
    public int getLimit() {
        int limit;
        if ("".equals(mSearchString.trim())) {
            limit = MIN_SUGGESTION_LIST;
        } else {
            limit = mLimit;
        }
        return (limit - mDeletedCount >= MIN_SUGGESTION_LIST) ? (limit - mDeletedCount) : limit;
    }

    public void setLimit(int max) {
        this.mLimit = max;
    }

    public ArrayList<RecentSearchModel> getModels() {
        return mModels;
    }

    /**
     * Keeps the caller's list, not a copy. Changes to that list appear at the next create().
     */
    public void setModels(ArrayList<RecentSearchModel> models) {
        mModels = models;
    }

    public int getResultDisplayCount() {
        return mDisplayCount;
    }

    /**
     * Rebuilds from scratch, keeping the model order. A blank search shows only recent or
     * favourite models; otherwise only models matching the search string are shown.
     */
    public void create() {
        mParentLayout.removeAllViews();
        int count = 0;
        boolean isEmptySearch = "".equals(mSearchString.trim());
        for (int i = 0; i < mModels.size(); i++) {
            // The check runs before a row is added, so it stops once count reaches the limit. A
            // limit of 5 yields at most 5 rows.
            if (count >= getLimit()) {
                break;
            }
            RecentSearchModel searchModel = mModels.get(i);
            LibraryHeaderModel headerModel = searchModel.getLibraryHeaderModel();
            //if there is no search match em show only fav and recent search items.
            if (isEmptySearch) {
                if (searchModel.isRecentSearchItem() || headerModel.isFav()) {
                    // The model index i is passed, not count, because createOuterLayout reads
                    // mModels by position. Only the first shown row has no divider.
                    LinearLayout outerLayout = createOuterLayout(count > 0, i);
                    mParentLayout.addView(outerLayout);
                    count++;
                }
            } else {//otherwise just check for search match.
                if (headerModel.isMatchForSearchString(mSearchString)) {
                    LinearLayout outerLayout = createOuterLayout(count > 0, i);
                    mParentLayout.addView(outerLayout);
                    count++;
                }
            }
        }
        // Set only after the loop finishes.
        mDisplayCount = count;
    }


    /**
     * Inflated without attaching; the caller adds it to the parent.
     */
    public LinearLayout createOuterLayout(boolean isAddTopDivider, int position) {

        //Get Item for this position
        final RecentSearchModel item = mModels.get(position);
        final LibraryHeaderModel headerModel = item.getLibraryHeaderModel();

        final LinearLayout outerLayout = (LinearLayout) LayoutInflater.from(mParentLayout.getContext())
                .inflate(R.layout.listitem_search_suggestion, mParentLayout, false);

        final SuggestionViewHolder holder = new SuggestionViewHolder(outerLayout);
        // Items Suggestion Text
        holder.titleView.setText(headerModel.getTitle());

        //Set Info icons
        if (headerModel.isFav()) {
            // Favourite wins over history, so a favourite that has a search count still shows the
            // star.
            holder.suggestionInfoView.setImageResource(R.drawable.selector_ic_star_small);
            // To highlight this information we show a gray background for this icon.
            ((View) holder.suggestionInfoView.getParent()).setSelected(true);
        } else {
            // A non-favourite shows the history icon once it has been searched at least once, else
            // the search icon.
            if (item.getSearchCount() > 0) {
                holder.suggestionInfoView.setImageResource(R.drawable.ic_history);
            } else {
                holder.suggestionInfoView.setImageResource(R.drawable.ic_search_red);
            }
        }

        if (!isAddTopDivider) {
            holder.dividerView.setVisibility(View.GONE);
        }

        // OnDelete_Icon and OnListItemClicked
        if (item.isRecentSearchItem() && !headerModel.isFav() && mSearchString.trim().length() == 0) {
            // Only recent, non-favourite rows on a blank search can be deleted. All other rows get
            // a chevron that opens the item the same way a row tap does.
            holder.suggestionDeleteIcon.setImageResource(R.drawable.ic_action_close);
            holder.suggestionDeleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnimUtils.collapse(outerLayout, 400, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // nothing.
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Counted only after the 400 ms collapse ends, and then removed from
                            // storage; the model stays in mModels. Nothing in this class resets
                            // the count, so each deletion keeps lowering getLimit() for the
                            // adapter's lifetime.
                            mDeletedCount++;
                            DbHelper.deleteRecentSearchFileItem(holder.suggestionDeleteIcon.getContext(), item);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // nothing.
                        }
                    });
                }
            });
        } else {
            holder.suggestionDeleteIcon.setImageResource(R.drawable.selector_ic_chevron_right_grey_to_primary);
            holder.suggestionDeleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSearchItemClicked(view, item);
                }
            });
        }

        // Item Root Clicked
        if (headerModel.isFile()) {
            // Only file headers get a ripple and a row click. Other rows respond only through
            // their icon.
            DesignUtils.addRipple(new View[]{holder.itemRoot});
            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSearchItemClicked(view, item);
                }
            });
        }
        return outerLayout;
    }

    /**
     * Opens the file first. It then updates the last search time and search count on the same
     * model object and writes it out; that count drives the history icon in createOuterLayout.
     */
    public void onSearchItemClicked(View v, RecentSearchModel item) {
        //Start PocActivity
        startFileScreen(item.getLibraryHeaderModel());
        //Update Item Last Search Time
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long time = c.getTime().getTime();
        item.setLastSearchTime(time);

        //Update Search Count
        item.setSearchCount(item.getSearchCount() + 1);

        //Store this item to file
        DbHelper.writeRecentSearchFileItem(v.getContext(), item);
    }

    public void startFileScreen(LibraryHeaderModel itemModel) {
        // Unlike create(), the string is not trimmed here, so whitespace-only input is logged as a
        // search. Otherwise favourites and recent items each get their own analytics action.
        boolean isThroughSearch = !TextUtils.isEmpty(mSearchString);
        if (isThroughSearch) {
            Analytics.onCategory(Category.LIBRARY)
                    .withAction(Action.SEARCH)
                    .recordEvent(new Event(itemModel.getTitle()).setId("Search Value:" + mSearchString));
        } else if (itemModel.isFav()) {
            Analytics.onCategory(Category.LIBRARY)
                    .withAction(Action.SEARCH_FAVORITE)
                    .recordEvent(new Event(itemModel.getTitle()));
        } else {
            Analytics.onCategory(Category.LIBRARY)
                    .withAction(Action.SEARCH_RECENT)
                    .recordEvent(new Event(itemModel.getTitle()));
        }
        Intent i = POCActivity.getLaunchIntent(mParentLayout.getContext(), itemModel.getId());
        mParentLayout.getContext().startActivity(i);
    }


    public class SuggestionViewHolder {
        private View itemView;
        private View itemRoot;
        private ImageView suggestionDeleteIcon;
        private ImageView suggestionInfoView;
        private TextView titleView;
        private View dividerView;

        public SuggestionViewHolder(View itemView) {
            this.itemView = itemView;

            titleView = itemView.findViewById(R.id.suggestion_value);
            itemRoot = itemView.findViewById(R.id.suggestion_root);
            suggestionInfoView = itemView.findViewById(R.id.suggestion_info_icon);
            suggestionDeleteIcon = itemView.findViewById(R.id.suggestion_delete_icon);
            dividerView = itemView.findViewById(R.id.divider_view);
        }

    }

    //setter and getter
    public String getSearchString() {
        return mSearchString;
    }

    /**
     * Must not be null, because getLimit() and create() call trim() on it. Takes effect only at
     * the next create().
     */
    public void setSearchString(String searchString) {
        mSearchString = searchString;
    }

    /**
     * Rebuilds every row; nothing is diffed.
     */
    public void notifyDataSetChanged() {
        create();
    }

    /**
     * Replaces the list with a new one-element list. A list obtained earlier from getModels() is
     * left untouched.
     */
    public void setModels(RecentSearchModel recentSearchModel) {
        mModels = new ArrayList<>();
        mModels.add(recentSearchModel);
    }
    
}
