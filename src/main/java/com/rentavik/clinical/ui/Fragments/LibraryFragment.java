/*
 * Shows a library screen with a loader-filled list of library headers, fixed favorites and
 * challenges strips, and a search bar that, when focused, dims the screen, collapses the title and
 * shows recent-search suggestions filtered as the user types. onCreateView inflates the layout and
 * captures the back key. onViewCreated wires the strips, calls initializeVariables to build both
 * adapters and the pull-to-refresh layout, then starts two loaders whose results feed those
 * adapters. mIsSearchBarFocused is set by focusSearchBar, cleared by removeFocusOnSearchBar, and
 * read by the back key and container taps. A pull-to-refresh, or a one-shot flag set through
 * refreshDataTask before the view exists, starts a background service.
 */
package com.rentavik.clinical.ui.Fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.analytics.Event;
import com.rentavik.clinical.database.callbacks.LibraryListLoaderCallback;
import com.rentavik.clinical.database.callbacks.RecentSearchLoaderCallback;
import com.rentavik.clinical.models.library.LibraryHeaderModel;
import com.rentavik.clinical.models.library.RecentSearchModel;
import com.rentavik.clinical.services.BackGroundService;
import com.rentavik.clinical.ui.activity.ChallengeActivity;
import com.rentavik.clinical.ui.activity.LibraryListViewActivity;
import com.rentavik.clinical.ui.adapters.LibraryAdapter;
import com.rentavik.clinical.ui.adapters.SearchListAdapter;
import com.rentavik.clinical.utils.AnimUtils;
import com.rentavik.clinical.utils.DesignUtils;

import java.util.ArrayList;

public class LibraryFragment extends Fragment {
    private LibraryListLoaderCallback mListLoaderCallback;
    private RecentSearchLoaderCallback mRecentSearchLoaderCallback;
    private SearchListAdapter mSearchListAdapter;
    private LibraryAdapter mAdapter;
    private View mRootView;
    /**
     * One-shot flag read and cleared in initializeVariables, so it only takes effect if set before
     * onViewCreated runs.
     */
    private boolean mRefreshDataTask = false;

