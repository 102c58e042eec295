/*
 * Turns one combined integer view type into a matching view holder for the merged recycler
 * adapter. The value minus its last digit picks the holder class from TYPE, and the last digit is
 * a CONFIG value that some holders use to pick a variant. For example, 5044 splits into VHT_ROUNDS
 * (5040) and FEATURED (4), which builds a featured RoundsHolder. Callers encode a type by adding a
 * CONFIG value to a TYPE constant. All holders share the single inflater created from the context
 * given to the constructor.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.rentavik.clinical.ui.viewholder.ChallengeViewHolder;
import com.rentavik.clinical.ui.viewholder.CommentViewHolder;
import com.rentavik.clinical.ui.viewholder.EditorHeaderHolder;
import com.rentavik.clinical.ui.viewholder.EditorTileHolder;
import com.rentavik.clinical.ui.viewholder.FooterViewHolder;
import com.rentavik.clinical.ui.viewholder.HighlightHolder;
import com.rentavik.clinical.ui.viewholder.NotifcationViewHolder;
import com.rentavik.clinical.ui.viewholder.ProfileHeaderHolder;
import com.rentavik.clinical.ui.viewholder.RoundDetailHolder;
import com.rentavik.clinical.ui.viewholder.RoundsHolder;
import com.rentavik.clinical.ui.viewholder.RoundsMiniHolder;
import com.rentavik.clinical.ui.viewholder.ScoreViewHolder;
import com.rentavik.clinical.ui.viewholder.SpaceViewHolder;
import com.rentavik.clinical.ui.viewholder.TagHolder;
import com.rentavik.clinical.ui.viewholder.ViewHolder;

public class ViewHolderFactory  implements MergeRecycleAdapter.IViewHolderFactory {

    /**
     * Every constant is a multiple of 10, so its last digit is free for a CONFIG value and integer
     * division by 10 leaves it unchanged.
     */
    public interface TYPE {
        int VHT_CASE = 5010;
        int VHT_SPACE  = 5020;
        int VHT_FOOTER_PROGRESS = 5030;
        int VHT_ROUNDS = 5040;
        int VHT_COMMENT = 5050;
        int VHT_ROUNDS_DETAIL = 5060;
        int VHT_PROFILE_HEADER = 5070;
        int VHT_SCORE = 5080;
        int VHT_EDITOR_HEADER = 5090;
        int VHT_EDITOR_TILE = 5100;
        int VHT_NOTIFICATION = 5110;
        int VHT_TAGS = 5120;
        int VHT_ROUNDS_MINI = 5130;
        int VHT_HIGHLIGHT = 5140;

    }

    /**
     * Only one digit is kept when decoding, so valid values run from 0 to 9. The holders built in
     * getViewHolder only compare against CUSTOM and FEATURED, and ChallengeViewHolder receives the
     * raw value.
     */
    public interface CONFIG {
        int NONE = 0;
        int HEADER = 1;
        int CUSTOM = 2;
        int MINI = 3;
        int FEATURED = 4;
    }

    private final LayoutInflater inflater;

    public ViewHolderFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder getViewHolder(ViewGroup parent, int viewTypeconfig) {

        // the tens and above encode the view type, the last digit the config
        int viewType = viewTypeconfig / 10;
        // Integer division then multiplication drops the last digit. For example, 5052 becomes
        // 5050, while the config from the next line is 2, which is CUSTOM for a comment holder.
        viewType = viewType * 10;
        int config = viewTypeconfig % 10;

        ViewHolder vh;
        switch (viewType) {
            case TYPE.VHT_CASE:
                vh = new ChallengeViewHolder(inflater, parent, config);
                break;
            case TYPE.VHT_SPACE:
                vh = new SpaceViewHolder(inflater, parent);
                break;

            case TYPE.VHT_FOOTER_PROGRESS:
                vh = new FooterViewHolder(inflater, parent);
                break;

            case TYPE.VHT_ROUNDS:
                // Any config other than FEATURED, including NONE or MINI, gives the plain rounds
                // layout.
                vh = new RoundsHolder(inflater, parent, config == CONFIG.FEATURED);
                break;

            case TYPE.VHT_COMMENT:
                vh = new CommentViewHolder(inflater, parent, config == CONFIG.CUSTOM);
                break;

            case TYPE.VHT_ROUNDS_DETAIL:
                vh = new RoundDetailHolder(inflater, parent, config == CONFIG.FEATURED);
                break;

            case TYPE.VHT_PROFILE_HEADER:
                vh = new ProfileHeaderHolder(inflater, parent);
                break;

            case TYPE.VHT_SCORE:
                vh = new ScoreViewHolder(inflater, parent);
                break;
            case TYPE.VHT_EDITOR_HEADER:
                vh = new EditorHeaderHolder(inflater, parent);
                break;

            case TYPE.VHT_EDITOR_TILE:
                vh = new EditorTileHolder(inflater, parent);
                break;

            case TYPE.VHT_NOTIFICATION:
                vh = new NotifcationViewHolder(inflater, parent);
                break;
            case TYPE.VHT_TAGS:
                vh = new TagHolder(inflater, parent);
                break;
            case TYPE.VHT_ROUNDS_MINI:
                vh = new RoundsMiniHolder(inflater, parent);
                break;
            case TYPE.VHT_HIGHLIGHT:
                vh = new HighlightHolder(inflater, parent);
                break;
            default:
                // The message shows the type after the last digit was dropped, so 5153 is reported
                // as 5150.
                throw new IllegalStateException("undefined state " + viewType);
        }

        return vh;
    }



}
