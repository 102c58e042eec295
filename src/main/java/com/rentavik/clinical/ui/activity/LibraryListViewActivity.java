/*
 * Lists library entries, either those under one chosen library header or the user's favorites,
 * depending on which launch intent started it. onCreate picks a LibraryListLoaderCallback for that
 * mode, sets the toolbar title, and registers a listener. The listener fills LibraryAdapter with
 * the loaded rows or, when there are none, shows a message and finishes. The search view in the
 * options menu filters the adapter each time the query text changes.
 */
package com.rentavik.clinical.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.callbacks.LibraryListLoaderCallback;
import com.rentavik.clinical.models.library.LibraryHeaderModel;
import com.rentavik.clinical.ui.adapters.LibraryAdapter;

import java.util.ArrayList;

public class LibraryListViewActivity extends BaseActivity{
    /**
     * Extra carrying a serialized LibraryHeaderModel for library mode.
     */
    public static final String PARAM_LIBRARY_ID="Param_Library_Id";
    /**
     * Boolean extra; true selects favorites mode, and in onCreate it takes precedence over a
     * library model when both are present.
     */
    public static final String PARAM_FAVORITE="Favorite";
    private LibraryAdapter mAdapter;
    private LibraryListLoaderCallback mListLoaderCallback;
    private LinearLayout mParentLayout;
    private LibraryHeaderModel mModel;

    public static Intent getLaunchIntentLibrary(Context context,LibraryHeaderModel libraryHeaderModel) {
        Intent intent = new Intent(context, LibraryListViewActivity.class);
        intent.putExtra(PARAM_LIBRARY_ID,libraryHeaderModel);
        return intent;
    }

    public static Intent getLaunchIntentFavorite(Context context) {
        Intent intent = new Intent(context, LibraryListViewActivity.class);
        intent.putExtra(PARAM_FAVORITE,true);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_list_view);
        Toolbar toolbar=findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Null in favorites mode, because getLaunchIntentFavorite puts no model in the intent.
        final LibraryHeaderModel model=(LibraryHeaderModel) getIntent().getSerializableExtra(PARAM_LIBRARY_ID);
        final boolean isFavorite =isFavoriteList();
        // With neither a model nor the favorite flag there is nothing to load, so the activity
        // ends before any adapter or loader exists.
        if(model==null&&isFavorite==false){
            Toast.makeText(this,"Failed to load the library",Toast.LENGTH_SHORT).show();
            finish();
        }else {
            mParentLayout = findViewById(R.id.library_outer_layout);
            mAdapter = new LibraryAdapter(mParentLayout);
            String titleTemp;
            if (isFavoriteList()) {
                mListLoaderCallback = LibraryListLoaderCallback.getLoaderForFavorite(getApplicationContext());
                titleTemp = "Favorites";
            } else {
                mListLoaderCallback = LibraryListLoaderCallback.getLoaderForLibrary(getApplicationContext(), model.getId());
                titleTemp = model.getTitle();
            }
            setActionBarTitle(titleTemp, toolbar);
            // Copied into a final local so the anonymous listener can use it in its message.
            final String titleText = titleTemp;
            mListLoaderCallback.setListLoadedListener(new LibraryListLoaderCallback.OnListLoadedListener() {
                @Override
                public void onListLoaded(LibraryListLoaderCallback loader, ArrayList<LibraryHeaderModel> data) {
                    // In library mode, the loader's rows are narrowed to this model's children
                    // with LibraryHeaderModel.getChilds, while favorites are shown as loaded. An
                    // empty load in either mode shows a toast for that mode and closes the screen.
                    if (data.size() > 0) {
                        if (isFavorite) {
                            mAdapter.setModels(data);
                        } else {
                            ArrayList<LibraryHeaderModel> childs = LibraryHeaderModel.getChilds(model, data);
                            mAdapter.setModels(childs);
                        }

                        mAdapter.create();
                    } else {
                        if (isFavorite) {
                            Toast.makeText(LibraryListViewActivity.this, "You don't have any favorites.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(LibraryListViewActivity.this, "'" + titleText + "' does not have any sub contents", Toast.LENGTH_LONG).show();
                        }

                        finish();
                    }
                }
            });
            // The callback's hashCode is the loader id, and onDestroy uses the same value to
            // destroy the loader.
            getSupportLoaderManager().initLoader(mListLoaderCallback.hashCode(), null, mListLoaderCallback);
        }
    }

    public boolean isFavoriteList(){
        return getIntent().getBooleanExtra(PARAM_FAVORITE,false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_bar, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The inner text field is looked up by its id to set the text and hint colour and to make
        // it focusable.
        EditText searchEdit = searchView.findViewById(R.id.search_src_text);
        searchEdit.setTextColor(Color.WHITE);
        searchEdit.setHint("Search...");
        searchEdit.setHintTextColor(Color.WHITE);
        searchEdit.setCursorVisible(true);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke. Returning false here and on submit leaves the
                // search view's default handling in place.
                onSearch(newText);
                return false;
            }
        });
        return true;
    }

    private void onSearch(String search) {
        mAdapter.setSearchString(search);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the loader is never set up when the activity finished early in onCreate
        if (mListLoaderCallback != null) {
            getSupportLoaderManager().destroyLoader(mListLoaderCallback.hashCode());
        }
    }
}