    private View mFileContentContainer;
    private View mTitleContainer;
    /**
     * True from focusSearchBar until removeFocusOnSearchBar; decides whether back presses and
     * container taps close or open the search.
     */
    private boolean mIsSearchBarFocused = false;
    private boolean mIsSuggestionShown = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Taken from the application in initializeVariables and used to bring the delayed refresh back
     * onto the main thread.
     */
    private Handler mUIHandler;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootViewGroup, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_library, rootViewGroup, false);
        // The root must be focusable and focused for its key listener to receive the back key.
        mRootView.setFocusableInTouchMode(true);
        mRootView.requestFocus();
        mRootView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Reacting only to key-down handles a back press once rather than again on key-up.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        // When the search bar is not focused onBackPressed returns false, so the
                        // event is not consumed and the activity handles back as usual.
                        return onBackPressed();
                    }
                }
                return false;
            }
        });
        // Keeps the keyboard hidden when the window gains focus, even though initSearchBar later
        // requests focus on the search view.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return mRootView;
    }

    /**
     * Has no effect once the view is built; the refresh runs the next time initializeVariables
     * does.
     */
    public void refreshDataTask() {
        mRefreshDataTask = true;
    }
    /**
     * A pull gesture refreshes with the spinner shown, unlike the flag-driven refresh, which
     * passes false.
     */
    SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData(true);
        }
    };

    private void initializeVariables(View view) {
        NestedScrollView scrollView = view.findViewById(R.id.scrollView);
        // With nested scrolling off, the inner scroll view does not dispatch nested scroll events
        // to its parents.
        scrollView.setNestedScrollingEnabled(false);
        mSwipeRefreshLayout = mRootView.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        mUIHandler = ((DailyRoundApplication) getActivity().getApplication()).getUIHandler();

        mFileContentContainer = mRootView.findViewById(R.id.file_content_container);

        LinearLayout layout = view.findViewById(R.id.library_outer_layout);
        LinearLayout searchListLayout = view.findViewById(R.id.suggestion_list_layout);

        // Both adapters are handed their container layouts directly and fill them later, when
        // setModels and setSearchString are called.
        mAdapter = new LibraryAdapter(layout);
        mSearchListAdapter = new SearchListAdapter(searchListLayout);
        // Clearing the flag before posting means a flagged refresh runs only once.
        if (mRefreshDataTask) {
            mRefreshDataTask = false;
            ((DailyRoundApplication) getActivity().getApplication()).postWorkDelayed(new Runnable() {
                @Override
                public void run() {
                    // Whatever thread postWorkDelayed uses, this hop makes refreshData run on the
                    // UI handler after the 500 ms delay.
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshData(false);
                        }
                    });
                }
            }, 500);
        }

        // Relies on mRootView, which onCreateView has already set.
        initSearchBar();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Both strips reuse one item layout, so the same child ids are looked up inside each
        // strip.
        View challengesView = view.findViewById(R.id.challenges_strip);
        View favorites = view.findViewById(R.id.favorites_strip);

        ((ImageView) favorites.findViewById(R.id.listitem_library_thumbnail)).setImageResource(R.drawable.ic_star_primary);
        ((ImageView) challengesView.findViewById(R.id.listitem_library_thumbnail)).setImageResource(R.drawable.ic_brain);

        ((TextView) favorites.findViewById(R.id.listitem_library_title)).setText(R.string.favorites);
        ((TextView) challengesView.findViewById(R.id.listitem_library_title)).setText(R.string.challenges_and_reads);

        ((TextView) favorites.findViewById(R.id.listitem_library_sub_title)).setText(R.string.favorites_sub_text);
        ((TextView) challengesView.findViewById(R.id.listitem_library_sub_title)).setText(R.string.challenges_and_reads_sub_text);

        favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onCategory(Category.LIBRARY)
                        .withAction(Action.FAVORITE)
                        .recordEvent(Event.TAPPED);
                startActivity(LibraryListViewActivity.getLaunchIntentFavorite(getContext()));
            }
        });
        challengesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onCategory(Category.LIBRARY)
                        .withAction(Action.CHALLENGES)
                        .recordEvent(Event.TAPPED);
                startActivity(ChallengeActivity.getLaunchIntent(getActivity()));
            }
        });

        DesignUtils.addRipple(challengesView);

        // Must come before the loaders start, because their listeners write into mAdapter and
        // mSearchListAdapter.
        initializeVariables(view);

        mListLoaderCallback = LibraryListLoaderCallback.getLoaderForRoot(getActivity().getApplicationContext());
        mListLoaderCallback.setListLoadedListener(new LibraryListLoaderCallback.OnListLoadedListener() {
            @Override
            public void onListLoaded(LibraryListLoaderCallback callback, ArrayList<LibraryHeaderModel> models) {
                // The loaded list is narrowed by getChilds with a null first argument before it
                // reaches the adapter; refreshViews(null) then resets the adapter's search string
                // to empty.
                ArrayList<LibraryHeaderModel> childs = LibraryHeaderModel.getChilds(null, models);
                mAdapter.setModels(childs);
                refreshViews(null);

            }
        });

