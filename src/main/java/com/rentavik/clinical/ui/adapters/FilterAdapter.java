/*
 * Lists topics as single-choice rows with a check box, followed by one footer row that shows a
 * spinner while topics are loading and a note otherwise. Selected topic ids live in a list that
 * setTopics may replace with the caller's own list, and getSelectedTopics returns that same list,
 * so caller and adapter share it. Rows are recycled by checking the type of holder in the view's
 * tag, and binding then reads that tag to choose between the topic and footer paths.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.Topic;
import com.rentavik.clinical.ui.viewholder.FilterViewHolder;
import com.rentavik.clinical.ui.viewholder.FooterViewHolder;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Topic> mTopics;
    private boolean mLoading=false;
    private ArrayList<String> mSelectedTopics = new ArrayList<>();
    /**
     * Always true, so picking a topic replaces any earlier choice.
     */
    private final boolean ONLYONE = true;

    public FilterAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The extra row is the footer, so the count is at least 1 even with no topics.
        return (mTopics == null ? 0 : mTopics.size()) + 1;//for footer
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterViewHolder vh;
        // The last position is always the footer. A recycled view is reused only if its tag
        // already holds a footer holder.
        if (position == getCount() - 1) {
            if (convertView == null || !(convertView.getTag() instanceof FooterViewHolder)) {
                FooterViewHolder fvh = new FooterViewHolder(LayoutInflater.from(mContext), parent);
                fvh.text.setText("More specialities coming soon"); //TODO Move to strings
                convertView = fvh.itemView;
            }
        } else if(convertView == null || !(convertView.getTag() instanceof FilterViewHolder)) {
            vh = new FilterViewHolder(LayoutInflater.from(mContext), parent);
            vh.primaryAction.setOnClickListener(mClick);
            convertView = vh.itemView;
        }

        // Binding goes by the holder in the view's tag: a FilterViewHolder binds the topic at this
        // position, and anything else is treated as the footer.
        if(convertView.getTag() instanceof FilterViewHolder) {
            vh = (FilterViewHolder) convertView.getTag();
            Topic topic = mTopics.get(position);
            vh.primaryAction.setTag(R.id.tag_youtube_loader, topic);
            vh.title.setText(topic.title);
            if (TextUtils.isEmpty(topic.description)) {
                vh.container_desc.setVisibility(View.GONE);
            } else {
                vh.container_desc.setVisibility(View.VISIBLE);
                vh.desc.setText(topic.description);
            }

            // The check state is rebuilt from the selected ids on every bind, so recycled rows
            // never carry a stale tick.
            vh.checkBox.setChecked(mSelectedTopics.contains(topic.id));
        } else {
            FooterViewHolder fvh=(FooterViewHolder)convertView.getTag();
            // The spinner shows while topics are null or empty or while setLoading(true) is in
            // effect. For example, an empty list with mLoading false still shows the spinner.
            boolean isLoading = (mTopics == null || mTopics.size() == 0 || mLoading);
            if (isLoading) {
                fvh.progressbar.setVisibility(View.VISIBLE);
                fvh.text.setVisibility(View.GONE);
            } else {
                fvh.progressbar.setVisibility(View.GONE);
                fvh.text.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public ArrayList<String> getSelectedTopics() {
        return mSelectedTopics;
    }

    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finds the check box among the tapped view's siblings through its parent.
            CheckBox checkBox = ((View) v.getParent()).findViewById(R.id.checkbox);
            // Tapping a row that is already checked does nothing, so the choice can be moved but
            // never cleared by tapping.
            if (!checkBox.isChecked()) {
                final Topic selectedTopic = (Topic) v.getTag(R.id.tag_youtube_loader);
                checkBox.setChecked(!checkBox.isChecked());
                if (ONLYONE) {
                    // Clearing before adding keeps at most one id selected, and the refresh
                    // unticks the previously chosen row.
                    mSelectedTopics.clear();
                    if (checkBox.isChecked()) {
                        mSelectedTopics.add(selectedTopic.id);
                    } else {
                        mSelectedTopics.remove(selectedTopic.id);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    };

    public void setTopics(ArrayList<Topic> topics,ArrayList<String> selectedTopics) {
        mTopics = topics;
        // A null selection empties the current list in place. A non-null one is adopted by
        // reference.
        if(selectedTopics==null) {
            mSelectedTopics.clear();
        } else {
            mSelectedTopics=selectedTopics;
        }
        notifyDataSetChanged();
    }

}
