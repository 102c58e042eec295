/*
 * Defines the schema of the app's local SQLite file "dailyrounds.db" at version 13 and migrates
 * older copies up to it. SQLiteOpenHelper calls onCreate on a fresh install to build all eighteen
 * tables. It calls onUpgrade when the stored version is lower, and that method rebuilds the same
 * schema by dropping, creating and altering tables one step at a time. The two paths must stay in
 * step. A table or column added in onCreate needs a matching upgrade step. Each step's guards
 * depend on which earlier steps already built a table with its current columns.
 */
package com.rentavik.clinical.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DailyroundsDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored version as
	 * oldVersion. Going to 14, for example, needs a new block guarded by oldVersion <= 13 at the
	 * end of onUpgrade.
	 */
	private static final int DATABASE_VERSION = 13;
	/**
	 * A different name opens a different file, which starts empty and goes through onCreate.
	 */
	private static final String DATABASE_NAME = "dailyrounds.db";
	private Context mContext;

	/**
	 * The null cursor factory gives default cursors. The file is not opened here but on the first
	 * request for a readable or writable database.
	 */
	public DailyroundsDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Runs only for a database that has no stored version yet, and onUpgrade's version-1 path
	 * reuses it. Every statement is a plain CREATE TABLE, so none of these tables may exist
	 * beforehand.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// The composite UNIQUE lets the same rounds_id appear once per type. A second insert with
		// the same pair fails under the default ABORT rule unless the caller asks for another
		// conflict algorithm.
		db.execSQL(" CREATE TABLE rounds ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "rounds_id TEXT, "
				+ "title TEXT, "
				+ "case_type INTEGER, "
				+ "type INTEGER, "
				+ "body TEXT, "
				+ "topics TEXT, "
				+ "published INTEGER, "
				+ "share_title TEXT, "
				+ "is_fav INTEGER, "
				+ "sort_order INTEGER, "
				+ "dont_consider INTEGER, "
				+ "is_myround INTEGER, "
				+ "is_solved INTEGER, "
				+ "is_thanked INTEGER, "
				+ "is_verified_comment INTEGER, "
				+ "last_updated INTEGER, " + "options TEXT, "
				+ "source TEXT, " + "answer TEXT,"
				+ "thumbnail_url TEXT,"
				+ "thumbnails BLOB,"
				+ "img_width INTEGER, " + "img_height INTEGER, "
				+ "user_id TEXT, " + "user_name TEXT, " + "user_profession TEXT, "
				+ "user_badge TEXT, " + "external_content TEXT, "
				+ "user_speciality TEXT, " + "profile_pic TEXT, "
				+ "rounds_ref TEXT, " + "user_comment_count INTEGER, "
				+ "user_thank_count INTEGER, "
				+ "round_dismissed INTEGER, "
				+ "UNIQUE( type , rounds_id));");

		// Same columns as rounds except is_myround, in a different order, with the same per-type
		// uniqueness of rounds_id.
		db.execSQL(" CREATE TABLE publishedrounds ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "rounds_id TEXT, "
				+ "title TEXT, "
				+ "share_title TEXT, "
				+ "case_type INTEGER, "
				+ "type INTEGER, "
				+ "sort_order INTEGER, "
				+ "body TEXT, "
				+ "topics TEXT, "
				+ "published INTEGER, "
				+ "is_fav INTEGER, "
				+ "is_verified_comment INTEGER, "
				+ "dont_consider INTEGER, "
				+ "is_solved INTEGER, "
				+ "is_thanked INTEGER, "
				+ "last_updated INTEGER, " + "options TEXT, "
				+ "source TEXT, " + "answer TEXT,"
				+ "thumbnail_url TEXT,"
				+ "thumbnails BLOB,"
				+ "img_width INTEGER, " + "img_height INTEGER, "
				+ "user_id TEXT, " + "user_name TEXT, " + "user_profession TEXT, "
				+ "user_badge TEXT, " + "external_content TEXT, "
				+ "user_speciality TEXT, " + "profile_pic TEXT, "
				+ "rounds_ref TEXT, " + "user_comment_count INTEGER, "
				+ "user_thank_count INTEGER, "
				+ "round_dismissed INTEGER, "
				+ "UNIQUE( type , rounds_id));");

		// question_id is unique across the whole table, while rounds_id is not, so many questions
		// can share one rounds_id. sequence holds their order.
		db.execSQL(" CREATE TABLE case_question ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "rounds_id TEXT , question_id TEXT UNIQUE, title TEXT, "
				+ "body TEXT, type INTEGER, "
				+ "options TEXT, answer TEXT, "
				+ "questionrefer TEXT, "
				+ "user_answer TEXT, answer_dis TEXT, "
				+ "thumbnail TEXT, "
				+ "img_height INTEGER, img_width INTEGER, "
				+ "last_updated INTEGER, sequence INTEGER );");

		// Uniqueness is on attemted_speciality alone, not on the pair with user_id. A second row
		// for the same speciality conflicts even when its user_id differs.
		db.execSQL(" CREATE TABLE att_speciality ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_id TEXT, attemted_speciality TEXT UNIQUE, speciality_possible_score INTEGER, "
				+ "speciality_total_score INTEGER );");

		db.execSQL(" CREATE TABLE public_user ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_id TEXT UNIQUE, about_me TEXT, country TEXT, "
				+ "degree TEXT, firstname TEXT, lastname TEXT, location TEXT, profession TEXT, "
				+ "reg_id TEXT, speciality TEXT, "
				+ "user_badge TEXT, profile_pic TEXT, affiliations TEXT, thank_count INTEGER )");

		// Has no _id column. Both user_id and user_email must be unique, and the row also keeps
		// token and refresh_token.
		db.execSQL(" CREATE TABLE local_user ( " + "user_id TEXT UNIQUE, "
				+ "user_email TEXT UNIQUE, " + "about_me TEXT, "
				+ "country TEXT, " + "degree TEXT, " + "fname TEXT, "
				+ "lname TEXT, " + "topics TEXT, " + "location TEXT, "
				+ "total_possible_score INTEGER, " + "total_score INTEGER, "
				+ "profession TEXT, " + "reg_id TEXT, "
				+ "speciality TEXT, "
				+ "user_badge TEXT, " + "profile_pic TEXT, "
				+ "affiliations TEXT, " + "thank_count INTEGER, "
				+ "token TEXT, " + "refresh_token TEXT )");

		// Key-value store in which each key appears at most once.
		db.execSQL(" CREATE TABLE registry ( " + "key TEXT  PRIMARY KEY , "
				+ "value TEXT );");
		// At most one stored request per (type, rounds_id) pair.
		db.execSQL(" CREATE TABLE network_retry ( " + "rounds_id TEXT , "
				+ "type INTEGER , " + "request BLOB , "
				+ "UNIQUE( type,rounds_id));");

		// count starts at 0 when an insert leaves it out.
		db.execSQL("CREATE TABLE inappmessages ( _id TEXT PRIMARY KEY , "
				+ "content_type TEXT, published INTEGER, last_updated INTEGER, "
				+ "content_id TEXT, thumbnail TEXT, title TEXT, user_badge INTEGER, "
				+ "sort_order INTEGER, "
				+ "status INTEGER, "
				+ "count INTEGER DEFAULT 0, "
				+ "user_id TEXT, " + "user_name TEXT, " + "user_profession TEXT, "
				+ "user_profile_pic TEXT, " + "user_speciality TEXT)");

		// Has no primary key or UNIQUE constraint, so inserting the same data twice adds two rows.
		db.execSQL(" CREATE TABLE community ( "
				+ "title TEXT , "
				+ "type INTEGER , "
				+ "user_badge INTEGER, "
				+ "thank_count INTEGER, "
				+ "user_id TEXT , "
				+ "first_name TEXT , "
				+ "last_name TEXT , "
				+ "user_profile_pic TEXT , "
				+ "user_profession TEXT , "
				+ "user_speciality TEXT )"
				);


		db.execSQL(" CREATE TABLE sessions ( _id TEXT PRIMARY KEY, "
				+ "event_id TEXT , eday_opt_title TEXT , eday_title TEXT , "
				+ "last_updated TEXT, "
				+ "eday_ts INTEGER , " + "is_fav INTEGER , "
				+ "hall_no INTEGER , " + "data BLOB , "
				+ "start_time_ts INTEGER ) ");

		// _id is declared both as primary key and in a UNIQUE constraint with ON CONFLICT REPLACE.
		db.execSQL(" CREATE TABLE cards ( _id TEXT PRIMARY KEY, "
				+ "event_id TEXT , " + "data TEXT , " + "last_updated TEXT, "
				+ "UNIQUE(_id) ON CONFLICT REPLACE) ");


		// _id is not a primary key here. The REPLACE rule makes an insert with an existing _id
		// delete the old row and keep the new one.
		db.execSQL(" CREATE TABLE events_meta ( _id TEXT , " + "name TEXT , "
				+ "data TEXT , " + "last_updated TEXT, "
				+ "UNIQUE(_id) ON CONFLICT REPLACE) ");

		// parentid refers to another row's id, and is_data_from_login is 0 unless set.
		db.execSQL(" CREATE TABLE folders ( id TEXT PRIMARY KEY, "
				+ "parentid TEXT , " + "title TEXT , " + "sub_title TEXT , "
				+ "published_status TEXT , " + "last_updated TEXT , "
				+ "type INTEGER , " + "is_fav INTEGER , "
				+ "list_type INTEGER , " + "thumbnail TEXT , "
				+ "is_data_from_login INTEGER DEFAULT 0 , "
				+ "img_height INTEGER , " + "img_width INTEGER );");
		
		// dont_consider, is_outdated and is_part_of_bulk_dwnld all start at 0 when an insert
		// leaves them out.
		db.execSQL(" CREATE TABLE libraryfile ( id TEXT PRIMARY KEY, "
				+ "last_updated INTEGER , is_fav INTEGER , dont_consider INTEGER DEFAULT 0, "
				+ "published_status TEXT , is_outdated INTEGER DEFAULT 0 , "
				+ "is_part_of_bulk_dwnld INTEGER DEFAULT 0, data BLOB );");


		// IS_READ is 0 unless the insert sets it.
		db.execSQL(" CREATE TABLE todayshighlight ( id TEXT PRIMARY KEY, "
				+ "content_id TEXT , card_image TEXT , content_type TEXT , "
				+ "dcard_type INTEGER , " + "title TEXT , "
				+ "sub_title TEXT , " + "thumbnail TEXT , "
				+ "IS_READ INTEGER DEFAULT 0)");

		// One row per file id, with search_count and lastsearchtime updated by callers.
		db.execSQL(" CREATE TABLE recentfilesearch ( "
				+ "recentsearch_fileid TEXT PRIMARY KEY, "
				+ "lastsearchtime TEXT , " + "search_count INTEGER );");

		// is_sent is 0 unless an insert sets it.
		db.execSQL(" CREATE TABLE con ( " + "Id TEXT PRIMARY KEY, "
				+ "name TEXT, " + "phone TEXT, "
				+ "email TEXT, " + "is_sent INTEGER DEFAULT 0); ");
	}

	/**
	 * Steps are cumulative and run in ascending order: every block whose bound is at or above
	 * oldVersion runs. From version 7, for example, the blocks for 7, 8, 9, 11 and 12 all run.
	 * Version 1 alone ends with onCreate. An exception that escapes rolls back the whole upgrade,
	 * and the stored version stays unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Version 1 drops these tables and rebuilds the schema through onCreate, which makes every
		// current table, so no later step runs for it.
		if (oldVersion <= 1) {
			db.execSQL(" DROP TABLE IF EXISTS case_question");
			db.execSQL(" DROP TABLE IF EXISTS local_user");
			db.execSQL(" DROP TABLE IF EXISTS att_speciality");
			db.execSQL(" DROP TABLE IF EXISTS public_user");
			onCreate(db);
			return;
		}

		// Versions 2 and 3 drop the old tables and recreate five tables with their current
		// columns. That is why later steps guard their ALTERs on rounds, case_question and
		// public_user with oldVersion >= 4.
		if (oldVersion <= 3) {
			try 
			{
				// Each DROP uses IF EXISTS. The catch only logs, so the CREATE statements below
				// still run.
				db.execSQL(" DROP TABLE IF EXISTS caseTable ");
				db.execSQL(" DROP TABLE IF EXISTS talk_table ");
				db.execSQL(" DROP TABLE IF EXISTS my_talk_table ");
				db.execSQL(" DROP TABLE IF EXISTS fav_talk_table ");
				db.execSQL(" DROP TABLE IF EXISTS comment_table ");
				db.execSQL(" DROP TABLE IF EXISTS review_table ");
				db.execSQL(" DROP TABLE IF EXISTS case_question");
				db.execSQL(" DROP TABLE IF EXISTS public_user");
			} catch (SQLiteException sqlEx) 
			{
				sqlEx.printStackTrace();
			}
			
			db.execSQL(" CREATE TABLE case_question ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "rounds_id TEXT , question_id TEXT UNIQUE, title TEXT, body TEXT, "
					+ "type INTEGER, options TEXT, answer TEXT, "
					+ "questionrefer TEXT, "
					+ "user_answer TEXT, answer_dis TEXT, "
					+ "thumbnail TEXT, "
					+ "img_height INTEGER, img_width INTEGER, "
					+ "last_updated INTEGER, sequence INTEGER );");
			// Created with every current column. From version 3, for example, the version-7 block
			// skips its ALTERs on rounds, because adding source a second time would raise a
			// duplicate-column error.
			db.execSQL(" CREATE TABLE rounds ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "rounds_id TEXT, "
					+ "title TEXT, "
					+ "case_type INTEGER, "
					+ "type INTEGER, "
					+ "body TEXT, "
					+ "topics TEXT, "
					+ "published INTEGER, "
					+ "share_title TEXT, "
					+ "is_fav INTEGER, "
					+ "sort_order INTEGER, "
					+ "dont_consider INTEGER, "
					+ "is_myround INTEGER, "
					+ "is_solved INTEGER, "
					+ "is_thanked INTEGER, "
					+ "is_verified_comment INTEGER, "
					+ "last_updated INTEGER, " + "options TEXT, "
					+ "source TEXT, " + "answer TEXT,"
					+ "thumbnail_url TEXT,"
					+ "thumbnails BLOB,"
					+ "img_width INTEGER, " + "img_height INTEGER, "
					+ "user_id TEXT, " + "user_name TEXT, " + "user_profession TEXT, "
					+ "user_badge TEXT, " + "external_content TEXT, "
					+ "user_speciality TEXT, " + "profile_pic TEXT, "
					+ "rounds_ref TEXT, " + "user_comment_count INTEGER, "
					+ "user_thank_count INTEGER, "
					+ "round_dismissed INTEGER, "
					+ "UNIQUE( type , rounds_id));");
			db.execSQL(" CREATE TABLE network_retry ( " + "rounds_id TEXT , "
					+ "type INTEGER , " + "request BLOB , "
					+ "UNIQUE( type,rounds_id));");
			db.execSQL(" CREATE TABLE registry ( " + "key TEXT  PRIMARY KEY , "
					+ "value TEXT );");
			db.execSQL(" CREATE TABLE public_user ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "user_id TEXT UNIQUE, about_me TEXT, country TEXT, "
					+ "degree TEXT, firstname TEXT, lastname TEXT, location TEXT, profession TEXT, "
					+ "reg_id TEXT, speciality TEXT, "
					+ "user_badge TEXT, profile_pic TEXT, affiliations TEXT, thank_count INTEGER )");
		}
		// Creates publishedrounds with current columns for every version up to 4. The
		// publishedrounds ALTERs in later steps therefore require oldVersion >= 5.
		if (oldVersion <= 4) {
			db.execSQL(" CREATE TABLE publishedrounds ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "rounds_id TEXT, "
					+ "title TEXT, "
					+ "share_title TEXT, "
					+ "case_type INTEGER, "
					+ "type INTEGER, "
					+ "sort_order INTEGER, "
					+ "body TEXT, "
					+ "topics TEXT, "
					+ "published INTEGER, "
					+ "is_fav INTEGER, "
					+ "is_verified_comment INTEGER, "
					+ "dont_consider INTEGER, "
					+ "is_solved INTEGER, "
					+ "is_thanked INTEGER, "
					+ "last_updated INTEGER, " + "options TEXT, "
					+ "source TEXT, " + "answer TEXT,"
					+ "thumbnail_url TEXT,"
					+ "thumbnails BLOB,"
					+ "img_width INTEGER, " + "img_height INTEGER, "
					+ "user_id TEXT, " + "user_name TEXT, " + "user_profession TEXT, "
					+ "user_badge TEXT, " + "external_content TEXT, "
					+ "user_speciality TEXT, " + "profile_pic TEXT, "
					+ "rounds_ref TEXT, " + "user_comment_count INTEGER, "
					+ "user_thank_count INTEGER, "
					+ "round_dismissed INTEGER, "
					+ "UNIQUE( type , rounds_id));");
		}

		if (oldVersion <= 5) {
			// Clears every queued request before the schema changes.
			db.execSQL("DELETE FROM network_retry");
			db.execSQL("ALTER TABLE local_user ADD COLUMN affiliations TEXT");
			// The three ALTERs share one try, so the first failure skips the rest. From version 3,
			// public_user was just recreated with affiliations, so the first ALTER throws and the
			// other two are not tried. Those columns already exist in that case.
			try {
				db.execSQL("ALTER TABLE public_user ADD COLUMN affiliations TEXT");
				db.execSQL("ALTER TABLE public_user ADD COLUMN firstname TEXT");
				db.execSQL("ALTER TABLE public_user ADD COLUMN lastname TEXT");
			} catch (SQLiteException sqlex) {
				sqlex.printStackTrace();
			}
		}
		
		// Creates inappmessages with sort_order already in place. For that reason the version-7
		// block adds sort_order only when oldVersion is exactly 7.
		if(oldVersion <= 6) {
			db.execSQL("CREATE TABLE inappmessages ( _id TEXT PRIMARY KEY , "
					+ "content_type TEXT, published INTEGER, last_updated INTEGER, "
					+ "content_id TEXT, thumbnail TEXT, title TEXT, user_badge INTEGER, "
					+ "sort_order INTEGER, "
					+ "status INTEGER, "
					+ "count INTEGER DEFAULT 0, "
					+ "user_id TEXT, " + "user_name TEXT, " + "user_profession TEXT, "
					+ "user_profile_pic TEXT, " + "user_speciality TEXT)");
			
			db.execSQL(" CREATE TABLE community ( "
				+ "title TEXT , "
				+ "type INTEGER , "
				+ "user_badge INTEGER, "
				+ "thank_count INTEGER, "
				+ "user_id TEXT , "
				+ "first_name TEXT , "
				+ "last_name TEXT , "
				+ "user_profile_pic TEXT , "
				+ "user_profession TEXT , "
				+ "user_speciality TEXT )"
				);

			// Each ALTER has its own try so that one failure does not skip the others. From
			// version 3, for example, rounds and public_user already carry user_badge, and their
			// ALTERs throw and are logged.
			try {
				db.execSQL("ALTER TABLE publishedrounds ADD COLUMN user_badge TEXT");
			} catch (SQLiteException sqlex) {
				sqlex.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE rounds ADD COLUMN user_badge TEXT");
			} catch (SQLiteException sqlex) {
				sqlex.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE public_user ADD COLUMN user_badge TEXT");
			} catch (SQLiteException sqlex) {
				sqlex.printStackTrace();
			}try {
				// This catch takes android.database.SQLException, which SQLiteException extends,
				// so it covers a wider set of failures than the three above.
				db.execSQL("ALTER TABLE local_user ADD COLUMN user_badge TEXT");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
		
		// The topics ALTER on local_user has no guard or catch, so an exception here rolls back
		// the whole upgrade.
		if(oldVersion <= 7){
			db.execSQL("ALTER TABLE local_user ADD COLUMN topics TEXT");
			
			// Only tables built before the version-3 step need these columns added.
			if(oldVersion >= 4){
				db.execSQL("ALTER TABLE rounds ADD COLUMN source TEXT");
				db.execSQL("ALTER TABLE rounds ADD COLUMN is_verified_comment INTEGER");
				db.execSQL("ALTER TABLE rounds ADD COLUMN external_content TEXT");
				db.execSQL("ALTER TABLE rounds ADD COLUMN share_title TEXT");
				db.execSQL("ALTER TABLE case_question ADD COLUMN questionrefer TEXT");
				db.execSQL("ALTER TABLE rounds ADD COLUMN sort_order INTEGER");
			}
			// Versions 4 and below got publishedrounds from the version-4 block with these columns
			// already present.
			if(oldVersion >= 5){
				db.execSQL("ALTER TABLE publishedrounds ADD COLUMN source TEXT");
				db.execSQL("ALTER TABLE publishedrounds ADD COLUMN is_verified_comment INTEGER");
				db.execSQL("ALTER TABLE publishedrounds ADD COLUMN external_content TEXT");
				db.execSQL("ALTER TABLE publishedrounds ADD COLUMN share_title TEXT");
				db.execSQL("ALTER TABLE publishedrounds ADD COLUMN sort_order INTEGER");
			}
			if(oldVersion == 7){
				db.execSQL("ALTER TABLE inappmessages ADD COLUMN sort_order INTEGER");
			}
		}
		if(oldVersion <= 8){
			
			if(oldVersion >= 4){
				db.execSQL("ALTER TABLE case_question ADD COLUMN body TEXT");
				db.execSQL("ALTER TABLE case_question ADD COLUMN type INTEGER");
				db.execSQL("ALTER TABLE rounds ADD COLUMN topics TEXT");
				db.execSQL("ALTER TABLE rounds ADD COLUMN thumbnails BLOB");
			}
			if(oldVersion >= 5){
				db.execSQL("ALTER TABLE publishedrounds ADD COLUMN thumbnails BLOB");
				db.execSQL("ALTER TABLE publishedrounds ADD COLUMN topics TEXT");
			}
			// Version 1 returned earlier, so this guard holds for every oldVersion that reaches
			// it.
			if(oldVersion >= 2){
				db.execSQL("ALTER TABLE local_user ADD COLUMN reg_id TEXT");
			}
			if(oldVersion >= 4){
				db.execSQL("ALTER TABLE public_user ADD COLUMN reg_id TEXT");
			}
		}
		
		// oldVersion >= 2 holds for every version that reaches here. These three tables are
		// therefore created for any old version from 2 through 9.
		if (oldVersion <= 9) {
			if (oldVersion >= 2) {
				db.execSQL(" CREATE TABLE cards ( _id TEXT PRIMARY KEY, "
						+ "event_id TEXT , " + "data TEXT , "
						+ "last_updated TEXT, "
						+ "UNIQUE(_id) ON CONFLICT REPLACE) ");
				db.execSQL(" CREATE TABLE events_meta ( _id TEXT , "
						+ "name TEXT , " + "data TEXT , "
						+ "last_updated TEXT, "
						+ "UNIQUE(_id) ON CONFLICT REPLACE) ");
				db.execSQL(" CREATE TABLE recentfilesearch ( "
						+ "recentsearch_fileid TEXT PRIMARY KEY, "
						+ "lastsearchtime TEXT , " + "search_count INTEGER );");
			}

		}	
		// Versions 10 and 11 have no blocks of their own below this one and start here, so every
		// version from 2 through 11 gets these five tables.
		if (oldVersion <= 11) {
			if (oldVersion >= 2) {
				
				db.execSQL(" CREATE TABLE folders ( id TEXT PRIMARY KEY, "
						+ "parentid TEXT , " + "title TEXT , " + "sub_title TEXT , "
						+ "published_status TEXT , " + "last_updated TEXT , "
						+ "type INTEGER , " + "is_fav INTEGER , "
						+ "list_type INTEGER , " + "thumbnail TEXT , "
						+ "is_data_from_login INTEGER DEFAULT 0 , "
						+ "img_height INTEGER , " + "img_width INTEGER );");
				
				db.execSQL(" CREATE TABLE libraryfile ( id TEXT PRIMARY KEY, "
						+ "last_updated INTEGER , is_fav INTEGER , dont_consider INTEGER DEFAULT 0, "
						+ "published_status TEXT , is_outdated INTEGER DEFAULT 0 , "
						+ "is_part_of_bulk_dwnld INTEGER DEFAULT 0, data BLOB );");

				db.execSQL(" CREATE TABLE todayshighlight ( id TEXT PRIMARY KEY, "
						+ "content_id TEXT , card_image TEXT , content_type TEXT , "
						+ "dcard_type INTEGER , "
						+ "title TEXT , "
						+ "sub_title TEXT , "
						+ "thumbnail TEXT , "
						+ "IS_READ INTEGER DEFAULT 0)"
						);
				
				// the table may already have been created by the version 9 step above
				db.execSQL(" CREATE TABLE IF NOT EXISTS recentfilesearch ( "
						+ "recentsearch_fileid TEXT PRIMARY KEY, "
						+ "lastsearchtime TEXT , " + "search_count INTEGER );");
				
				db.execSQL(" CREATE TABLE con ( "
						+ "Id TEXT PRIMARY KEY, "
						+ "name TEXT, "
						+ "phone TEXT, "
						+ "email TEXT, "
						+ "is_sent INTEGER DEFAULT 0); "
						);
			}
		}

		// Up to version 9, sessions is created whole, with last_updated included. From 10, 11 or
		// 12 the table is expected to exist already, so only the last_updated column is added.
		// From 9, for example, the CREATE runs; from 10, the ALTER runs.
		if (oldVersion <= 12) {
			if(oldVersion <= 9) {
				db.execSQL(" CREATE TABLE sessions ( _id TEXT PRIMARY KEY, "
						+ "event_id TEXT , eday_opt_title TEXT , eday_title TEXT , "
						+ "last_updated TEXT, "
						+ "eday_ts INTEGER , " + "is_fav INTEGER , "
						+ "hall_no INTEGER , " + "data BLOB , "
						+ "start_time_ts INTEGER ) ");
			}
			else {
				// This ALTER has no catch, so if the column already exists the whole upgrade fails
				// and rolls back.
				db.execSQL("ALTER TABLE sessions ADD COLUMN last_updated TEXT");
			}

		}


	}
}
