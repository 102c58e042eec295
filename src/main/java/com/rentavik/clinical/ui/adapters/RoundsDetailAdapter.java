/*
 * Shows one talk in detail, building on the rounds list adapter. On top of what the parent binds,
 * each row gets references, optional PDF and web link buttons, a body built from a JSON array of
 * HTML text and images, and share buttons. The adapter registers itself as the application's
 * download receiver on construction and unregisters in destroy. A PDF tap either opens the local
 * file or starts DownloadService. onReceiveResult then gets the progress and completion results
 * and updates the PDF button that was bound last.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.analytics.Event;
import com.rentavik.clinical.assist.IntentHelper;
import com.rentavik.clinical.models.ExternalLink;
import com.rentavik.clinical.server.ExtractResponse;
import com.rentavik.clinical.services.DownloadResultReceiver;
import com.rentavik.clinical.services.DownloadService;
import com.rentavik.clinical.ui.activity.FullScreenImageActivity;
import com.rentavik.clinical.ui.activity.WebViewActivity;
import com.rentavik.clinical.ui.viewholder.ExtLinkViewHolder;
import com.rentavik.clinical.ui.viewholder.RoundDetailHolder;
import com.rentavik.clinical.utils.Fonts;
import com.rentavik.clinical.utils.StringUtils;
import com.rentavik.clinical.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoundsDetailAdapter extends
        RoundsListAdapter<RoundDetailHolder> implements DownloadResultReceiver.Receiver {
    /**
     * Stays null when WhatsApp is missing or its icon fails to load, and newView then hides the
     * WhatsApp share button.
     */
    private Drawable mWhatsappIcon = null;
    /**
     * The PDF link holder of the most recently bound row that had a PDF link; onReceiveResult
     * updates only this holder.
     */
    ExtLinkViewHolder mExtPDFholder;

    public RoundsDetailAdapter(Context context, Cursor c) {
        super(context, c, 1);

        // Use the WhatsApp launcher icon, scaled to the share icon size, if WhatsApp is installed
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo("com.whatsapp", 0);
            mWhatsappIcon = info.loadIcon(mContext.getPackageManager());
            Drawable icon = mContext.getResources().getDrawable(
                    R.drawable.ic_action_share);
            // Scaling to the share drawable's bitmap height makes both share icons the same size.
            // Any failure here is swallowed, leaving the icon unscaled or null.
            int size = ((BitmapDrawable) icon).getBitmap().getHeight();
            mWhatsappIcon = UiUtils.scaleImage(context, mWhatsappIcon, size);
        } catch (Exception e) {
        }
        ((DailyRoundApplication) mContext.getApplicationContext())
                .getDownloadReceiver().setReceiver(this);
        mTalksDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public void destroy() {
        ((DailyRoundApplication) mContext.getApplicationContext())
                .getDownloadReceiver().setReceiver(null);
        super.destroy();
    }

    @Override
    public int getItemViewType(int position) {
        Cursor c = getCursor(position);
        // Featured rows get their own view type, VHT_ROUNDS_DETAIL plus FEATURED, so their views
        // are recycled only into other featured rows.
        int config = isFeatured(c) ? ViewHolderFactory.CONFIG.FEATURED : ViewHolderFactory.CONFIG.NONE;
        return config + VHT_ROUNDS_DETAIL;
    }

    @Override
    public void newView(RoundDetailHolder vh) {
        super.newView(vh);
        // Setting null listeners means taps on the comment and primary areas do nothing in the
        // detail view.
        vh.actionViewHolder.commentTextView.setOnClickListener(null);
        vh.primary_click_action.setOnClickListener(null);
        vh.galleryAdapter.setClickListener(mImageClick);
        if (mWhatsappIcon != null) {
            vh.shareWhatsapp.setOnClickListener(mShareClick);
            vh.shareWhatsapp.setCompoundDrawablesWithIntrinsicBounds(null,
                    mWhatsappIcon, null, null);
        } else {
            vh.shareWhatsapp.setVisibility(View.GONE);
        }
        vh.shareGeneral.setOnClickListener(mShareClick);
        vh.extPDF.itemView.setOnClickListener(mExternalClick);
        vh.extWeb.itemView.setOnClickListener(mExternalClick);
    }

    @Override
    public void bindView(RoundDetailHolder vh, Cursor cursor) {
        // The position is saved and restored in case super.bindView moves the cursor, because the
        // reads below must come from this row.
        int position = cursor.getPosition();
        super.bindView(vh, cursor);
        cursor.moveToPosition(position);

        String references = cursor.getString(cursor
                .getColumnIndexOrThrow("rounds_ref"));
        vh.referenceViewHolder.bindHtmlContent(references);

        // Both link buttons are reset to state 0 and untagged first, so a recycled row keeps no
        // link or download state from the row it showed before.
        vh.extPDF.bind(0);
        vh.extWeb.bind(0);

        vh.extPDF.itemView.setTag(null);
        vh.extWeb.itemView.setTag(null);

        try {
            // Any failure while extracting or looking up the links is caught below and hides both
            // buttons.
            ArrayList<ExternalLink> links = ExtractResponse
                    .extractExternalLink(
                            mContext,
                            cursor.getString(INDEX_EXTERNAL_LINK));
            ExternalLink link;
            int index;
            link = new ExternalLink("pdf");
            // indexOf compares with ExternalLink.equals against a probe built only from the type
            // string, and returns the first match or -1.
            index = links.indexOf(link);
            if (index != -1) {
                vh.extPDF.setVisibility(View.VISIBLE);
                link = links.get(index);

                vh.extPDF.title.setText(link.buttonTitle);
                vh.extPDF.itemView.setTag(link);

                if (!link.isDownloaded()) {
                    // A PDF not yet on disk takes the talk title as its file name, which the click
                    // handler later passes to the viewer.
                    link.fileName = vh.talkTitle.getText().toString();

                    vh.extPDF.bind(2);
                }
                mExtPDFholder = vh.extPDF;
            } else {
                vh.extPDF.setVisibility(View.GONE);
            }

            link = new ExternalLink("html");
            index = links.indexOf(link);
            if (index != -1) {
                vh.extWeb.setVisibility(View.VISIBLE);
                link = links.get(index);
                vh.extWeb.title.setText(link.buttonTitle);
                vh.extWeb.itemView.setTag(link);
            } else {
                vh.extWeb.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            vh.extPDF.setVisibility(View.GONE);
            vh.extWeb.setVisibility(View.GONE);
        }

        // Old body views are removed first; otherwise rebinding a recycled row would append a
        // second copy of the body.
        vh.container_description.removeAllViews();
        try {
            JSONArray talkJsonArray = new JSONArray(
                    cursor.getString(INDEX_TALK_BODY));
            for (int count = 0; count < talkJsonArray.length(); count++) {
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Side margins of 30 each are why images are sized to WINDOW_WIDTH - 60.
                layoutparams.setMargins(30, 16, 30, 20);
                final JSONObject jsonObject = talkJsonArray.getJSONObject(count);
                // Each body item may carry "html", "img" or both. An image item without theight or
                // twidth reads them as 0, and the items after it are still shown.
                if (!jsonObject.isNull("html")) {
                    String htmlBody = jsonObject.getString("html");
                    TextView tv = vh.addDescriptionTextView();
                    tv.setText(StringUtils.trimTrailingWhitespace(Html.fromHtml(htmlBody,
                            null, mTagHandler)));
                    tv.setTypeface(Fonts.getInstance(mContext).getSecondary());
                }
                if (!jsonObject.isNull("img")) {
                    final ImageView caseaddedImage = new ImageView(mContext);
                    caseaddedImage.setLayoutParams(layoutparams);

                    final String imageUrl = jsonObject.getString("img");

                    int imageHeight = jsonObject.optInt("theight");
                    int imageWidth = jsonObject.optInt("twidth");
                    // Example: WINDOW_WIDTH 1080 gives a width of 1020, and a 600 by 300 image
                    // gives a height of 1020*300/600 = 510. Without a positive twidth the height
                    // stays 400.
                    int imageAdjustedWidth = WINDOW_WIDTH - 60;
                    int imageAdjustedHeight = 400;
                    if (imageWidth > 0) {
                        try {
                            imageAdjustedHeight = (imageAdjustedWidth * imageHeight)
                                    / imageWidth;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    caseaddedImage.getLayoutParams().height = imageAdjustedHeight;
                    caseaddedImage.getLayoutParams().width = imageAdjustedWidth;
                    vh.container_description.addView(caseaddedImage);
                    mImageLoader.displayImage(imageUrl, caseaddedImage,
                            mTalksDisplayImageOptions);
                    // Each body image opens its own URL full screen, separately from the gallery
                    // handler.
                    caseaddedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent in = new Intent(mContext,
                                    FullScreenImageActivity.class);
                            in.putExtra("image_path", imageUrl);
                            mContext.startActivity(in);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // A malformed item ends the loop, and views already added for earlier items stay.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        String updateUrl;
        // A result is ignored unless a PDF holder has been bound and the result's url equals the
        // url of the link tagged on it, so downloads for other rows leave this button alone.
        if (mExtPDFholder != null) {
            updateUrl = resultData.getString("url");
            ExternalLink link = (ExternalLink) mExtPDFholder.itemView
                    .getTag();
            if (link != null && updateUrl != null
                    && updateUrl.equals(link.url)) {
                // On FINISHED the button returns to state 0 and the file opens in a viewer titled
                // with the button text.
                if (resultCode == DownloadService.RESULT_FINISHED) {
                    String filePath = resultData.getString("fileName");
                    mExtPDFholder.bind(0);
                    File f = new File(filePath);
                    if (f.exists()) {
                        mContext.startActivity(IntentHelper.getViewerIntent(
                                mContext, f,
                                (String) mExtPDFholder.title.getText()));
                    } else {
                        // FINISHED without the file is a failed download.
                        Toast.makeText(mContext, R.string.default_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other code is read as progress: below 100 gives state 1, and 100 or more
                    // gives state 0. A bundle without progress reads 0 and so gives state 1.
                    int progress = resultData.getInt("progress");
                    mExtPDFholder.bind(progress < 100 ? 1 : 0);
                }
            }
        }
    }

    private void startDownload(ExternalLink link) {
        // Only URLs ending in .pdf are downloaded, and the service gets the source url and the
        // target path. Other URLs open externally with ACTION_VIEW, and NEW_TASK lets the start
        // work from a non-activity context.
        if (link.url.endsWith(".pdf")) {
            Intent i = new Intent(mContext, DownloadService.class);
            i.putExtra("url", link.url);
            i.putExtra("fileName", link.getDownloadableFilePath());
            mContext.startService(i);
        } else {
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(link.url));
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(in);
        }
    }

    View.OnClickListener mImageClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A tapped view that no longer maps to a cursor row is ignored.
            Cursor cursor = getCursor(v);
            if (cursor == null) {
                return;
            }
            // YouTube rows pass the tap to mYouTubeClick. Other rows log a TAPPED event named
            // after the talk title and open the URL stored on the view under tag_image_url.
            boolean isYouTube = isYouTube(cursor);
            if (!isYouTube) {
                Analytics
                        .onCategory(Category.TALK)
                        .withAction(
                                new Action(cursor
                                        .getString(INDEX_TALK_TITLE)))
                        .recordEvent(Event.TAPPED.setId("> Image"));
                final String url = (String) v.getTag(R.id.tag_image_url);
                Intent in = new Intent(mContext,
                        FullScreenImageActivity.class);
                in.putExtra("image_path", url);
                mContext.startActivity(in);
            } else {
                mYouTubeClick.onClick(v);
            }
        }
    };

    View.OnClickListener mExternalClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            ExternalLink link = (ExternalLink) v.getTag();
            // A PDF already on disk opens directly. Otherwise a visible progress bar means a
            // download is running, and the tap is ignored so the download is not started twice.
            if ("pdf".equals(link.type)) {
                String filePath = link.getDownloadableFilePath();
                File f = new File(filePath);
                if (f.exists()) {
                    mContext.startActivity(IntentHelper.getViewerIntent(
                            mContext, f, link.fileName));
                } else {
                    if (v.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE) {
                        // The bar is shown only for .pdf URLs, which matches startDownload: those
                        // are downloaded and any other URL opens externally.
                        v.findViewById(R.id.progress_bar).setVisibility(
                                link.url.endsWith(".pdf") ? View.VISIBLE : View.GONE);
                        startDownload(link);
                    }
                }
            } else if ("html".equals(link.type)) {
                Intent startWebView = new Intent(mContext, WebViewActivity.class);
                startWebView.putExtra("url", link.url);
                mContext.startActivity(WebViewActivity.getLaunchIntent(mContext,
                        link.url, null));
            }
        }
    };
    View.OnClickListener mShareClick = new View.OnClickListener() {
        RoundDetailHolder vh;

        @Override
        public void onClick(View v) {
            // The holder comes from the clicked button. The share goes to WhatsApp only when that
            // button is the holder's shareWhatsapp view; otherwise it is a general share.
            vh = RoundsDetailAdapter.this.getHolder(v);
            boolean isWhatsappShare = v.equals(vh.shareWhatsapp);
            share(vh, isWhatsappShare);
        }
    };
    /**
     * Assigned once in the constructor; body images are cached in memory and on disk.
     */
    private final DisplayImageOptions mTalksDisplayImageOptions;

}
