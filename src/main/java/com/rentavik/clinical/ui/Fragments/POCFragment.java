/*
 * Shows one library point-of-care document: a header, the editor credits, footer actions and a
 * chain of collapsible sections. onViewCreated starts a local loader. Its callback either stores
 * the file and calls loadContents, or calls pullFile, which fetches the file from the server and
 * then calls loadContents. mPOCFile holds the loaded document, and loadContents, the footer
 * handlers, the section builder and sendSuggestion all read it, so they depend on a load having
 * finished. Suggestions are edited in TextInputActivity and come back through onActivityResult,
 * which sends them and keeps the text to prefill the next edit.
 */
package com.rentavik.clinical.ui.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.analytics.Event;
import com.rentavik.clinical.database.callbacks.LibraryFileLoaderCallback;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.models.AccountDetails;
import com.rentavik.clinical.models.library.LibraryUserInfo;
import com.rentavik.clinical.models.poc.POCBody;
import com.rentavik.clinical.models.poc.POCFile;
import com.rentavik.clinical.models.poc.POCImageInfo;
import com.rentavik.clinical.models.poc.Section;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.LibraryFileResponse;
import com.rentavik.clinical.ui.activity.POCActivity;
import com.rentavik.clinical.ui.activity.PublicProfileActivity;
import com.rentavik.clinical.ui.activity.TextInputActivity;
import com.rentavik.clinical.ui.adapters.POCImageSliderAdapter;
import com.rentavik.clinical.utils.AnimUtils;
import com.rentavik.clinical.utils.BranchIoUtils;
import com.rentavik.clinical.utils.ConnectivityUtils;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.DesignUtils;
import com.rentavik.clinical.utils.Fonts;

