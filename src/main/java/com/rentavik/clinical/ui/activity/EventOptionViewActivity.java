/*
 * Shows the distinct option titles of one event day as a list, or skips straight to the time-slot
 * screen when there is at most one option. onCreate reads the event id, day timestamp and names
 * from the launch extras, sets the toolbar title, then starts a loader. The loader queries the
 * sessions provider with a raw grouped statement, collects one title per returned row into a
 * String array, and onLoadFinished hands that array to showOptions. The loader also watches the
 * sessions URI, so a data change reruns the query and calls showOptions again.
 */
package com.rentavik.clinical.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.loader.ObjectAsyncLoader;
import com.rentavik.clinical.models.event.Event;

public class EventOptionViewActivity extends BaseActivity {

	public static final String PARAM_EVENT_ID = "eventID";
	public static final String PARAM_EVENT_DAY_LONG = "eventDayLong";
	public static final String PARAM_EVENT_DAY_NAME = "eventDay";
	public static final String PARAM_EVENT_NAME = "eventName";

	private String mEventId;
	private long mEventDayLong;
	private String mEventDayName;
	private String mEventName;

	private AgendaCallbacks mAgendaCallbacks = new AgendaCallbacks();

	/**
	 * Packs the event's id, day timestamp and day title along with the given event name, under the
	 * keys onCreate reads back.
	 */
	public static Intent getLaunchIntent(Context context, Event event, String eventName) {
		Intent intent = new Intent(context, EventOptionViewActivity.class);
		intent.putExtra(PARAM_EVENT_ID, event.getEventId());
		intent.putExtra(PARAM_EVENT_DAY_LONG, event.getEventDayLong());
		intent.putExtra(PARAM_EVENT_NAME, eventName);
		intent.putExtra(PARAM_EVENT_DAY_NAME, event.getEventDayTitle());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_optionview);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = savedInstanceState;
		}
		if (extras != null) {
			mEventId = extras.getString(PARAM_EVENT_ID);
			// getLong yields 0 when the key is absent.
			mEventDayLong = extras.getLong(PARAM_EVENT_DAY_LONG);
			mEventName = extras.getString(PARAM_EVENT_NAME);
			mEventDayName = extras.getString(PARAM_EVENT_DAY_NAME);
		} else {
			Toast.makeText(this, "Unable to load the event day", Toast.LENGTH_SHORT).show();
		}
		Toolbar toolbar = findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		setActionBarTitle(mEventName + ":" + mEventDayName, toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The loader id is the callbacks object's hash, so one loader is tied to this callbacks
		// instance.
		getSupportLoaderManager().initLoader(mAgendaCallbacks.hashCode(), null, mAgendaCallbacks);
		
	}
	
	public void showOptions(final String[] options) {
		// Zero or one option means there is nothing to choose, so the time-slot screen opens with
		// a null option; that screen treats an empty option as "all sessions of the day".
		if(options.length < 2) {
			startActivity(EventTimeSlotActivity.getLaunchIntent(EventOptionViewActivity.this, mEventDayLong, null, mEventName, mEventId));
			// Finishing removes this screen from the back stack, so Back from the time slots skips
			// it.
			finish();
		}else {
			ListView listView = findViewById(R.id.event_option_list);
			ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.listitem_event_option, R.id.innerlist_title, options);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String option = options[position];
					// Records which option was viewed, with the event name as the action and the
					// option title as its id.
					Analytics.onCategory(Category.AGENDA).withAction(new Action(mEventName).setId(option)).recordEvent(com.rentavik.clinical.analytics.Event.VIEWED);
					// Unlike the single-option path, this screen stays open, so Back returns to
					// the option list.
					startActivity(EventTimeSlotActivity.getLaunchIntent(EventOptionViewActivity.this, mEventDayLong, option, mEventName, mEventId));
				}
			});
		}
	}

	@Override
	public boolean isTransitionAnimationEnabled() {
		return true;
	}

	private class AgendaCallbacks implements LoaderManager.LoaderCallbacks<ObjectAsyncLoader.Result> {

		@Override
		public Loader<ObjectAsyncLoader.Result> onCreateLoader(int id, Bundle args) {

			return new ObjectAsyncLoader(mContext) {
				@Override
				public ObjectAsyncLoader.Result loadInBackground() {
					Result result = new ObjectAsyncLoader.Result();

					// the whole statement goes in as the selection of the custom uri
					String selection = "SELECT * FROM sessions WHERE event_id = '"
							+ String.valueOf(mEventId).replace("'", "''")
							+ "' AND eday_ts='" + mEventDayLong
							+ "' GROUP BY eday_opt_title ORDER BY eday_opt_title ASC ";

					Cursor cursor = getContentResolver().query(Tables.appendCustom(Tables.Sessions.CONTENT_URI.buildUpon()).build(), null, selection, null,
							null);
					if (cursor != null) {

						// Sized to the row count; a row whose read fails keeps a null entry
						// because index still advances.
						String[] list = new String[cursor.getCount()];
						int index = 0;
						if(cursor.moveToFirst()) {
							do {
								try {
									list[index] = cursor.getString(cursor.getColumnIndex("eday_opt_title"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								index++;
							} while (cursor.moveToNext());
						}
						cursor.close();
						result.object = list;
					}
					return result;
				}

				@Override
				protected void registerContentObserver(ContentObserver observer) {
					// Observing descendants too means any change under the sessions URI triggers a
					// reload.
					getContentResolver().registerContentObserver(Tables.Sessions.CONTENT_URI, true, observer);
				}

				@Override
				protected void unRegisterContentObserver(ContentObserver observer) {
					getContentResolver().unregisterContentObserver(observer);
				}
			};
		}

		@Override
		public void onLoadFinished(Loader<ObjectAsyncLoader.Result> loader, ObjectAsyncLoader.Result data) {
			// A null cursor leaves data.object unset, and then there are no options to show.
			if (data.object != null) {
				showOptions((String[])data.object);
			}
		}

		@Override
		public void onLoaderReset(Loader<ObjectAsyncLoader.Result> loader) {

		}
	}
}