//      initializing recent searches

        mRecentSearchLoaderCallback = RecentSearchLoaderCallback.newInstance(getActivity().getApplicationContext());
        mRecentSearchLoaderCallback.setListLoadedListener(new RecentSearchLoaderCallback.OnListLoadedListener() {
            @Override
            public void onListLoaded(RecentSearchLoaderCallback callback, ArrayList<RecentSearchModel> models) {
                // Every reload resets the suggestion filter to empty, even if the search view
                // still holds text.
                mSearchListAdapter.setModels(models);
                refreshSuggestions(null);
            }
        });

        // Each loader id is its callback's hash code; onDestroy uses the same codes, and
        // initLoader reuses an existing loader with that id instead of creating a new one.
        getLoaderManager().initLoader(mListLoaderCallback.hashCode(), null, mListLoaderCallback);
        getLoaderManager().initLoader(mRecentSearchLoaderCallback.hashCode(), null, mRecentSearchLoaderCallback);

        View libraryContentContainer = mRootView.findViewById(R.id.library_content_container);
        // Tapping the content area toggles the search bar between focused and unfocused.
        libraryContentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsSearchBarFocused) {
                    removeFocusOnSearchBar();
                } else {
                    focusSearchBar();
                }
            }
        });
    }

    /**
     * The file content hides at once, but suggestions appear only after the 300 ms title collapse
     * ends, because showSuggestions runs as the end callback.
     */
    public void focusSearchBar() {
        collapseContent();
        focusSearchBar(new Runnable() {
            @Override
            public void run() {
                showSuggestions();
            }
        });

    }

    /**
     * The flag is set as soon as this returns, while the title is still animating, so a back press
     * during the animation already unfocuses the search.
     */
    public void focusSearchBar(Runnable runnable) {
        mSwipeRefreshLayout.setBackgroundResource(R.color.dim_color);
        // While focused, a tap on the dimmed scroll container closes the search;
        // removeFocusOnSearchBar removes this listener again.
        mSwipeRefreshLayout.findViewById(R.id.scrollContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeFocusOnSearchBar();
            }
        });

        final View titleContainer = mRootView.findViewById(R.id.title_container);
        AnimUtils.collapse(titleContainer, 300, new AnimUtils.AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                titleContainer.setVisibility(View.GONE);
                // The runnable may be null; this overload is public, so callers can collapse the
                // title without showing suggestions.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        mRootView.findViewById(R.id.search_closed_area).setVisibility(View.GONE);
        final SearchView searchView = mRootView.findViewById(R.id.frag_lib_search_view);
        // Passing false expands the search view into its text field instead of leaving it as an
        // icon.
        searchView.setIconified(false);
        searchView.setVisibility(View.VISIBLE);
        mIsSearchBarFocused = true;
    }

    private void collapseContent() {
        mFileContentContainer.setVisibility(View.GONE);
    }

    public void expandContent() {
        mFileContentContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Undoes focusSearchBar, but the title reappears at once with no animation while the
     * suggestions collapse with one.
     */
    public void removeFocusOnSearchBar() {
        //removing background dim
        mSwipeRefreshLayout.setBackgroundResource(R.color.lib_background_color);
        mSwipeRefreshLayout.findViewById(R.id.scrollContainer).setOnClickListener(null);

        mIsSearchBarFocused = false;
        // The title view is looked up again each call rather than cached from focusSearchBar.
        mTitleContainer = mRootView.findViewById(R.id.title_container);
        mTitleContainer.setVisibility(View.VISIBLE);
        final SearchView searchView = mRootView.findViewById(R.id.frag_lib_search_view);
        searchView.setVisibility(View.GONE);
        mRootView.findViewById(R.id.search_closed_area).setVisibility(View.VISIBLE);
        hideSuggestions();
        expandContent();
    }

    private void showSuggestions() {
        mIsSuggestionShown = true;
        // The suggestion list is found inside library_content_container, the same lookup
        // hideSuggestions uses.
        View suggestionsList = mRootView.findViewById(R.id.library_content_container)
                .findViewById(R.id.suggestion_list_layout);
        suggestionsList.setVisibility(View.VISIBLE);
        AnimUtils.expand(suggestionsList, null);
    }

    private void hideSuggestions() {
        hideSuggestions(null);
    }

    private void hideSuggestions(Runnable runnable) {
        final LinearLayout suggestionsList = mRootView.findViewById(R.id.library_content_container)
                .findViewById(R.id.suggestion_list_layout);
        mIsSuggestionShown = false;
        // With no children the list is not animated or set to GONE, and the runnable runs right
        // away.
        if (suggestionsList.getChildCount() > 0) {
            AnimUtils.collapse(suggestionsList, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding only after the collapse ends lets the animation finish before the
                    // list stops taking space.
                    suggestionsList.setVisibility(View.GONE);
                    if (runnable != null) {
                        runnable.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public void initSearchBar() {
        final SearchView searchView = mRootView.findViewById(R.id.frag_lib_search_view);
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Attaches the hosting activity's searchable configuration, which SearchView uses when a
        // query is submitted.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // search_src_text is the id of the SearchView's inner text field, styled here for dark
        // text on a light background.
        EditText searchEdit = searchView.findViewById(R.id.search_src_text);
        searchEdit.setTextColor(Color.BLACK);
        searchEdit.setHint("Search...");
        searchEdit.setHintTextColor(Color.GRAY);
        searchEdit.setCursorVisible(true);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchView.setIconified(false);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                removeFocusOnSearchBar();
                // Returning false lets SearchView carry out its normal close handling after the
                // fragment unfocuses.
                return false;
            }
        });
        searchView.requestFocusFromTouch();
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.requestFocus();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submission to SearchView's default handling under the
                // searchable configuration.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {
                // Each text change refilters only the suggestions; the main library list is not
                // filtered here.
                refreshSuggestions(searchText);

                return false;
            }
        });
    }

    /**
     * The text is trimmed and null becomes empty, so "  ecg " filters on "ecg". Only a non-empty
     * query with zero displayed results is logged, once per change, so typing "x", "xy", "xyz"
     * with no matches records three events, each carrying the trimmed text.
     */
    public void refreshSuggestions(String searchText) {
        String s = searchText == null ? "" : searchText.trim();
        mSearchListAdapter.setSearchString(s);
        mSearchListAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(s)) {
            int searchResultCount = mSearchListAdapter.getResultDisplayCount();
            if (searchResultCount == 0) {
                Analytics.onCategory(Category.LIBRARY)
                        .withAction(Action.SEARCH_NOT_FOUND)
                        .recordEvent(new Event(s));
            }
        }
    }

    /**
     * Trims the text the same way for the library list; null clears the filter.
     */
    public void refreshViews(String searchText) {
        String s = searchText == null ? "" : searchText.trim();
        mAdapter.setSearchString(s);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void refreshData(boolean isPullToRefresh) {
        // The delayed runnable can fire after the fragment has detached, when there is no activity
        // to start the service from.
        if (getActivity() == null)
            return;
        if (isPullToRefresh) {
            // The spinner is switched off after a fixed 2000 ms, whether or not the service has
            // finished.
            mSwipeRefreshLayout.setRefreshing(true);
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, 2000);
        }
        initService();
    }

    private void initService() {
        // The service receives RETRYANDLIB under its TYPE key, which selects the work it does for
        // this screen.
        Intent intent = new Intent(getActivity(), BackGroundService.class);
        intent.putExtra(BackGroundService.TYPE, BackGroundService.RETRYANDLIB);
        getActivity().startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loaders are destroyed with the same hash-code ids they were started with in
        // onViewCreated.
        getLoaderManager().destroyLoader(mListLoaderCallback.hashCode());
        getLoaderManager().destroyLoader(mRecentSearchLoaderCallback.hashCode());
    }

    /**
     * Returns true only when it closed the search; otherwise it hides the keyboard and returns
     * false so back goes on to the activity.
     */
    public boolean onBackPressed() {
        boolean isHandled = false;
        if (mIsSearchBarFocused) {
            removeFocusOnSearchBar();
            isHandled = true;
        } else {
            hideSoftKeyboard();
        }
        return isHandled;
    }

    public void hideSoftKeyboard() {
        // The keyboard is hidden through the focused view's window token, so nothing happens when
        // no view has focus.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
