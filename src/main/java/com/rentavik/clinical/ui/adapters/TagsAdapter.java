/*
 * Binds topics to tag rows; one shared click listener finds each row's Topic through the view tag
 * set at bind time, records an analytics tap with the topic's title and opens the tagged-rounds
 * screen for it.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.view.View;

import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.analytics.Event;
import com.rentavik.clinical.models.Topic;
import com.rentavik.clinical.ui.activity.TaggedRoundsActivity;
import com.rentavik.clinical.ui.viewholder.TagHolder;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapter extends RecyclerAdapter<TagHolder> {
    private static final String TAG = TagsAdapter.class.getSimpleName();
    private List<Topic> mTags;
    /**
     * Reads the Topic from the clicked view's tag, so it relies on onBindViewHolder having set
     * that tag first.
     */
    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Topic topic = (Topic) v.getTag();
            Analytics.onCategory(Category.HASHLIST)
                    .withAction(Action.HASH.setId(topic.title)).recordEvent(Event.TAPPED);
            mContext.startActivity(TaggedRoundsActivity.getLaunchIntent(mContext,topic));
        }
    };

    public TagsAdapter(Context context, List<Topic> tags) {
        super(context, false);
        mTags = tags;
    }

    @Override
    public void onBindViewHolder(TagHolder vh, int position) {
        vh.itemView.setOnClickListener(mClick);
        Topic tag = mTags.get(position);
        vh.itemView.setTag(tag);
        vh.tagText.setText(tag.title);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type, so all rows use one holder type.
        return VHT_TAGS;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return mTags == null ? 0 : mTags.size();
    }

    /**
     * Replaces the list and redraws all rows at once; passing null leaves the adapter empty.
     */
    public void changeData(ArrayList<Topic> tags) {
        mTags = tags;
        notifyDataSetChanged();
    }
}
