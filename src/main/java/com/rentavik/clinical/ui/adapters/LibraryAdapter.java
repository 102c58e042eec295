/*
 * Builds a library listing by hand inside a given LinearLayout rather than through a list view.
 * create clears the parent and inflates one outer row per top-level model that matches the current
 * search string, and each outer row may in turn inflate inner rows for its children. How a row
 * behaves depends on whether the model is a file and on its list type. Files and new-screen lists
 * open another activity on tap, while the two inline list types show their children either
 * permanently or behind an animated expand/collapse toggle. Callers set the models and the search
 * string first, then call create or notifyDataSetChanged; every view is rebuilt from scratch, with
 * no reuse between rebuilds.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.rentavik.clinical.models.library.LibraryHeaderModel;
import com.rentavik.clinical.ui.activity.LibraryListViewActivity;
import com.rentavik.clinical.ui.activity.POCActivity;
import com.rentavik.clinical.utils.AnimUtils;
import com.rentavik.clinical.utils.DesignUtils;
import com.rentavik.clinical.utils.Fonts;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class LibraryAdapter {

    public final static int INNER_LIB_LAYOUT_ID = R.layout.listitem_library_inner;

    public final static int OUTER_LIB_LAYOUT_ID = R.layout.listitem_library;

    private LinearLayout mParentLayout;

    /**
     * Top-level models; each becomes at most one outer row. The ArrayList overload of setModels
     * stores the caller's list itself, so later changes to that list show up at the next rebuild.
     */
    private ArrayList<LibraryHeaderModel> mModels = new ArrayList<>();

    /**
     * Filter read by create and by the inner-row loop in createOuterLayout; changing it has no
     * visible effect until the next rebuild.
     */
    private String mSearchString = "";

    public LibraryAdapter(LinearLayout mParentLayout) {
        this.mParentLayout = mParentLayout;
    }

    public ArrayList<LibraryHeaderModel> getModels() {
        return mModels;
    }

    public void setModels(ArrayList<LibraryHeaderModel> mModels) {
        this.mModels = mModels;
    }

    public void create() {
        // Each rebuild discards all earlier rows, so click listeners and expand/collapse state
        // from the previous pass are lost.
        mParentLayout.removeAllViews();
        for (int i = 0; i < mModels.size(); i++) {
            // Non-matching headers are skipped entirely; the index i is still passed so
            // createOuterLayout reads the same model.
            if (mModels.get(i).isMatchForSearchString(mSearchString)) {
                LinearLayout outerLayout = createOuterLayout(i);
                mParentLayout.addView(outerLayout);
            }
        }
    }

    /**
     * Inflates one outer row for the model at position without attaching it (attach is false), and
     * the caller adds it to the parent. File models return early, so the list-type handling below
     * applies only to non-file entries.
     */
    public LinearLayout createOuterLayout(int position) {
        final LibraryHeaderModel item = mModels.get(position);
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(mParentLayout.getContext()).inflate(LibraryAdapter.OUTER_LIB_LAYOUT_ID, mParentLayout, false);
        final OuterLayoutViewHolder holder = new OuterLayoutViewHolder(layout);
        Fonts fonts = Fonts.getInstance(mParentLayout.getContext());

        // A null or empty thumbnail URL hides the image view instead of leaving a blank slot.
        // Otherwise the image loads asynchronously with disk caching, and every listener callback
        // is empty.
        if (item.getThumbnail() != null && item.getThumbnail().length() > 0) {
            ImageLoader.getInstance().displayImage(item.getThumbnail(), holder.thumbnailImageView, new DisplayImageOptions.Builder().cacheOnDisk(true).build(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            holder.thumbnailImageView.setVisibility(View.GONE);
        }

        holder.titleView.setText(item.getTitle());
        holder.titleView.setTypeface(fonts.getSecondary());
        holder.subTitleView.setTypeface(fonts.getSecondary());

        // Whitespace-only subtitles count as absent and collapse the view.
        if (item.getSubTitle() != null && item.getSubTitle().trim().length() > 0) {
            holder.subTitleView.setText(item.getSubTitle());
        } else {
            holder.subTitleView.setVisibility(View.GONE);
        }

        // File entries never show children, whatever their list type, and a tap anywhere on the
        // row opens the file screen.
        if (item.isFile()) {
            holder.innerListContainer.setVisibility(View.GONE);
            DesignUtils.addRipple(holder.itemRoot);

            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFileScreen(item);
                }
            });

            return layout;
        }

        // List types 1 (expandable) and 2 (always open) show their children inline
        if (item.getListType() == LibraryHeaderModel.LIST_TYPE_EXPANDED || item.getListType() == LibraryHeaderModel.LIST_TYPE_COLLAPSED) {
            DesignUtils.addRipple(holder.titleContainer);

            // Children are inflated for both inline types even when the container starts hidden,
            // so expanding only has to change visibility. If the header title matches the search,
            // every child is shown; otherwise only matching children are. For example, a search
            // that matches the header's title shows all its children, while one that matches a
            // single child shows just that child.
            for (int i = 0; i < item.getChildElements().size(); i++) {
                LibraryHeaderModel model = item.getChildElements().get(i);
                if (item.isTitleMatch(mSearchString) || model.isMatchForSearchString(mSearchString)) {
                    LinearLayout innerLayout = createInnerLayout(model, holder.innerListContainer);
                    holder.innerListContainer.addView(innerLayout);
                }
            }
        }

        // A list type not handled by any case leaves the row as inflated, with no click listener.
        switch (item.getListType()) {

            // Children live on another screen, so the inline container is hidden and the whole row
            // becomes the tap target.
            case LibraryHeaderModel.LIST_TYPE_EXPAND_IN_NEW_SCREEN:
                holder.innerListContainer.setVisibility(View.GONE);

                DesignUtils.addRipple(holder.itemRoot);
                holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLibraryScreen(item);
                    }
                });

                break;

            // Always-open list: no toggle arrow and children visible. The subtitle is forced
            // visible even if it was hidden above for being blank, and the title switches to the
            // bold primary font.
            case LibraryHeaderModel.LIST_TYPE_EXPANDED:
                holder.innerListContainer.setVisibility(View.VISIBLE);
                holder.arrowIconView.setVisibility(View.GONE);
                holder.subTitleView.setVisibility(View.VISIBLE);
                holder.titleView.setTypeface(fonts.getPrimaryBold());
                break;

            case LibraryHeaderModel.LIST_TYPE_COLLAPSED:
                // Expanded state is read from the container's visibility rather than stored
                // separately, so the toggle always follows what the view currently shows.
                holder.titleContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isExpanded = holder.innerListContainer.getVisibility() == View.VISIBLE;
                        holder.titleContainer.setSelected(!isExpanded);

                        // Collapsing rotates the arrow back to 0 degrees over 200 ms and sets GONE
                        // only when the collapse animation ends, so the content stays in place
                        // while it animates.
                        if (isExpanded) {
                            AnimUtils.rotate(holder.arrowIconView, 0, 200);
                            AnimUtils.collapse(holder.innerListContainer, new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    holder.innerListContainer.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        } else {
                            // The container is made visible before AnimUtils.expand runs, the
                            // reverse of the collapse order, and the arrow turns to 90 degrees.
                            AnimUtils.rotate(holder.arrowIconView, 90, 200);
                            holder.innerListContainer.setVisibility(View.VISIBLE);
                            AnimUtils.expand(holder.innerListContainer, null);
                        }
                    }
                });

                // Collapsible lists start closed every time the row is built.
                holder.innerListContainer.setVisibility(View.GONE);

                break;
        }

        return layout;
    }

    /**
     * Inflates one child row with the container's context without attaching it; the caller adds
     * it. Subtitles are set without the blank check used on outer rows.
     */
    public LinearLayout createInnerLayout(final LibraryHeaderModel model, LinearLayout layoutContainer) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(layoutContainer.getContext()).inflate(LibraryAdapter.INNER_LIB_LAYOUT_ID, layoutContainer, false);
        InnerLayoutViewHolder holder = new InnerLayoutViewHolder(layout);
        Fonts fonts = Fonts.getInstance(layoutContainer.getContext());
        holder.titleView.setText(model.getTitle());
        holder.subTitleView.setText(model.getSubTitle());

        holder.titleView.setTypeface(fonts.getSecondary());
        holder.subTitleView.setTypeface(fonts.getSecondary());

        // A data type other than library or file makes the tap do nothing.
        holder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Data type 0 opens a library listing, 1 opens a file
                switch (model.getDataType()) {
                    case LibraryHeaderModel.DATA_TYPE_LIBRARY:
                        startLibraryScreen(model);
                        break;

                    case LibraryHeaderModel.DATA_TYPE_FILE:
                        startFileScreen(model);
                        break;
                }
            }
        });

        return layout;
    }

    /**
     * Records a library tap event named by the model's title, then launches the listing activity
     * for that model using the parent layout's context.
     */
    public void startLibraryScreen(LibraryHeaderModel model) {

        Analytics.onCategory(Category.LIBRARY).withAction(new Action(model.getTitle())).recordEvent(Event.TAPPED);
        Intent intent = LibraryListViewActivity.getLaunchIntentLibrary(mParentLayout.getContext(), model);
        mParentLayout.getContext().startActivity(intent);
    }

    /**
     * Records the same analytics event as startLibraryScreen, but opens the file screen keyed only
     * by the model's id.
     */
    public void startFileScreen(LibraryHeaderModel model) {

        Analytics.onCategory(Category.LIBRARY).withAction(new Action(model.getTitle())).recordEvent(Event.TAPPED);
        Intent intent = POCActivity.getLaunchIntent(mParentLayout.getContext(), model.getId());
        mParentLayout.getContext().startActivity(intent);
    }

    public void setSearchString(String mSearchString) {
        this.mSearchString = mSearchString;
    }

    /**
     * Rebuilds everything through create; there is no incremental update.
     */
    public void notifyDataSetChanged() {
        create();
    }

    /**
     * Wraps a single model as the whole top-level list, replacing any earlier list rather than
     * appending to it.
     */
    public void setModels(LibraryHeaderModel model) {
        mModels = new ArrayList<>();
        mModels.add(model);
    }

    /**
     * Holds the views of one outer row, looked up by id once, so createOuterLayout and its click
     * listeners share the same references.
     */
    public class OuterLayoutViewHolder {

        private TextView titleView;
        private TextView subTitleView;
        private LinearLayout innerListContainer;
        private ImageView arrowIconView;
        private ImageView thumbnailImageView;
        private View itemRoot;
        private View itemView;
        private View titleContainer;

        public OuterLayoutViewHolder(View itemView) {
            this.itemView = itemView;
            this.titleView = itemView.findViewById(R.id.listitem_library_title);
            this.subTitleView = itemView.findViewById(R.id.listitem_library_sub_title);
            this.innerListContainer = itemView.findViewById(R.id.listitem_library_inner_list_container);
            this.arrowIconView = itemView.findViewById(R.id.listitem_library_arrow_icon);
            this.thumbnailImageView = itemView.findViewById(R.id.listitem_library_thumbnail);
            this.itemRoot = itemView.findViewById(R.id.library_item_root);
            this.titleContainer = itemView.findViewById(R.id.library_title_container);
        }
    }

    /**
     * Inner-row counterpart; it also adds the ripple to the row root at construction, so
     * createInnerLayout does not have to.
     */
    public class InnerLayoutViewHolder {

        private TextView titleView;
        private TextView subTitleView;
        private View itemRoot;

        public InnerLayoutViewHolder(View itemView) {
            this.titleView = itemView.findViewById(R.id.innerlist_title);
            this.subTitleView = itemView.findViewById(R.id.innerlist_sub_title);
            this.itemRoot = itemView.findViewById(R.id.innerlist_root);
            DesignUtils.addRipple(itemRoot);
        }
    }

}