import io.branch.referral.BranchShortLinkBuilder;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class  POCFragment extends Fragment
{

    /**
     * Inflated in onCreateView; every view lookup in this class goes through it, so no other
     * method here may run before onCreateView.
     */
    private View mRootView;
    private POCFile mPOCFile;
    private Fonts mFonts;
    /**
     * Shared progress dialog for the network fetch: created in onCreateView, shown by pullFile and
     * dismissed when the fetch result arrives.
     */
    private ProgressDialog mDialog;
    /**
     * Subject and message of the last suggestion sent; they stay null until sendSuggestion runs,
     * and the suggest-edit action then reuses them instead of the default subject.
     */
    private String mSuggestionMessage;
    private String mSuggestionSubject;
    /**
     * Prints the abbreviated month name followed by the four-digit year, used for the last-updated
     * line.
     */
    private final DateTimeFormatter DATEFORMAT = DateTimeFormat.forPattern("MMM yyyy");

    /**
     * Kept as a field because its hashCode doubles as the loader id passed to initLoader.
     */
    private LibraryFileLoaderCallback mLibraryFileLoaderCallback;
    /**
     * With MAX_EDITOR_LENGTH, limits the short editor line: a name is added only while the text
     * length plus the separator and the name stays under 100 characters.
     */
    private static final String SEPARATOR = ", ";
    private static final int MAX_EDITOR_LENGTH = 100;

    /**
     * Takes no arguments; the document id is read from the host activity's intent instead.
     */
    public static POCFragment newInstance()
    {
        return new POCFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mFonts = new Fonts(getActivity());
        mRootView = inflater.inflate(R.layout.fragment_point_of_care, container, false);
        mDialog =  new ProgressDialog(getActivity());
        mDialog.setMessage("Fetching contents");
        mDialog.setIndeterminate(true);
        // Passing null hides the editor line until a file has loaded and loadContents rebuilds it.
        generateLinkedEditors(null, true);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The id comes from the "Param_File_Id" intent extra; pullFile and sendSuggestion read the
        // same extra again.
        String fileId = getActivity().getIntent().getStringExtra("Param_File_Id");

        mLibraryFileLoaderCallback = new LibraryFileLoaderCallback(getActivity(), fileId);
        mLibraryFileLoaderCallback.setFileLoadedListener(new LibraryFileLoaderCallback.OnFileLoadedListener()
        {
            @Override
            public void onFileLoaded(LibraryFileLoaderCallback loaderCallback, POCFile file)
            {
                // A missing or outdated local copy triggers a server fetch; otherwise the local
                // copy is shown without any network call.
                if(file == null || file.isOutDated())
                {
                    pullFile();
                }
                else
                {
                    mPOCFile = file;
                    loadContents();
                }
            }
        });
        getLoaderManager().initLoader(mLibraryFileLoaderCallback.hashCode(), null, mLibraryFileLoaderCallback);

    }

    /**
     * Fetches only when no file is held or the held one is outdated, so calling it after a fresh
     * file has loaded does nothing. The result comes back asynchronously through IResultListener.
     */
    public void pullFile()
    {
        if(mPOCFile == null || mPOCFile.isOutDated())
        {
            if(!mDialog.isShowing())
            {
                mDialog.show();
            }

            String fileId = getActivity().getIntent().getStringExtra("Param_File_Id");
            LibraryFileResponse libraryFileResponse = new LibraryFileResponse();
            libraryFileResponse.mFileId = fileId;
            UIController.fetchLibraryFile(getActivity(), libraryFileResponse, new IResultListener<POCFile>()
            {
                @Override
                public void onResult(POCFile pocFile)
                {
                    // The result can arrive after the fragment has left its activity, when
                    // getActivity and the views are no longer usable, so a late result is ignored.
                    if(isAdded())
                    {
                        mPOCFile = pocFile;
                        if(mDialog != null && mDialog.isShowing())
                        {
                            mDialog.dismiss();
                        }
                        // loadContents also handles a null result, by toasting and closing the
                        // page.
                        loadContents();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the fragment is detached. A null file closes the host activity, after a
     * toast chosen by network state: offline when there is no connection, otherwise not found. The
     * cast means the host must be a POCActivity.
     */
    private void loadContents()
    {
        if(isAdded())
        {
            POCActivity activity = (POCActivity)getActivity();
            if(mPOCFile == null)
            {
                if(!ConnectivityUtils.isNetworkAvailable(getContext()))
                {
                    Toast.makeText(getContext(), "You seems to be offline. Please connect to internet to download the content", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getContext(), "Content not found", Toast.LENGTH_LONG).show();
                }
                activity.finish();
            }
            else
            {
                activity.setActionBarTitle(mPOCFile.getTitle());
                Analytics.onCategory(Category.LIBRARY).withAction(new Action(mPOCFile.getTitle())).recordEvent(Event.DETAIL_VIEW);
                // Rebuilds the editor line in its short form now that the editors are known.
                generateLinkedEditors(mPOCFile.getEditors(), true);
                initHeaders(mPOCFile);
                initFooters(mPOCFile);
                if (mPOCFile.getSections() != null && mPOCFile.getSections().length > 0)
                {
                    LinearLayout sectionContainer = mRootView.findViewById(R.id.poc_section_container);
                    // Clears earlier sections so a second load does not add duplicates before the
                    // chain restarts at index 0.
                    sectionContainer.removeAllViews();
                    createSection(0);
                }
            }
        }
    }

    /**
     * Wires the suggest-edit, favourite and share actions. Each handler captures the file passed
     * in here.
     */
    private void initFooters(final POCFile file)
    {
        View suggestedEditRootView = mRootView.findViewById(R.id.action_suggest_edit);
        suggestedEditRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onCategory(Category.LIBRARY).withAction(new Action(mPOCFile.getTitle())).recordEvent(Event.SUGGEST);
                String subject;

                // The first suggestion gets a subject built from a string resource and the file
                // title; after a send, the stored subject and message are offered again.
                if (mSuggestionSubject == null) {
                    subject = getString(R.string.suggestion_subject, file.getTitle());
                } else {
                    subject = mSuggestionSubject;
                }
                String message = mSuggestionMessage == null ? "" : mSuggestionMessage;
                // The edited text comes back in onActivityResult under TextInputActivity.REQ_CODE.
                startActivityForResult(TextInputActivity.getLaunchIntent(getContext(), subject, message), TextInputActivity.REQ_CODE);
            }
        });

        final View favoriteRootView = mRootView.findViewById(R.id.action_favorite);
        favoriteRootView.findViewById(R.id.action_favorite).setSelected(file.isFav());
        favoriteRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LibraryFileResponse libraryFileResponse = new LibraryFileResponse();
                // The favourite state flips on the model and on the button before the request is
                // sent, so the button changes at once.
                boolean isFavourited = !file.isFav();
                file.setFav(isFavourited);
                libraryFileResponse.mFileId = file.getID();
                libraryFileResponse.mIsFav = isFavourited;
                Analytics.onCategory(Category.LIBRARY).withAction(new Action(mPOCFile.getTitle())).recordEvent(isFavourited ? Event.FAVOURITED : Event.UNFAVOURITED);


                favoriteRootView.findViewById(R.id.action_favorite).setSelected(isFavourited);
                UIController.favouriteLibFile(getContext(), libraryFileResponse, new IResultListener<LibraryFileResponse>() {
                    @Override
                    public void onResult(LibraryFileResponse libraryFileResponse) {
                        if (libraryFileResponse.success) {
                        }
                    }
                });

            }
        });


        View shareRootView = mRootView.findViewById(R.id.action_share);
        shareRootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analytics.onCategory(Category.LIBRARY).withAction(new Action(mPOCFile.getTitle())).recordEvent(Event.SHARE);

                shareFile(file);
            }
        });
    }



    /**
     * Builds a Branch share object from the signed-in account and the file, with the file title
     * followed by the share-text resource as its title. The link is then resolved on the
     * application's worker, and the share is started there.
     */
    private void shareFile(final POCFile pocFile)
    {
        final Context context = getActivity();
        final AccountDetails account = ((DailyRoundApplication)getActivity().getApplicationContext()).getAccount();
        String subject = context.getResources().getString(R.string.branch_io_share_text);
        String title = pocFile.getTitle() + subject;

        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage("Initializing");
        pDialog.show();

        final BranchIoUtils.BranchShareObject shareObject = new BranchIoUtils.BranchShareObject();
        shareObject.mChannel = "Normal";
        shareObject.mPackageName = null;
        shareObject.mFeature = "Share";
        shareObject.mContentId = pocFile.getID();
        shareObject.mContentType = "file";
        shareObject.mUserId = account.id;
        shareObject.mName = account.getDisplayName();
        shareObject.mProfilePic = account.profilePic;
        shareObject.mTitle = title;
        // getShortUrl waits for Branch's link service, so it runs on the application's worker
        // while the dialog shows.
        ((DailyRoundApplication) context.getApplicationContext()).postWork(new Runnable()
        {
            @Override
            public void run()
            {
                BranchShortLinkBuilder builder = BranchIoUtils.generateUrl(context, shareObject);


                String myUrl = builder.getShortUrl();
                // A null short link is replaced by a fixed fallback link, so share always receives
                // a URL.
                if (myUrl == null)
                {
                    myUrl = "http://links.example/share.html?";
                }
                shareObject.mUrl = myUrl;


                // The dismiss runs on the worker thread. The try block keeps any exception it
                // throws from stopping the share call below.
                try
                {
                    pDialog.dismiss();

                }
                catch(Exception e)
                {

                }

                BranchIoUtils.share(context, shareObject);
            }
        });
    }

    /**
     * Sets the title and a month-and-year date. The stored epoch value is converted to a DateTime
     * by DailyroundUtils, then printed with DATEFORMAT.
     */
    private void initHeaders(POCFile pocFile)
    {
        TextView titleView = mRootView.findViewById(R.id.frag_poc_title);
        titleView.setText(pocFile.getTitle());


        TextView dateView = mRootView.findViewById(R.id.frag_poc_date);
        long lastUpdated = pocFile.getLastUpdated();
        DateTime dateTime = DailyroundUtils.convertEpochToDate(lastUpdated);
        dateView.setText(DATEFORMAT.print(dateTime));

        dateView.setTypeface(mFonts.getSecondaryRegular());
        titleView.setTypeface(mFonts.getPrimaryBold());

    }

    /**
     * Builds the section at index and, once its last HTML body has finished loading and fading in,
     * builds index+1, so sections appear one after another. An index at or past the end stops the
     * chain. A section with no HTML body builds index+1 as soon as it is added.
     */
    public void createSection(final int index)
    {
        Section[] sections = mPOCFile.getSections();
        // An index equal to or past the length ends the chain; each call adds at most one section.
        if(index < sections.length)
        {
            Section section = sections[index];


                final LinearLayout sectionContainer = mRootView.findViewById(R.id.poc_section_container);

                final LinearLayout sectionRoot = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.layout_poc_collapsable_section, sectionContainer, false);
                final LinearLayout outerContainer = sectionRoot.findViewById(R.id.collapse_section_content_outer_container);
                final LinearLayout sectionTitleContainer = sectionRoot.findViewById(R.id.collapse_section_title_container);

                TextView sectionTitleView = sectionRoot.findViewById(R.id.collapse_section_title);
                // Caps the arrow rotation time. If an expand reports 800 ms, the arrow turns in
                // 500 ms; if it reports 300 ms, the arrow uses 300 ms.
                final int MAX_ROTATE_DURATION = 500;

                if(section.isCollapsible())
                {
                    sectionRoot.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            View arrowView = sectionRoot.findViewById(R.id.collapse_section_arrow);

                            // The content being hidden (GONE) means this click opens the section.
                            boolean displaying = outerContainer.getVisibility() == View.GONE;
                            sectionTitleContainer.setSelected(displaying);
                            int duration = 0;
                            if(displaying)
                            {
                                // The content is made visible before the expand starts; when the
                                // expand ends, the page scrolls so the content sits near
                                // mid-screen.
                                outerContainer.setVisibility(View.VISIBLE);
                                duration = AnimUtils.expand(outerContainer, new AnimUtils.AnimationEndListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        scrollToView(outerContainer);
                                    }
                                });
                                AnimUtils.rotate(arrowView, 90,duration > MAX_ROTATE_DURATION ? MAX_ROTATE_DURATION : duration);
                            } else
                            {
                                duration = AnimUtils.collapse(outerContainer, new AnimUtils.AnimationEndListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The content is set to GONE only after the collapse
                                        // animation ends, so the shrink stays visible while it
                                        // runs.
                                        outerContainer.setVisibility(View.GONE);
                                    }

                                });
                                AnimUtils.rotate(arrowView, 0, duration > MAX_ROTATE_DURATION ? MAX_ROTATE_DURATION : duration);
                                sectionTitleContainer.setSelected(false);
                            }
                        }
                    });
                    // Collapsible sections start closed, with their name shown in the title bar.
                    outerContainer.setVisibility(View.GONE);
                    sectionTitleView.setText(section.getSectionName());
                }
                else
                {
                    // Sections that cannot collapse hide the title bar and leave their content
                    // visible, with no click handler.
                    sectionTitleContainer.setVisibility(View.GONE);
                }

                // htmlCreated counts HTML bodies as they are built so the last one can be spotted.
                // For bodies html, image, html: htmlCount is 2, the first html reaches 1 and gets
                // no listener, the image becomes a slider, and the second html reaches 2 and
                // carries the listener.
                int htmlCount = section.getHtmlContentCount();
                int htmlCreated = 0;

                if(section.getBodyContents() != null)
                {
                    for (int i = 0; i < section.getBodyContents().length; i++) {
                        POCBody pocBody = section.getBodyContents()[i];

                        if (pocBody.isHtmlContent()) {
                            // The next section is built once the last html body of this one has loaded
                            if (htmlCount == ++htmlCreated) {
                                createHtmlBody(outerContainer, pocBody, new IHtmlLoadListener() {
                                    @Override
                                    public void onHtmlContentLoaded() {
                                        createSection(index+1);
                                    }
                                });
                            } else {
                                createHtmlBody(outerContainer, pocBody);
                            }
                        } else if (pocBody.isImageContent()) {
                            createImageSlider(outerContainer, pocBody);
                        }
                    }
                }

                // The section is attached only after all its bodies have been added to it.
                sectionContainer.addView(sectionRoot);
                // With no HTML body there is no load callback to continue the chain, so the next
                // section is built at once.
                if (htmlCount == 0) {
                    createSection(index + 1);
                }
            }





    }

    /**
     * Signals that an HTML body has loaded and finished fading in; createSection uses it to start
     * the next section.
     */
    interface IHtmlLoadListener
    {
        void onHtmlContentLoaded();
    }

    /**
     * Posted so that the measurement runs after layout. The target scroll is the current scroll
     * plus the view's on-screen top minus half the screen height. For example, with the view top
     * at 1500 px, a 2000 px screen and a scroll of 300, the page scrolls to 300 + 1500 − 1000 =
     * 800, placing the view's top at mid-screen.
     */
    private void scrollToView(final View v)
    {
        v.post(new Runnable()
        {
            public void run()
            {

                NestedScrollView scrollView = mRootView.findViewById(R.id.scrollView);

                int currentScroll = scrollView.getScrollY();
                final int[] location = new int[2];
                v.getLocationOnScreen(location);
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                int halfScreenHeight = screenHeight/2;
                int y = location[1] - halfScreenHeight;

                scrollView.smoothScrollTo(0, currentScroll + y);
            }
        });
    }

    /**
     * Used for every HTML body except the last of a section, which needs no load callback.
     */
    public void createHtmlBody(final LinearLayout section, POCBody pocBody)
    {
        createHtmlBody(section, pocBody, null);
    }

    public void createHtmlBody(final LinearLayout section, POCBody pocBody, final IHtmlLoadListener listener)
    {
        LinearLayout bodyContainer = section.findViewById(R.id.collapse_section_content_inner_container);

        WebView webView = (WebView)LayoutInflater.from(getActivity()).inflate(R.layout.layout_poc_webview, bodyContainer, false);
        // The body is wrapped in a full page whose base URL is the app's asset folder, so the
        // relative stylesheet link resolves to the bundled css/fc.css.
        webView.loadDataWithBaseURL("file:///android_asset/" ,"<HTML><HEAD><LINK href=\"css/fc.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" +  pocBody.getHtmlContent() + "</body></HTML>", "text/html", "utf-8", null);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
                anim.setAnimationListener(new AnimUtils.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (listener != null) {
                            listener.onHtmlContentLoaded();
                        }
                    }
                });
                view.startAnimation(anim);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Web links open through an ACTION_VIEW intent, and returning true keeps the
                // WebView from navigating to them; any other URL returns false and loads inside
                // the WebView.
                if(url != null && (url.startsWith("http://") || url.startsWith("https://")))
                {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                else
                {
                    return false;
                }
            }
        });

        bodyContainer.addView(webView);
        DesignUtils.addRipple(new View[]{webView});
    }





    /**
     * Adds a ViewPager whose adapter pages through the body's image entries, placed in the same
     * inner container as the HTML bodies.
     */
    public void createImageSlider(LinearLayout section, POCBody pocBody)
    {
        LinearLayout bodyContainer = section.findViewById(R.id.collapse_section_content_inner_container);

        ViewPager viewPager = (ViewPager)LayoutInflater.from(getActivity()).inflate(R.layout.layout_poc_view_pager, bodyContainer, false);
        POCImageInfo[] pocImageInfos = pocBody.getImagesInfo();
        viewPager.requestLayout();
        POCImageSliderAdapter adapter = new POCImageSliderAdapter();
        adapter.setPOCImageInfos(pocImageInfos);
        viewPager.setAdapter(adapter);
        bodyContainer.addView(viewPager);
    }

    /**
     * Builds a line starting with the editors string resource, followed by the editor names. With
     * shortMessage true, names stop once the next one would reach 100 characters, and a "More"
     * link is added that rebuilds the line with every name. Null or empty editors hide the line.
     * Example: a 10-character prefix and 20-character names give lengths 30, 52, 74 and 96; the
     * fifth name checks 96 + 2 + 20 = 118, so it is left out.
     */
    public void generateLinkedEditors(final LibraryUserInfo[] editors, boolean shortMessage)
    {
        TextView userAuthorView = mRootView.findViewById(R.id.frag_poc_editor_info);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean skipAll = false;
        if(editors != null && editors.length > 0)
        {
            userAuthorView.setVisibility(View.VISIBLE);
            builder.append(getString(R.string.point_care_editors));
            for (int i = 0; i < editors.length; i++)
            {
                String name = editors[i].getTitle();
                // The separator is counted even for the first name, which gets none.
                if (shortMessage && ((builder.length() + SEPARATOR.length() + name.length()) >= MAX_EDITOR_LENGTH))
                {
                    skipAll = true;
                    break;
                }
                appendEditorSpan(builder, editors[i], i > 0);
            }

            if (skipAll)
            {
                String moreString = "More";


                builder.append("... ");
                int start = builder.length();
                int end = start + moreString.length();
                builder.append(moreString);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        generateLinkedEditors(editors, false);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hyperlink_blue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else
            {
                // A line of up to ten rows is allowed only when every name fits.
                userAuthorView.setMaxLines(10);
            }

            userAuthorView.setVisibility(View.VISIBLE);
            userAuthorView.setText(builder);
            // LinkMovementMethod is needed for the ClickableSpans to receive taps.
            userAuthorView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else
        {
            userAuthorView.setVisibility(View.GONE);
        }

    }

    /**
     * Adds the separator before every name except the first, then the name. Only DailyRound users
     * get a clickable span that opens their profile; other names stay plain text.
     */
    public SpannableStringBuilder appendEditorSpan(SpannableStringBuilder builder, final LibraryUserInfo editor, boolean comma)
    {
        String name = editor.getTitle();
        if (comma)
        {
            builder.append(SEPARATOR);
        }
        int start = builder.length();
        int end = start + name.length();
        builder.append(name);

        if(editor.isDailyRoundUser())
        {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view)
                {
                    onEditorNameClicked(editor);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }



    /**
     * Opens the public profile of the editor, identified by their user id.
     */
    public void onEditorNameClicked(LibraryUserInfo editor)
    {
        startActivity(PublicProfileActivity.getLaunchIntent(getContext(), editor.getUserId()));
    }

    /**
     * Adds a references row to the section container; tapping it calls onReferencesClicked.
     */
    private void createReferences()
    {
        final LinearLayout sectionContainer = mRootView.findViewById(R.id.poc_section_container);

        final LinearLayout sectionRoot = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.layout_poc_collapsable_section_references, sectionContainer, false);
        sectionRoot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                POCFragment.this.onReferencesClicked();
            }
        });
        sectionContainer.addView(sectionRoot);
    }

    private void onReferencesClicked()
    {

    }

    /**
     * Only TextInputActivity.REQ_CODE is handled. On RESULT_OK the "Subject" and "Description"
     * extras are sent as a suggestion; any other result shows a cancelled toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == TextInputActivity.REQ_CODE){
            if(resultCode == TextInputActivity.RESULT_OK){
                String subject = data.getStringExtra("Subject");
                String message = data.getStringExtra("Description");

                sendSuggestion(subject, message);

            }
            else {
                Toast.makeText(getContext(), "Oops, you have canceled suggesting us.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stores the subject and message before the request, so the next suggest-edit opens prefilled
     * whether or not the send succeeds. The server receives the subject and message joined by a
     * newline, along with the file id from the intent.
     */
    private void sendSuggestion(String subject, String message) {


        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("We're trying to send your suggestion! Please wait");
        pd.setIndeterminate(true);
        pd.show();

        mSuggestionSubject = subject;
        mSuggestionMessage = message;

        Analytics.onCategory(Category.LIBRARY).withAction(new Action(mPOCFile.getTitle())).recordEvent(Event.SEND_SUGGESTION);

        String fileId = getActivity().getIntent().getStringExtra("Param_File_Id");

        final String suggestion = subject + "\n" + message;
        final LibraryFileResponse libResponse = new LibraryFileResponse();
        libResponse.mFileId = fileId;
        libResponse.mSuggestion = suggestion;
        
        UIController.addSuggestion(getContext(), libResponse, new IResultListener<LibraryFileResponse>() {
            @Override
            public void onResult(LibraryFileResponse libraryFileResponse) {
                if(pd.isShowing()){
                    pd.dismiss();
                }
                int messageResource;
                // The success flag of the response picks either the thank-you or the
                // failed-to-send string.
                if(libraryFileResponse.success) {
                    messageResource = R.string.thanks_for_suggesting_us;
                }
                else{
                    messageResource = R.string.suggestion_failed_to_send;
                }

                // The dialog's context outlives the fragment, so the result shows even after the
                // user has left the page.
                Toast.makeText(pd.getContext(), messageResource, Toast.LENGTH_LONG).show();
            }
        });

    }

}
