/*
 * Binds rows of a rounds cursor into full or mini card holders and wires their taps for thanking,
 * saving, opening details and profiles, answering options, playing video and sharing.
 * onCursorChanged resolves column indexes once per cursor. getItemViewType picks a layout per row,
 * newView attaches the shared listeners once per holder, and bindView fills a holder from the row
 * the cursor is on and records that row in tagPosition. Click handlers climb the view tree to the
 * tagged holder, then move the shared cursor back to its tagPosition before reading columns. Save
 * toggles live in a per-adapter cache that overrides the database value until the cursor changes.
 */
package com.rentavik.clinical.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.analytics.Event;
import com.rentavik.clinical.assist.RoundsTagHandler;
import com.rentavik.clinical.database.DbHelper;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.interfaces.IActionViewGetter;
import com.rentavik.clinical.models.ImageData;
import com.rentavik.clinical.models.Option;
import com.rentavik.clinical.models.OptionDump;
import com.rentavik.clinical.models.User;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.EventResponse;
import com.rentavik.clinical.ui.activity.PublicProfileActivity;
import com.rentavik.clinical.ui.activity.TalkDetailActivity;
import com.rentavik.clinical.ui.assist.ImageLoaderHelper;
import com.rentavik.clinical.ui.viewholder.ActionViewHolder;
import com.rentavik.clinical.ui.viewholder.RoundsHolder;
import com.rentavik.clinical.ui.viewholder.RoundsMiniHolder;
import com.rentavik.clinical.ui.viewholder.RoundsOptionHolder;
import com.rentavik.clinical.ui.viewholder.ViewHolder;
import com.rentavik.clinical.utils.AnimUtils;
import com.rentavik.clinical.utils.BranchIoUtils;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;
import com.rentavik.clinical.utils.L;
import com.rentavik.clinical.utils.Sounds;
import com.rentavik.clinical.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.branch.referral.BranchShortLinkBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoundsListAdapter<VH extends ViewHolder> extends CustomCursorAdapter<VH> {
    private final String TAG = RoundsListAdapter.class.getSimpleName();
    /**
     * Prints only the abbreviated month name; bindView puts the day of month before it and the
     * year after it, separated by spaces.
     */
    private final DateTimeFormatter DATEFORMAT = DateTimeFormat.forPattern("MMM");
    private final String DEFAULT_RIPPLE_COLOR_CODE = "#585858";

    /**
     * Every column index starts at -1 and is filled in by onCursorChanged, so rows must not be
     * bound or clicked before a cursor with all the expected columns has been set.
     */
    protected int INDEX_TALK_ID = -1;
    protected int INDEX_TALK_IS_THANKED = -1;
    protected int INDEX_TALK_IS_SAVED = -1;
    protected int INDEX_TALK_TITLE = -1;
    protected int INDEX_TALK_THANK_COUNT = -1;
    protected int INDEX_TALK_THUMBNAILS = -1;
    protected int INDEX_TALK_THUMBNAIL = -1;
    protected int INDEX_TALK_BODY = -1;
    protected int INDEX_TALK_TWIDTH = -1;
    protected int INDEX_TALK_THEIGHT = -1;
    protected int INDEX_TALK_USER_PROFILE_PIC = -1;
    protected int INDEX_TALK_USER_DISPLAY_NAME = -1;
    protected int INDEX_TALK_USER_SPECIALITY = -1;
    protected int INDEX_TALK_USER_PROFESSION = -1;
    protected int INDEX_TALK_PUBLISHED_ON = -1;
    protected int INDEX_TALK_USER_ID = -1;
    protected int INDEX_TALK_ANSWER = -1;
    protected int INDEX_TALK_OPTION = -1;
    protected int INDEX_TALK_IS_SOLVED = -1;
    protected int INDEX_TALK_TYPE = -1;
    protected int INDEX_TALK_COMMENT_COUNT;
    protected int INDEX_EXTERNAL_LINK = -1;
    protected int INDEX_BADGE = -1;
    protected int INDEX_IS_VERIFIED_COMMENT = -1;
    protected int INDEX_SOURCE = -1;
    protected int INDEX_TOPICS = -1;

    /**
     * Width in pixels given to the image gallery of a full card, fixed in the constructor from the
     * window width.
     */
    protected final int GALLERYWIDTH;

    /**
     * Prefix of the option keys in the options JSON, giving "option_1" to "option_4"; the answer
     * column holds one of these same keys.
     */
    private static final String OPTION__ = "option_";
    private final int ROUND_TYPE;

    /**
     * Released and cleared in destroy, together with mThankMediaPlayer.
     */
    private MediaPlayer mCorrectOptionMediaPlayer;

    private MediaPlayer mThankMediaPlayer;

    protected ImageLoader mImageLoader;
    protected DisplayImageOptions mTalksDisplayImageOptions;

    protected Html.TagHandler mTagHandler;

    protected final int WINDOW_WIDTH;

    /**
     * Maps talk id to the save state the user last chose on this adapter; isSaved lets it override
     * the database column, onCursorChanged empties it, and any entry makes hasUnCommitedChages
     * return true.
     */
    private HashMap<String, Boolean> mSaveCache = new HashMap<>();

    /**
     * When true, getItemViewType returns the mini type for every row, whatever its topics or
     * source.
     */
    private boolean mMiniMode;

    /**
     * The context must be an Activity, because it is cast to read display metrics here and to
     * start the detail screen for a result; r_type is kept for the save requests.
     */
    public RoundsListAdapter(Context context, Cursor c, int r_type) {
        super(context, c);

        ROUND_TYPE = r_type;
        mImageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so this configures the shared instance with the
        // library defaults.
        mImageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Thumbnails are cached on disk and in memory, decoded as RGB_565 (2 bytes per pixel
        // instead of 4 for ARGB_8888) and faded in over 250 ms.
        mTalksDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(250))
                .build();

        mTagHandler = RoundsTagHandler.getInstance();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Full width of the default display in pixels, read once; the gallery width below is
        // derived from it.
        WINDOW_WIDTH = displaymetrics.widthPixels;
        // Subtracts card margin and elevation on both sides; for example a 1080 px window with a
        // 24 px margin and 6 px elevation gives 1080 - (24 + 6) * 2 = 1020 px.
        GALLERYWIDTH = WINDOW_WIDTH -
                (context.getResources().getDimensionPixelSize(R.dimen.adjusted_card_margin_padding)
                + context.getResources().getDimensionPixelSize(R.dimen.card_elevation)
                ) * 2;
    }

    /**
     * Releases both media players and sets them to null, so a second call does nothing.
     */
    @Override
    public void destroy() {
        if (mThankMediaPlayer != null) {
            mThankMediaPlayer.release();
            mThankMediaPlayer = null;
        }
        if (mCorrectOptionMediaPlayer != null) {
            mCorrectOptionMediaPlayer.release();
            mCorrectOptionMediaPlayer = null;
        }
    }

    /**
     * A new cursor brings fresh saved states from the database, so cached toggles are dropped
     * first; a null or closed cursor then leaves the old indexes untouched.
     */
    @Override
    protected void onCursorChanged(Cursor cursor) {
        if (null != mSaveCache) {
            mSaveCache.clear();
        }

        if (cursor != null && !cursor.isClosed()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if any of these columns is
            // missing, so the query behind the cursor must select all of them.
            INDEX_TALK_ID = cursor.getColumnIndexOrThrow("rounds_id");
            INDEX_TALK_IS_THANKED = cursor.getColumnIndexOrThrow("is_thanked");
            INDEX_TALK_IS_SAVED = cursor.getColumnIndexOrThrow("is_fav");
            INDEX_TALK_TITLE = cursor.getColumnIndexOrThrow("title");
            INDEX_TALK_THUMBNAIL = cursor.getColumnIndexOrThrow("thumbnail_url");
            INDEX_TALK_THUMBNAILS = cursor.getColumnIndexOrThrow("thumbnails");
            INDEX_TALK_BODY = cursor.getColumnIndexOrThrow("body");
            INDEX_TALK_TWIDTH = cursor.getColumnIndexOrThrow("img_width");
            INDEX_TALK_THEIGHT = cursor.getColumnIndexOrThrow("img_height");
            INDEX_TALK_USER_ID = cursor.getColumnIndexOrThrow("user_id");
            INDEX_TALK_USER_PROFILE_PIC = cursor.getColumnIndexOrThrow("profile_pic");
            INDEX_TALK_USER_DISPLAY_NAME = cursor.getColumnIndexOrThrow("user_name");
            INDEX_TALK_USER_SPECIALITY = cursor.getColumnIndexOrThrow("user_speciality");
            INDEX_TALK_PUBLISHED_ON = cursor.getColumnIndexOrThrow("published");
            INDEX_TALK_ANSWER = cursor.getColumnIndexOrThrow("answer");
            INDEX_TALK_TYPE = cursor.getColumnIndexOrThrow("case_type");
            INDEX_TALK_OPTION = cursor.getColumnIndexOrThrow("options");
            INDEX_TALK_IS_SOLVED = cursor.getColumnIndexOrThrow("is_solved");
            INDEX_TALK_THANK_COUNT = cursor.getColumnIndexOrThrow("user_thank_count");
            INDEX_TALK_COMMENT_COUNT = cursor.getColumnIndexOrThrow("user_comment_count");
            INDEX_EXTERNAL_LINK = cursor.getColumnIndexOrThrow("external_content");
            INDEX_TALK_USER_PROFESSION = cursor.getColumnIndexOrThrow("user_profession");
            INDEX_BADGE = cursor.getColumnIndexOrThrow("user_badge");
            INDEX_IS_VERIFIED_COMMENT = cursor.getColumnIndexOrThrow("is_verified_comment");
            INDEX_SOURCE = cursor.getColumnIndexOrThrow("source");
            INDEX_TOPICS = cursor.getColumnIndexOrThrow("topics");
        }
    }

    /**
     * Outside mini mode a row matching isNewsCard gets the mini type; other rows get the full
     * type, with the FEATURED flag added when isFeatured holds, so a featured row yields FEATURED
     * + VHT_ROUNDS. In mini mode the cursor is not read at all.
     */
    @Override
    public int getItemViewType(int position) {
        int base_type = 0;
        if (!mMiniMode) {

            Cursor c = getCursor(position);
            boolean news = isNewsCard(c);
            if (!news) {
                if (isFeatured(c)) {
                    base_type = ViewHolderFactory.CONFIG.FEATURED;
                }
                base_type += VHT_ROUNDS;
            } else {
                base_type += VHT_ROUNDS_MINI;
            }

            return base_type;
        } else {
            return VHT_ROUNDS_MINI;
        }

    }

    /**
     * A row is featured when its source column is non-empty; bindView then shows the source in
     * place of the author details.
     */
    protected boolean isFeatured(Cursor c) {
        return !TextUtils.isEmpty(c.getString(INDEX_SOURCE));
    }

    /**
     * A plain substring test on the topics text for the quoted token "102"; the quotes keep a
     * longer quoted number such as "1020" from matching, and a null topics value gives false.
     */
    protected boolean isNewsCard(Cursor c) {
        String topics = c.getString(INDEX_TOPICS);
        return topics != null && topics.contains("\"102\"");
    }

    /**
     * Only listeners that do not depend on row data are attached here; the thank listener is set
     * or cleared in bindView because it depends on each row's thanked state.
     */
    @Override
    public void newView(VH holder) {
        if (holder instanceof RoundsHolder) {
            RoundsHolder vh = (RoundsHolder) holder;

            vh.actionViewHolder.action_save.setOnClickListener(mSaveClick);
            vh.actionViewHolder.action_comment.setOnClickListener(mTalkDetailClickListener);
            vh.primary_click_action.setOnClickListener(mTalkDetailClickListener);

            // Every option slot shares mOptionClick, which reads the 1-based option number from an
            // Integer tag on the parent of the tapped view.
            for (RoundsOptionHolder optionHolder :
                    vh.options) {
                optionHolder.rippleLayout.setOnClickListener(mOptionClick);
            }

            vh.userName.setOnClickListener(mPublicProfileClick);
            // On featured cards the speciality and profile picture get no profile listener, while
            // the name still opens the author's profile.
            if (!vh.isFeatured) {
                vh.userSpeciality.setOnClickListener(mPublicProfileClick);
                vh.profilePic.setOnClickListener(mPublicProfileClick);
            }

            // Tapping an image in the gallery opens the talk detail, the same as tapping the card
            // body.
            vh.galleryAdapter.setClickListener(mTalkDetailClickListener);


        } else if (holder instanceof RoundsMiniHolder) {
            RoundsMiniHolder vh = (RoundsMiniHolder) holder;

            vh.actionViewHolder.action_save.setOnClickListener(mSaveClick);
            vh.actionViewHolder.action_comment.setOnClickListener(mTalkDetailClickListener);
            vh.primary_click_action.setOnClickListener(mTalkDetailClickListener);
        }
    }

    @Override
    public void bindView(VH holder, Cursor cursor) {

        // Click handlers later call moveToPosition with this value, so it must be the row being
        // bound.
        holder.tagPosition = cursor.getPosition();

        // The thumbnails blob holds a serialized list of ImageData; a null blob, a blob of 0 or 1
        // bytes, or any failure while deserializing leaves images null, which hides the image area
        // below.
        byte[] talkImageThumbnil = cursor.getBlob(INDEX_TALK_THUMBNAILS);
        ArrayList<ImageData> images = null;
        if (talkImageThumbnil != null) {
            try {
                if (talkImageThumbnil.length > 1)
                    images = (ArrayList<ImageData>) DailyroundUtils.deserialize(talkImageThumbnil);
            } catch (Exception ignore) {

            }
        }

        if (holder instanceof RoundsHolder) {
            final RoundsHolder vh = (RoundsHolder) holder;
            String talkTitle = cursor.getString(INDEX_TALK_TITLE);
            // Titles are trimmed before display.
            vh.talkTitle.setText(talkTitle.trim());

            // Featured cards show the source in the name slot and skip the profile picture,
            // speciality, badge and date.
            if (vh.isFeatured) {
                vh.userName.setText(cursor.getString(INDEX_SOURCE));
            } else {
                String name = cursor.getString(INDEX_TALK_USER_DISPLAY_NAME);
                String picUrl = cursor.getString(INDEX_TALK_USER_PROFILE_PIC);
                // The view's tag holds the URL it last loaded; when the new URL is non-blank and
                // equals it after trimming, a recycled holder bound again to the same author keeps
                // its picture rather than loading it again.
                String oldPicUrl = (String) vh.profilePic.getTag();

                boolean isSameUrl = false;
                if (picUrl != null && oldPicUrl != null && picUrl.trim().length() > 0
                        && picUrl.trim().equals(oldPicUrl.trim())) {
                    isSameUrl = true;
                }

                if (!isSameUrl) {
                    ImageLoaderHelper.loadProfileImage(name, picUrl, vh.profilePic);
                    vh.profilePic.setTag(picUrl);
                } else {
                    L.d("Profile picture is retained for name:" + name + " & url:" + oldPicUrl);
                }
                vh.userName.setText(name);
                // The speciality line is built by User.getDisplaySpeciality from the speciality
                // and profession columns of the current row.
                vh.userSpeciality.setText(User.getDisplaySpeciality(mCursor,
                        INDEX_TALK_USER_SPECIALITY, INDEX_TALK_USER_PROFESSION));

                vh.showBadge(mCursor.getString(INDEX_BADGE));

                // The published column holds an epoch value, converted to a DateTime before
                // formatting.
                DateTime dataDateTime = DailyroundUtils.convertEpochToDate(cursor.getLong(INDEX_TALK_PUBLISHED_ON));
                String month = DATEFORMAT.print(dataDateTime);
                vh.publishedDate.setText(
                        dataDateTime.getDayOfMonth() + " " + month + " " + dataDateTime.getYear()
                );
            }

            // A thanked card gets no thank listener, so taps on it do nothing; mThankClick also
            // removes the listener after a successful tap until the row is bound again.
            int thankedCnt = cursor.getInt(INDEX_TALK_THANK_COUNT);
            boolean isThanked = cursor.getInt(INDEX_TALK_IS_THANKED) == 1;
            ActionViewHolder avh = vh.actionViewHolder;
            avh.bindThankedUI(isThanked, thankedCnt);
            avh.action_thank.setOnClickListener(isThanked ? null : mThankClick);
            avh.commentTextView.setText(cursor.getInt(INDEX_TALK_COMMENT_COUNT) + " DISCUSS");
            // isSaved lets a toggle made on this adapter win over the possibly stale database
            // value.
            avh.bindSaveUI(isSaved(cursor));
            avh.bindCommentUI(cursor.getInt(INDEX_IS_VERIFIED_COMMENT) == 1);

            // The body may show 4 lines under an image gallery and 12 lines when there is none.
            int maxLine = 4;
            if (images != null && images.size() > 0) {
                vh.container_image.setVisibility(View.VISIBLE);

                // The gallery height follows the aspect ratio of the widest image; with several
                // images a double padding is taken off the width first.
                ImageData biggestImage = getBiggestImage(images);
                int h = 400;

                try {
                    int padding = 0;
                    if (images.size() > 1) {
                        padding = mContext.getResources().getDimensionPixelSize(R.dimen.padding_default_double);
                    }

                    // Integer arithmetic floors the result: for a single 800 x 600 image and a
                    // 1020 px gallery, h = 1020 * 600 / 800 = 765. A zero width throws
                    // ArithmeticException, which is caught and leaves the 400 px default.
                    h = (GALLERYWIDTH - padding) * biggestImage.height / biggestImage.width;
                } catch (Exception ignored) {

                }

                // Height and width are written into the existing layout params, and requestLayout
                // makes the new size take effect.
                vh.gallery.getLayoutParams().height = h;
                vh.gallery.getLayoutParams().width = GALLERYWIDTH;
                vh.gallery.requestLayout();

                // The gallery adapter gets the same height and width so its pages match the
                // resized gallery.
                vh.galleryAdapter.changeData(images, h, GALLERYWIDTH);
            } else {
                vh.container_image.setVisibility(View.GONE);
                maxLine = 12;
            }

            try {
                // The body column is a JSON array of paragraph objects; their html fields are
                // joined in order and entries without html are skipped, so
                // [{"html":"<p>a</p>"},{"text":"x"}] renders only "<p>a</p>".
                JSONArray talkJsonArray = new JSONArray(cursor.getString(INDEX_TALK_BODY));

                if (talkJsonArray.length() > 0) {
                    // A talk can have several paragraphs; join their html
                    String htmlBody = "";
                    for (int count = 0; count < talkJsonArray.length(); count++) {
                        JSONObject jsonObject = talkJsonArray.getJSONObject(count);
                        if (!jsonObject.isNull("html")) {
                            htmlBody += jsonObject.getString("html");
                        }
                    }
                    // mTagHandler handles tags that Html.fromHtml does not know, and trailing
                    // whitespace left by block tags is trimmed before the line limit applies.
                    vh.talkDetailBody.setText(StringUtils.trimTrailingWhitespace(
                            Html.fromHtml(htmlBody, null, mTagHandler)));
                    vh.talkDetailBody.setVisibility(View.VISIBLE);
                    vh.talkDetailBody.setMaxLines(maxLine);
                } else {
                    // An empty array, like a body that fails to parse, hides the body view.
                    vh.talkDetailBody.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                vh.talkDetailBody.setVisibility(View.GONE);
            }

            // Binds the options without animation; -1 means no new answer is being added to the
            // counts.
            bindOptions(cursor, vh, false, -1, null);
        } else if (holder instanceof RoundsMiniHolder) {
            RoundsMiniHolder vh = (RoundsMiniHolder) holder;
            vh.talkTitle.setText(cursor.getString(INDEX_TALK_TITLE).trim());

            int thankedCnt = cursor.getInt(INDEX_TALK_THANK_COUNT);
            boolean isThanked = cursor.getInt(INDEX_TALK_IS_THANKED) == 1;
            ActionViewHolder avh = vh.actionViewHolder;
            avh.bindThankedUI(isThanked, thankedCnt);
            avh.action_thank.setOnClickListener(isThanked ? null : mThankClick);
            avh.commentTextView.setText(cursor.getInt(INDEX_TALK_COMMENT_COUNT) + " DISCUSS");
            avh.bindSaveUI(isSaved(cursor));
            avh.bindCommentUI(cursor.getInt(INDEX_IS_VERIFIED_COMMENT) == 1);

            // Rows whose case type is 2 show a black box with no bitmap, even when they also carry
            // images.
            boolean isYouTube = isYouTube(cursor);
            if (images != null && images.size() > 0 || isYouTube) {
                vh.talkImageView.setVisibility(View.VISIBLE);
                if (isYouTube) {
                    vh.talkImageView.setBackgroundColor(Color.BLACK);
                    vh.talkImageView.setImageBitmap(null);
                } else {
                    // Only the first image is shown; the load is skipped when the view's tag
                    // already holds the same URL after trimming.
                    String url = images.get(0).imageUrl;
                    String oldUrl = (String) vh.talkImageView.getTag();
                    if (oldUrl == null || oldUrl.trim().length() == 0
                            || !oldUrl.trim().equals(url.trim())) {
                        // The placeholder and the cleared bitmap are set before the asynchronous
                        // load, so a recycled view does not keep showing the previous row's image
                        // while the new one arrives.
                        vh.talkImageView.setBackgroundResource(R.drawable.image_place_holder);
                        vh.talkImageView.setImageBitmap(null);
                        mImageLoader.displayImage(images.get(0).imageUrl, vh.talkImageView,
                                mTalksDisplayImageOptions);
                        vh.talkImageView.setTag(url);
                    }

                }
            } else {
                vh.talkImageView.setVisibility(View.GONE);
            }

            try {
                JSONArray talkJsonArray = new JSONArray(cursor.getString(INDEX_TALK_BODY));

                if (talkJsonArray.length() > 0) {
                    // A talk can have several paragraphs; join their html
                    String htmlBody = "";
                    for (int count = 0; count < talkJsonArray.length(); count++) {
                        JSONObject jsonObject = talkJsonArray.getJSONObject(count);
                        if (!jsonObject.isNull("html")) {
                            htmlBody += jsonObject.getString("html");
                        }
                    }
                    // Mini cards apply no line limit to the body.
                    vh.talkDetailBody.setText(StringUtils.trimTrailingWhitespace(Html.fromHtml(htmlBody, null, mTagHandler)));
                    vh.talkDetailBody.setVisibility(View.VISIBLE);
                } else {
                    vh.talkDetailBody.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                vh.talkDetailBody.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles a tap on one of a full card's four options: records the answer once per talk,
     * animates poll results, and for questions with an answer shows a correct or wrong mark.
     */
    private final View.OnClickListener mOptionClick = new View.OnClickListener() {
        // Talk ids answered through this listener; it lives as long as the adapter, so a second
        // tap before the database reports the talk as solved neither animates nor logs again.
        ArrayList<String> logged = new ArrayList<>();

        @Override
        public void onClick(View v) {
            // Only full cards have option slots, so the holder is cast straight to RoundsHolder.
            final RoundsHolder vh = (RoundsHolder) getHolder(v);
            final Cursor cursor = getCursor((VH) vh);
            boolean isCaseSolved;
            boolean hasCorrectAnswer;

            if (cursor != null) {

                final String talk_id = cursor.getString(INDEX_TALK_ID);
                final String talk_name = cursor.getString(INDEX_TALK_TITLE);
                // is_solved above zero means this talk was already answered before this tap.
                isCaseSolved = cursor.getInt(INDEX_TALK_IS_SOLVED) > 0;
                String optionsDump = cursor.getString(INDEX_TALK_OPTION);
                // The parsed options are updated with the chosen option and a total raised by one;
                // the updated copy is only sent with the answer when the talk has no answer to
                // check against.
                final OptionDump optionDump = OptionDump.fromJSON(optionsDump);
                GoogleAnalyticRounds.logEvent(mContext, "Talk", talk_name, "Answered");

                String mcqAnswerIs = cursor.getString(INDEX_TALK_ANSWER);
                // A non-empty answer column makes this a question with one correct option; an
                // empty one makes it a poll.
                hasCorrectAnswer = !TextUtils.isEmpty(mcqAnswerIs);

                // Option numbers run from 1 to 4 and index the holder's slots at option_id - 1.
                final int option_id = (Integer) ((MaterialRippleLayout) v.getParent()).getTag();
                optionDump.setSolved(option_id);
                optionDump.setTotalSolved(optionDump.getTotalSolved() + 1);
                final String option_id_string = OPTION__ + option_id;
                final ImageView optionImage = vh.options[option_id - 1].image;
                final MaterialRippleLayout optionLayout =
                        vh.options[option_id - 1].rippleLayout;
                // Notifying the rounds URI once the animation ends lets cursor-backed lists query
                // again and pick up the solved state written by logAnswer.
                final AnimUtils.AnimationEndListener endListener =
                        new AnimUtils.AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mContext.getContentResolver()
                                        .notifyChange(Tables.Rounds.CONTENT_URI, null);
                            }
                        };
                // Only the first answer to an unsolved talk is animated and logged; later taps on
                // a question that has an answer still show the correct or wrong mark below.
                if (!isCaseSolved && !logged.contains(talk_id)) {
                    logged.add(talk_id);
                    bindOptions(cursor, vh, true, option_id, endListener);
                    // Poll answers send the updated option counts so other users' polls include
                    // them; answers to questions send a null dump.
                    if (!hasCorrectAnswer) {
                        // Send the talk solved so others will be able to poll
                        logAnswer(true, option_id, talk_id, optionDump);
                    } else {
                        logAnswer(true, option_id, talk_id, null);
                    }
                }
                if (hasCorrectAnswer) {
                    // The stored answer is an option key such as "option_2", compared without
                    // regard to case.
                    if (mcqAnswerIs.equalsIgnoreCase(option_id_string)) {
                        // The correct-answer sound plays only when sounds are enabled in the app
                        // settings.
                        if (Sounds.getInstance().isSoundEnabled(mContext)) {
                            Sounds.getInstance().playCorrectOptionSound(mContext);
                        }
                        optionImage.setImageResource(R.drawable.ic_option_correct);
                        optionLayout.setRippleColor(mContext.getResources()
                                .getColor(R.color.correctMCQAnswer));
                    } else {
                        // A wrong pick gets the default ripple colour and the wrong icon, then a
                        // brief alpha animation after which the icon resets.
                        optionLayout.setRippleColor(Color.parseColor(DEFAULT_RIPPLE_COLOR_CODE));
                        optionImage.setImageResource(R.drawable.ic_option_wrong);

                        // animation
                        AnimatorSet set = new AnimatorSet();
                        ObjectAnimator fadeOut =
                                ObjectAnimator.ofFloat(optionImage, "alpha", 1, 0.2f).setDuration(300);
                        ObjectAnimator fadeIn =
                                ObjectAnimator.ofFloat(optionImage, "alpha", 0.2f, 1).setDuration(600);
                        // playSequentially runs its arguments in the order given: fadeIn first
                        // (alpha 0.2 to 1 over 600 ms), then fadeOut (1 to 0.2 over 300 ms), 900
                        // ms in all.
                        set.playSequentially(fadeIn, fadeOut);
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Restores full alpha and the default icon, then runs endListener
                                // so the list refreshes as it does after a poll animation.
                                optionImage.setAlpha(1f);
                                optionImage.setImageResource(R.drawable.ic_option_default);
                                if (endListener != null) {
                                    endListener.onAnimationEnd(null);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        set.start();
                    }
                }
            }
        }
    };


    /**
     * Binds the four option slots from the "options" JSON. Options are hidden when the JSON is
     * null or malformed. A missing or JSON null option_N text binds that slot with a null option.
     */
    private void bindOptions(final Cursor cursor, RoundsHolder vh, boolean animate, int answeredOptionId, AnimUtils.AnimationEndListener endListener) {
        String mcqAnswer = cursor.getString(INDEX_TALK_ANSWER);
        String optionsDump = cursor.getString(INDEX_TALK_OPTION);
        // The same test as in mOptionClick: a non-empty answer means the slots show correctness
        // rather than poll percentages.
        boolean isMCQ = !TextUtils.isEmpty(mcqAnswer);
        int[] answeredOptions;
        int totalSolvedCnt, optionNumber;

        int isSolvedValue;
        try {
            // Rows without options hide the option area and return before any counts are read.
            if (optionsDump == null) {
                vh.setOptionsVisibity(false);
                return;
            }

            isSolvedValue = cursor.getInt(INDEX_TALK_IS_SOLVED);

            boolean isCaseSolved = isSolvedValue > 0;
            JSONObject optionsJson = new JSONObject(optionsDump);

            // Missing counts default to zero, so a row with options but no answers yet shows 0 for
            // each option.
            totalSolvedCnt = optionsJson.optInt("solved");
            answeredOptions = new int[4];
            answeredOptions[0] = optionsJson.optInt("answered_option_1", 0);
            answeredOptions[1] = optionsJson.optInt("answered_option_2", 0);
            answeredOptions[2] = optionsJson.optInt("answered_option_3", 0);
            answeredOptions[3] = optionsJson.optInt("answered_option_4", 0);

            // A new answer is added only to these local copies, so the percentages include the
            // user's vote before the database is updated; answeredOptionId must be 1 to 4 whenever
            // it is above zero.
            if (answeredOptionId > 0) {
                isCaseSolved = true;
                answeredOptions[answeredOptionId - 1] += 1;
                totalSolvedCnt += 1;
            }

            // calculate percentage;
            // 1. Find out the max percentage, totalPercentAfterFlooring, and maxPercentageIndex.
            // 2. Add the difference to max_percentage
            int[] percentages = new int[answeredOptions.length];
            int totalPercentAftFlooring = 0;
            int maxPercentageIndex = -1;
            // Percentages are computed only when the talk is solved and at least one answer
            // exists; otherwise every entry stays 0.
            if (totalSolvedCnt > 0 && isCaseSolved) {
                for (int optionIndex = 0; optionIndex < answeredOptions.length; optionIndex++) {
                    // Each share is floored. With counts 1, 1, 1, 0 the result is 33, 33, 33, 0,
                    // summing to 99; the strict comparison keeps the first of tied maxima, so
                    // index 0 receives the missing 1 and becomes 34.
                    percentages[optionIndex] =
                            (int) ((answeredOptions[optionIndex] / (float) totalSolvedCnt) * 100);

                    totalPercentAftFlooring += percentages[optionIndex];

                    if (maxPercentageIndex > -1) {
                        if (percentages[optionIndex] > percentages[maxPercentageIndex]) {
                            // Set max index to current pos
                            maxPercentageIndex = optionIndex;
                        }
                    } else {
                        maxPercentageIndex = optionIndex;
                    }
                }

                // maxPercentageIndex is set on the first loop pass, so it is never -1 here;
                // flooring can only lose points, so the total is never above 100.
                if (totalPercentAftFlooring < 100) {
                    percentages[maxPercentageIndex] += 100 - totalPercentAftFlooring;
                }
            }

            for (optionNumber = 1; optionNumber <= 4; optionNumber++) {
                // isNull is true both for a missing key and for a JSON null, so either case gives
                // a null option text.
                String optionText = optionsJson.isNull(OPTION__ + optionNumber) ? null
                        : optionsJson.optString(OPTION__ + optionNumber);
                Option option = null;
                if (optionText != null) {
                    option = new Option();
                    option.option = optionText;
                    // Poll percentages are attached only for polls that have answers; questions
                    // with an answer show correct or wrong marks instead.
                    if (totalSolvedCnt != 0 && !isMCQ) {
                        option.pollPercent = percentages[optionNumber - 1];
                    }
                    // The option area is shown as soon as one option has text.
                    vh.setOptionsVisibity(true);
                }
                // The slot is flagged correct only when its key matches the answer and the talk
                // counts as solved, including by a vote just added above.
                vh.bindOptionUI(vh.options[optionNumber - 1], option,
                        (OPTION__ + optionNumber).equalsIgnoreCase(mcqAnswer) && isCaseSolved,
                        isCaseSolved,
                        animate,
                        endListener);
            }
        } catch (JSONException e) {
            // Malformed options JSON hides the whole option area.
            e.printStackTrace();
            vh.setOptionsVisibity(false);
        }
    }

    /**
     * Returns the widest image; the first one wins on equal widths, and an empty list returns
     * null.
     */
    private ImageData getBiggestImage(List<ImageData> images) {
        ImageData biggest = null;
        for (ImageData img :
                images) {
            if (biggest == null || img.width > biggest.width) {
                biggest = img;
            }
        }
        return biggest;
    }

    /**
     * Writes the solved state to the local database first, then sends it through UIController;
     * notifyDBListeners is false on the response.
     */
    private void logAnswer(boolean value, int answerNo, String talk_id, OptionDump dump) {
        EventResponse response = new EventResponse();
        response.answerNo = answerNo;
        response.isSolved = value;
        response.mRoundId = talk_id;
        response.notifyDBListeners = false;
        response.optionDump = dump == null ? null : dump.toJSON();

        DbHelper.updateTalkSolved(mContext, response);
        UIController.talkSolved(mContext, response, null);
    }

    /**
     * A toggle made on this adapter since the last cursor change overrides the database column for
     * that talk id.
     */
    protected final boolean isSaved(Cursor cursor) {
        boolean dbValue = cursor.getInt(INDEX_TALK_IS_SAVED) == 1;

        Boolean cache = mSaveCache.get(cursor.getString(INDEX_TALK_ID));
        if (cache != null) {
            dbValue = cache;
        }

        return dbValue;
    }

    protected final boolean isYouTube(Cursor cursor) {
        // A case type of 2 selects the black video box in bindView and is the value tested
        // wherever a row is handled as a video.
        return cursor.getInt(INDEX_TALK_TYPE) == 2;
    }

    /**
     * Takes effect on the next getItemViewType calls; rows already laid out keep their type until
     * they are bound again.
     */
    public void setMiniMode(boolean miniMode) {
        mMiniMode = miniMode;
    }

    /**
     * Shares the tapped card through the non-WhatsApp path of share.
     */
    private final View.OnClickListener mShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final VH vh = getHolder(v);
            share((RoundsHolder) vh, false);
        }
    };

    /**
     * Opens the talk detail for the tapped card; the last launch argument is true only when the
     * comment action was the view tapped.
     */
    private final View.OnClickListener mTalkDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VH vh = getHolder(v);
            if (vh != null) {
                Cursor cursor = getCursor();
                // Moves the shared cursor to the holder's row before its columns are read.
                cursor.moveToPosition(vh.tagPosition);

                // Analytics records a tap only for the comment button, not for taps on the card
                // body or gallery.
                if (v.getId() == R.id.action_comment) {
                    Analytics.onCategory(Category.TALK)
                            .withAction(Action.TALK.setId(cursor.getString(INDEX_TALK_ID)))
                            .recordEvent(Event.TAPPED);
                }

                Intent intent = TalkDetailActivity.getLaunchIntent(mContext,
                        cursor.getString(INDEX_TALK_ID), cursor.getString(INDEX_TALK_TITLE),
                        v.equals(((IActionViewGetter) vh).getActionView().action_comment));
                ((Activity) mContext).startActivityForResult(intent, TalkDetailActivity.REQUESTCODE);
            }
        }
    };

    protected final View.OnClickListener mYouTubeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Cursor c = getCursor(v);
            if (c != null) {
                try {
                    // The external_content column is a JSON array; the URL of its first object is
                    // used, and the video id is everything after the first "v=", so
                    // "...watch?v=abc123" gives "abc123".
                    JSONArray jArray = new JSONArray(c.getString(INDEX_EXTERNAL_LINK));
                    String youtubeUrl = jArray.getJSONObject(0).getString("url");
                    String id = youtubeUrl.substring(youtubeUrl.indexOf("v=") + 2, youtubeUrl.length());
                    watchYoutubeVideo(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Tries the video app's own URI scheme first and falls back to the web page when no
        // activity handles that scheme.
        public void watchYoutubeVideo(String id) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
                mContext.startActivity(intent);
            }
        }
    };

    private final View.OnClickListener mPublicProfileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Cursor cursor = RoundsListAdapter.this.getCursor(v);
            if (cursor != null) {
                startPublicProfileActivity(cursor);
            }
        }
    };

    private void startPublicProfileActivity(Cursor cursor) {
        // Name, speciality, picture and profession are passed as extras along with the user id.
        Intent intent = PublicProfileActivity.getLaunchIntent(mContext, cursor.getString(INDEX_TALK_USER_ID));
        intent.putExtra("user_name", cursor.getString(INDEX_TALK_USER_DISPLAY_NAME));
        intent.putExtra("user_speciality", cursor.getString(INDEX_TALK_USER_SPECIALITY));
        intent.putExtra("user_image", cursor.getString(INDEX_TALK_USER_PROFILE_PIC));
        intent.putExtra("user_profession", cursor.getString(INDEX_TALK_USER_PROFESSION));
        mContext.startActivity(intent);
    }

    /**
     * Thanks the tapped talk: plays a sound, logs the event, sends the new count and updates only
     * the card; the database row is not changed here.
     */
    private final View.OnClickListener mThankClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VH vh = getHolder(v);
            Cursor cursor = getCursor(vh);
            if (cursor != null) {
                Sounds.getInstance().playThankSound(mContext);
                GoogleAnalyticRounds.logEvent(mContext, "Talk",
                        cursor.getString(INDEX_TALK_TITLE), "Thank");
                EventResponse thankResponse = new EventResponse();
                thankResponse.mRoundId = cursor.getString(INDEX_TALK_ID);
                // The count sent is the cursor's count plus one, e.g. 7 becomes 8, matching what
                // the card shows.
                thankResponse.noOfThank = cursor.getInt(INDEX_TALK_THANK_COUNT) + 1;
                thankResponse.notifyDBListeners = false;

                UIController.thankRound(mContext, thankResponse, null);
                // Only updates the UI here
                ((IActionViewGetter) vh).getActionView()
                        .bindThankedUI(true, cursor.getInt(INDEX_TALK_THANK_COUNT) + 1);
                // Removing the listener stops repeat thanks on this view until bindView sets it
                // again from the row's thanked state.
                v.setOnClickListener(null);
            }
        }
    };

    /**
     * Toggles the saved state of the tapped talk, using isSaved so repeated taps alternate even
     * before the database changes.
     */
    private final View.OnClickListener mSaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VH vh = getHolder(v);

            Cursor cursor = getCursor(vh);
            if (cursor != null) {
                EventResponse response = new EventResponse();
                response.mRoundId = cursor.getString(INDEX_TALK_ID);
                response.mType = ROUND_TYPE;
                // Database listeners are notified for every round type except 1.
                response.notifyDBListeners = ROUND_TYPE != 1;

                if (isSaved(cursor)) {
                    GoogleAnalyticRounds.logEvent(mContext, "Talk",
                            cursor.getString(INDEX_TALK_TITLE), "Unfavourite");
                    response.mIsFav = false;
                } else {
                    GoogleAnalyticRounds.logEvent(mContext, "Talk",
                            cursor.getString(INDEX_TALK_TITLE), "Favourite");
                    response.mIsFav = true;
                }
                ((IActionViewGetter) vh).getActionView().bindSaveUI(response.mIsFav);

                // Caching the new state keeps the toggle visible when the row is bound again
                // before the cursor reflects the change.
                mSaveCache.put(response.mRoundId, response.mIsFav);
                UIController.favoriteRound(mContext, response, null);
            }
        }
    };

    /**
     * Climbs from the tapped view through at most 15 ancestors, returning the first full or mini
     * holder found in a tag; returns null if none is found within that depth.
     */
    protected VH getHolder(View view) {
        View v = view;

        final int depth = 15;
        for (int i = 0; i < depth; i++) {
            Object tag = v.getTag();
            if (tag instanceof RoundsHolder) {
                return (VH) tag;
            }

            if (tag instanceof RoundsMiniHolder) {
                return (VH) tag;
            }

            v = (View) v.getParent();
        }

        return null;
    }

    protected Cursor getCursor(View view) {
        VH vh = getHolder(view);
        return getCursor(vh);
    }

    /**
     * Moves the shared cursor to the holder's row as a side effect; returns null when the holder
     * is null, the adapter has no cursor, or that position no longer exists.
     */
    protected Cursor getCursor(VH vh) {
        Cursor cursor = null;
        if (vh != null) {
            cursor = getCursor();
            if (cursor == null || !cursor.moveToPosition(vh.tagPosition)) {
                cursor = null;
            }
        }

        return cursor;
    }

    private DailyRoundApplication getApplication() {
        return (DailyRoundApplication) mContext.getApplicationContext();
    }

    /**
     * Builds share text from the card and creates a Branch link for it, showing a progress dialog
     * while the link is made.
     */
    protected void share(RoundsHolder vh, boolean isWhatsAppShare) {
        final Cursor cursor = getCursor((VH) vh);
        String roundId = cursor.getString(INDEX_TALK_ID);
        String roundName = cursor.getString(INDEX_TALK_TITLE);
        GoogleAnalyticRounds.logEvent(mContext, "Talk", roundName, isWhatsAppShare ? "WhatsAppShare" : "NormalShare");

        CharSequence text = vh.talkDetailBody.getText();
        // A non-empty body adds its first 180 characters after the title, so a 300-character body
        // contributes only its first 180; otherwise the title stands alone.
        if (!TextUtils.isEmpty(text)) {
            text = cursor.getString(INDEX_TALK_TITLE) + " : "
                    + text.subSequence(0, Math.min(180, text.length()));
        } else {
            text = cursor.getString(INDEX_TALK_TITLE);
        }

        String shareText = text +
                mContext.getResources().getString(R.string.branch_io_share_text);

        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(isWhatsAppShare ? "Initiating WhatsApp, please wait" : "Initializing");
        progressDialog.show();

        final BranchIoUtils.BranchShareObject branchShareObject = new BranchIoUtils.BranchShareObject();
        branchShareObject.mChannel = isWhatsAppShare ? "WhatsApp" : "Normal";
        // A package name is set only for the WhatsApp variant, so a plain share leaves the target
        // app open to the user.
        branchShareObject.mPackageName = isWhatsAppShare ? "com.whatsapp" : null;
        branchShareObject.mFeature = "Share";
        branchShareObject.mContentId = roundId;
        branchShareObject.mContentType = "talk";
        branchShareObject.mUserId = cursor.getString(INDEX_TALK_USER_ID);
        branchShareObject.mName = cursor.getString(INDEX_TALK_USER_DISPLAY_NAME);
        branchShareObject.mProfilePic = cursor.getString(INDEX_TALK_USER_PROFILE_PIC);
        branchShareObject.mTitle = shareText;

        // getShortUrl waits for Branch's link service, so it runs on the application's worker
        // while the dialog shows.
        getApplication().postWork(new Runnable() {
            @Override
            public void run() {
                BranchShortLinkBuilder branchShortLinkBuilder = BranchIoUtils.generateUrl(mContext, branchShareObject);

                String myUrl = branchShortLinkBuilder.getShortUrl();
                if (null == myUrl) {
                    // When Branch returns no short link, a fixed fallback URL is shared instead.
                    myUrl = "http://share.example/share.html?";
                }

                branchShareObject.mUrl = myUrl;

                try {
                    // Failures while dismissing the dialog are ignored so the share still goes
                    // ahead.
                    progressDialog.dismiss();
                } catch (Exception ignore) {
                }
                BranchIoUtils.share(mContext, branchShareObject);
            }
        });
    }

    /**
     * True when any save toggle has been made on this adapter since the cursor last changed.
     */
    public boolean hasUnCommitedChages() {
        return mSaveCache.size() > 0;
    }
}
