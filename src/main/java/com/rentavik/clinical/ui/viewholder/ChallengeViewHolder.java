/*
 * Inflates a challenge card in one of three modes. MODE_MINI uses the mini layout, and every other
 * mode uses the full layout. The constructor tints the play button with the app theme colour, sets
 * fonts, and for the full layout decides whether the timestamp or the today banner with its close
 * button is shown. bindBannerText later sets the banner caption for the bound content.
 */
package com.rentavik.clinical.ui.viewholder;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.utils.Fonts;
import com.rentavik.clinical.utils.UiUtils;

public class ChallengeViewHolder extends ViewHolder {

    /**
     * These mode values are compared with == against the constructor's mode argument, so callers
     * must pass one of them. A value matching none of them takes the full layout and skips both
     * visibility branches.
     */
    public static int MODE_BIG = 0;
    public static int MODE_TODAYS_CHALLENGE = 1;
    public static int MODE_MINI = 3;

    public final int mode;
    public final ImageView challangeImage;
    public final ImageButton playCase;
    public final TextView challengeTimeStamp;
    public final TextView challengesTitle;
    public final View primary_action;

    public final View today_challenge_banner;
    public final ImageView today_challenge_close;

    public ChallengeViewHolder(LayoutInflater inflater, ViewGroup root, int mode) {
        // The layout is chosen before any view lookup, so every later lookup depends on which of
        // the two layouts was inflated.
        super(inflater.inflate(mode == MODE_MINI ? R.layout.listitem_challenge_mini : R.layout.listitem_challenge, root, false));
        this.mode = mode;

        Resources res = itemView.getResources();
        int theme_color = res.getColor(R.color.apptheme);

        primary_action = itemView.findViewById(R.id.primary_click_action);

        challangeImage = itemView.findViewById(R.id.challenges_main_image);
        challengeTimeStamp = itemView.findViewById(R.id.challenges_time_stamp);
        UiUtils.applyFlags(challengeTimeStamp);

        challengesTitle = itemView.findViewById(R.id.challenges_title);
        UiUtils.applyFlags(challengesTitle);

        playCase = itemView.findViewById(R.id.play_case_button);
        playCase.setColorFilter(theme_color, PorterDuff.Mode.SRC_IN);

        today_challenge_banner = itemView.findViewById(R.id.today_challenge_banner);
        today_challenge_close = itemView.findViewById(R.id.today_challenge_close);
        // Today's mode hides the timestamp and shows the banner and its tinted close button. Big
        // mode does the reverse. In MODE_MINI neither branch runs, so the banner views may be
        // absent there, and the null checks below cover that case.
        if(mode == MODE_TODAYS_CHALLENGE){
            challengeTimeStamp.setVisibility(View.GONE);
            today_challenge_banner.setVisibility(View.VISIBLE);
            today_challenge_close.setVisibility(View.VISIBLE);
            today_challenge_close.setColorFilter(theme_color, PorterDuff.Mode.SRC_IN);
        }else if(mode == MODE_BIG){
            challengeTimeStamp.setVisibility(View.VISIBLE);
            today_challenge_banner.setVisibility(View.GONE);
            today_challenge_close.setVisibility(View.GONE);
        }

        Fonts fonts = Fonts.getInstance(inflater.getContext());
        challengesTitle.setTypeface(fonts.getPrimaryBold());
        challengeTimeStamp.setTypeface(fonts.getPrimaryBold());

        // Only sets the banner font when the inflated layout has a banner.
        if(today_challenge_banner != null){
            TextView bannerText = today_challenge_banner.findViewById(R.id.banner_text);
            bannerText.setTypeface(fonts.getSecondaryRegular());
        }
    }

    /**
     * Does nothing when the layout has no banner. The banner text is looked up again on each call
     * rather than cached.
     */
    public void bindBannerText(int contentType){
        if(today_challenge_banner != null){
            TextView bannerText = today_challenge_banner.findViewById(R.id.banner_text);
            // A contentType of 2 gives "Today's Read"; any other value, such as 1, gives "Today's
            // Challenge". Both captions are fixed English text, not string resources.
            if(contentType == 2) {
                bannerText.setText("Today's Read");
            }else{
                bannerText.setText("Today's Challenge");
            }
        }
    }
}
