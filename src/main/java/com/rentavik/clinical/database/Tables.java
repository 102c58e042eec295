/*
 * Describes the SQLite schema and the content-provider addresses for the app's local database.
 * Each nested class holds one table's name, its column names and, for most tables, a pair of
 * content URIs under AUTHORITY that differ only in the notify query value. The top-level strings
 * build CREATE TABLE and ALTER TABLE statements from those names. Rounds and PublishedRounds
 * inherit one column set from RoundsBaseColumns, and several tables get the user_badge column
 * through the BADGE interface. Every string here joins compile-time constants, so the DDL is fixed
 * when the class is compiled and does not depend on the order in which static fields are
 * initialised.
 */
package com.rentavik.clinical.database;

import android.net.Uri;

import com.rentavik.clinical.constants.Constants;

/**
 * Holds only static constants, nested classes and one static helper, so it works as a namespace
 * rather than as an object with state.
 */
public class Tables {

    public final static String AUTHORITY = "com.rentavik.apiconrounds.contentprovider";

    /**
     * Builds " CREATE TABLE public_user ( _id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT
     * UNIQUE, ... thank_count INTEGER )". user_badge comes from BADGE, which Users implements.
     * Because user_id is UNIQUE, a second row with the same user_id breaks the constraint, while
     * SQLite still lets several rows hold NULL there.
     */
    public static final String CREATE_USERS_TABLE = " CREATE TABLE " + Users.TABLENAME + " ( "
            + Users._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Users.USER_ID + " TEXT UNIQUE, "
            + Users.ABOUT_ME + " TEXT, "
            + Users.COUNTRY + " TEXT, "
            + Users.DEGREE + " TEXT, "
            + Users.FIRSTNAME + " TEXT, "
            + Users.LASTNAME + " TEXT, "
            + Users.LOCATION + " TEXT, "
            + Users.PROFESSION + " TEXT, "
            + Users.REG_ID + " TEXT, "
            + Users.SPECIALITY + " TEXT, "
            + Users.USER_BADGE + " TEXT, "
            + Users.PROFILE_PIC + " TEXT, "
            + Users.AFFILIATION + " TEXT, "
            + Users.THANK_COUNT + " INTEGER )";

    /**
     * The folder id is a caller-supplied TEXT primary key, not a generated number, so one row
     * exists per id. is_data_from_login falls back to 0 when an insert leaves it out. parentid is
     * plain TEXT with no foreign-key clause, so the schema does not check that it names an
     * existing folder.
     */
    public static final String CREATE_FOLDER_TABLE = " CREATE TABLE " + Folders.TABLENAME + " ( "
            + Folders.ID + " TEXT PRIMARY KEY, "
            + Folders.PARENT_ID + " TEXT , "
            + Folders.TITLE + " TEXT , "
            + Folders.SUB_TITLE + " TEXT , "
            + Folders.PUBLISHED_STATUS + " TEXT , "
            + Folders.LAST_UPDATED + " TEXT , "
            + Folders.TYPE + " INTEGER , "
            + Folders.IS_FAV + " INTEGER , "
            + Folders.LIST_TYPE + " INTEGER , "
            + Folders.THUMBNAIL + " TEXT , "
            + Folders.IS_LOGIN_DATA + " INTEGER DEFAULT 0 , "
            + Folders.IMAGE_HEIGHT + " INTEGER , "
            + Folders.IMAGE_WIDTH + " INTEGER );";

    /**
     * Keeps one row per library file id, with its content in the data BLOB. dont_consider,
     * is_outdated and is_part_of_bulk_dwnld each default to 0 when an insert omits them. Here
     * last_updated is declared INTEGER, whereas the folders table declares its last_updated as
     * TEXT.
     */
    public static final String CREATE_LIBFILE_TABLE = " CREATE TABLE " + LibraryFile.TABLENAME + " ( "
            + LibraryFile.ID + " TEXT PRIMARY KEY, "
            + LibraryFile.LAST_UPDATED + " INTEGER , "
            + LibraryFile.IS_FAV + " INTEGER , "
            + LibraryFile.DONT_CONSIDER + " INTEGER DEFAULT 0, "
            + LibraryFile.PUBLISHED_STATUS + " TEXT , "
            + LibraryFile.IS_OUTDATED + " INTEGER DEFAULT 0 , "
            + LibraryFile.IS_PART_OF_BULK_DOWNLOAD + " INTEGER DEFAULT 0, "
            + LibraryFile.DATA + " BLOB );";

    /**
     * Because recentsearch_fileid is the primary key, each file has at most one row. A repeated
     * search has to update search_count and lastsearchtime on that row, because a second insert
     * with the same id is rejected.
     */
    public static final String CREATE_RECENT_SEARCH_TABLE = " CREATE TABLE " + RecentFileSearch.TABLENAME + " ( "
            + RecentFileSearch.ID + " TEXT PRIMARY KEY, "
            + RecentFileSearch.LAST_SEARCH_TIME + " TEXT , "
            + RecentFileSearch.SEARCH_COUNT + " INTEGER );";

    /**
     * The read flag's column is spelled "IS_READ" in upper case and defaults to 0. SQLite matches
     * column names without regard to case, so queries that write is_read still reach it.
     */
    public static final String CREATE_TODAYS_TABLE = " CREATE TABLE " + TodaysHighlight.TABLENAME + " ( "
            + TodaysHighlight.ID + " TEXT PRIMARY KEY, "
            + TodaysHighlight.CONTENT_ID + " TEXT , "
            + TodaysHighlight.CARD_IMAGE + " TEXT , "
            + TodaysHighlight.CONTENT_TYPE + " TEXT , "
            + TodaysHighlight.DCARD_TYPE + " INTEGER , "
            + TodaysHighlight.TITLE + " TEXT , "
            + TodaysHighlight.SUB_TITLE + " TEXT , "
            + TodaysHighlight.THUMBNAIL + " TEXT , "
            + TodaysHighlight.IS_READ + " INTEGER DEFAULT 0)";

    /**
     * Creates the table named "sessions". eday_ts and start_time_ts are INTEGER, so sorting on
     * them is numeric, while last_updated is TEXT and compares as a string. The session's full
     * payload sits in the data BLOB.
     */
    public static final String CREATE_EVENT_TABLE = " CREATE TABLE " +
            Sessions.TABLENAME + " ( "
            + Sessions._ID + " TEXT PRIMARY KEY, "
            + Sessions.EVENT_ID + " TEXT , "
            + Sessions.SUB_DAY_TITLE + " TEXT , "
            + Sessions.DAY_TITLE + " TEXT , "
            + Sessions.LAST_UPDATED + " TEXT, "
            + Sessions.SESSION_DAY_TS + " INTEGER , "
            + Sessions.IS_FAVOURITED + " INTEGER , "
            + Sessions.HALL_NO + " INTEGER , "
            + Sessions.DATA + " BLOB , "
            + Sessions.START_TIME_TS + " INTEGER ) ";

    /**
     * _id carries no PRIMARY KEY here, but UNIQUE(_id) ON CONFLICT REPLACE means that inserting an
     * _id already present deletes the old row and stores the new one instead of failing. The
     * clause spells _id literally, so renaming EventsMeta._ID also needs this text changed.
     */
    public static final String CREATE_EVENTS_META_TABLE = " CREATE TABLE " +
            EventsMeta.TABLENAME + " ( "
            + EventsMeta._ID + " TEXT , "
            + EventsMeta.NAME + " TEXT , "
            + EventsMeta.DATA + " TEXT , "
            + EventsMeta.LAST_UPDATED + " TEXT, UNIQUE(_id) ON CONFLICT REPLACE) ";

    /**
     * Declares _id as TEXT PRIMARY KEY and also adds the same literal UNIQUE(_id) ON CONFLICT
     * REPLACE clause used for events_meta. Renaming Cards._ID leaves that clause naming the old
     * column.
     */
    public static final String CREATE_CARDS_TABLE = " CREATE TABLE " +
            Cards.TABLENAME + " ( "
            + Cards._ID + " TEXT PRIMARY KEY, "
            + Cards.EVENT_ID + " TEXT , "
            + Cards.DATA + " TEXT , "
            + Cards.LAST_UPDATED + " TEXT, UNIQUE(_id) ON CONFLICT REPLACE) ";

    /**
     * The local _id is generated by AUTOINCREMENT, while question_id is the UNIQUE key that
     * callers match on. rounds_id is plain TEXT with no foreign-key clause, so linking a question
     * to a round depends only on equal values.
     */
    public static final String CREATE_QUESTION_TABLE = " CREATE TABLE " + Question.TABLENAME + " ( "
            + Question._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Question.ROUNDS_ID + " TEXT , "
            + Question.QUESTION_ID + " TEXT UNIQUE, "
            + Question.TITLE + " TEXT, "
            + Question.BODY + " TEXT, "
            + Question.TYPE + " INTEGER, "
            + Question.OPTIONS + " TEXT, "
            + Question.ANSWER + " TEXT, "
            + Question.REFERENCES + " TEXT, "
            + Question.USER_ANSWER + " TEXT, "
            + Question.ANSWER_DESCRIPTION + " TEXT, "
            + Question.THUMBNAIL + " TEXT, "
            + Question.IMAGE_HEIGHT + " INTEGER, "
            + Question.IMAGE_WIDTH + " INTEGER, "
            + Question.LAST_UPDATED + " INTEGER, "
            + Question.OPTION_SEQUENCE + " INTEGER );";

    /**
     * UNIQUE(type, rounds_id) lets one rounds_id appear once per type. For example, rows (1, "r9")
     * and (2, "r9") can coexist, but a second (1, "r9") breaks the constraint. The clause names
     * the columns literally. The column set is RoundsBaseColumns plus user_badge from BADGE plus
     * is_myround, and is_myround is the one column that the published table lacks.
     */
    public static final String CREATE_ROUNDS_TABLE = " CREATE TABLE " + Rounds.TABLENAME + " ( "
            + Rounds._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + Rounds.ROUNDS_ID + " TEXT, "
            + Rounds.TITLE + " TEXT, "
            + Rounds.CASE_TYPE + " INTEGER, "
            + Rounds.TYPE + " INTEGER, "
            + Rounds.BODY + " TEXT, "
            + Rounds.TOPICS + " TEXT, "
            + Rounds.PUBLISHED + " INTEGER, "
            + Rounds.SHARE_TITLE + " TEXT, "
            + Rounds.IS_FAV + " INTEGER, "
            + Rounds.SORT_ORDER + " INTEGER, "
            + Rounds.DONT_CONSIDER + " INTEGER, "
            + Rounds.IS_MYROUND + " INTEGER, "
            + Rounds.IS_SOLVED + " INTEGER, "
            + Rounds.IS_THANKED + " INTEGER, "
            + Rounds.IS_VERIFIED_COMMENT + " INTEGER, "
            + Rounds.LAST_UPDATED + " INTEGER, "
            + Rounds.OPTIONS + " TEXT, "
            + Rounds.SOURCE + " TEXT, "
            + Rounds.ANSWER + " TEXT,"
            + Rounds.THUMBNAIL_URL + " TEXT,"
            + Rounds.THUMBNAILS + " BLOB,"
            + Rounds.IMG_WIDTH + " INTEGER, "
            + Rounds.IMG_HEIGHT + " INTEGER, "
            + Rounds.USER_ID + " TEXT, "
            + Rounds.USER_NAME + " TEXT, "
            + Rounds.USER_PROFESSION + " TEXT, "
            + Rounds.USER_BADGE + " TEXT, "
            + Rounds.EXTERNAL_CONTENT + " TEXT, "
            + Rounds.USER_SPECIALITY + " TEXT, "
            + Rounds.USER_IMAGE_URL + " TEXT, "
            + Rounds.REFERENCES + " TEXT, "
            + Rounds.USER_COMMENT_COUNT + " INTEGER, "
            + Rounds.USER_THANK_COUNT + " INTEGER, "
            + Rounds.ROUND_DISMISSED + " INTEGER, UNIQUE( type , rounds_id));";

    /**
     * Takes the same columns and the same literal UNIQUE(type, rounds_id) as the rounds table,
     * minus is_myround, listed in a different order. The order is harmless for access by column
     * name but matters for any positional use, such as SELECT *.
     */
    public static final String CREATE_PUBLISHED_ROUNDS_TABLE = " CREATE TABLE " + PublishedRounds.TABLENAME + " ( "
            + PublishedRounds._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PublishedRounds.ROUNDS_ID + " TEXT, "
            + PublishedRounds.TITLE + " TEXT, "
            + PublishedRounds.SHARE_TITLE + " TEXT, "
            + PublishedRounds.CASE_TYPE + " INTEGER, "
            + PublishedRounds.TYPE + " INTEGER, "
            + PublishedRounds.SORT_ORDER + " INTEGER, "
            + PublishedRounds.BODY + " TEXT, "
            + PublishedRounds.TOPICS + " TEXT, "
            + PublishedRounds.PUBLISHED + " INTEGER, "
            + PublishedRounds.IS_FAV + " INTEGER, "
            + PublishedRounds.IS_VERIFIED_COMMENT + " INTEGER, "
            + PublishedRounds.DONT_CONSIDER + " INTEGER, "
            + PublishedRounds.IS_SOLVED + " INTEGER, "
            + PublishedRounds.IS_THANKED + " INTEGER, "
            + PublishedRounds.LAST_UPDATED + " INTEGER, "
            + PublishedRounds.OPTIONS + " TEXT, "
            + PublishedRounds.SOURCE + " TEXT, "
            + PublishedRounds.ANSWER + " TEXT,"
            + PublishedRounds.THUMBNAIL_URL + " TEXT,"
            + PublishedRounds.THUMBNAILS + " BLOB,"
            + PublishedRounds.IMG_WIDTH + " INTEGER, "
            + PublishedRounds.IMG_HEIGHT + " INTEGER, "
            + PublishedRounds.USER_ID + " TEXT, "
            + PublishedRounds.USER_NAME + " TEXT, "
            + PublishedRounds.USER_PROFESSION + " TEXT, "
            + PublishedRounds.USER_BADGE + " TEXT, "
            + PublishedRounds.EXTERNAL_CONTENT + " TEXT, "
            + PublishedRounds.USER_SPECIALITY + " TEXT, "
            + PublishedRounds.USER_IMAGE_URL + " TEXT, "
            + PublishedRounds.REFERENCES + " TEXT, "
            + PublishedRounds.USER_COMMENT_COUNT + " INTEGER, "
            + PublishedRounds.USER_THANK_COUNT + " INTEGER, "
            + PublishedRounds.ROUND_DISMISSED + " INTEGER, UNIQUE( type , rounds_id));";

    /**
     * attemted_speciality is UNIQUE by itself rather than together with user_id, so the table can
     * hold only one row per speciality across all user_id values.
     */
    public static final String CREATE_ATTEMPTEDSPECIALITY_TABLE = " CREATE TABLE " +
            AttemptedSpeciality.TABLENAME + " ( "
            + AttemptedSpeciality._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + AttemptedSpeciality.USER_ID + " TEXT, "
            + AttemptedSpeciality.ATTEMTED_SPECIALITY + " TEXT UNIQUE, "
            + AttemptedSpeciality.SPECIALITY_POSSIBLE_SCORE + " INTEGER, "
            + AttemptedSpeciality.SPECIALITY_TOTAL_SCORE + " INTEGER );";

    /**
     * Declares no primary key, so rows are told apart by SQLite's implicit rowid. The UNIQUE pair
     * here is built from the NetworkRetry constants, unlike the literal clauses in the rounds
     * tables, so a given type and rounds_id can have only one pending request BLOB.
     */
    public static final String CREATE_NETWORKRETRY_TABLE = " CREATE TABLE " +
            NetworkRetry.TABLENAME + " ( "
            + NetworkRetry.ROUNDS_ID + " TEXT , "
            + NetworkRetry.TYPE + " INTEGER , "
            + NetworkRetry.REQUEST + " BLOB , UNIQUE( " + NetworkRetry.TYPE + "," + NetworkRetry.ROUNDS_ID + "));";

    /**
     * A simple key/value store: key is the TEXT primary key, so each key maps to at most one value
     * string.
     */
    public static final String CREATE_REGISTRY_TABLE = " CREATE TABLE " +
            Registry.TABLENAME + " ( "
            + Registry.KEY + " TEXT  PRIMARY KEY , "
            + Registry.VALUE + " TEXT );";

    /**
     * count defaults to 0 when an insert leaves it out. user_badge is INTEGER here, but TEXT in
     * public_user, local_user and both rounds tables, so the same badge column name does not carry
     * the same type in every table.
     */
    public static final String CREATE_INAPP_MESSAGE_TABLE = "CREATE TABLE " +
            InAppMessages.TABLENAME + " ( " + InAppMessages._ID + " TEXT PRIMARY KEY , "
            + InAppMessages.CONTENT_TYPE + " TEXT, "
            + InAppMessages.PUBLISHED + " INTEGER, "
            + InAppMessages.LAST_UPDATED + " INTEGER, "
            + InAppMessages.CONTENT_ID + " TEXT, "
            + InAppMessages.THUMBNAIL + " TEXT, "
            + InAppMessages.TITLE + " TEXT, "
            + InAppMessages.USER_BADGE + " INTEGER, "
            + InAppMessages.SORT_ORDER + " INTEGER, "
            + InAppMessages.STATUS + " INTEGER, "
            + InAppMessages.COUNT + " INTEGER DEFAULT 0, "
            + InAppMessages.USER_ID + " TEXT, "
            + InAppMessages.USER_NAME + " TEXT, "
            + InAppMessages.USER_PROFESSION + " TEXT, "
            + InAppMessages.USER_PROFILE_PIC + " TEXT, "
            + InAppMessages.USER_SPECIALITY + " TEXT)";

    /**
     * local_user has no primary key. user_id and user_email are each UNIQUE on their own, so
     * neither may repeat among non-null values. Both token and refresh_token are kept as plain
     * TEXT columns next to the profile fields.
     */
    public static final String CREATE_ACCOUNT_TABLE = " CREATE TABLE " + Account.TABLENAME + " ( "
            + Account.USER_ID + " TEXT UNIQUE, "
            + Account.USER_EMAIL + " TEXT UNIQUE, "
            + Account.USER_ABOUT_ME + " TEXT, "
            + Account.USER_COUNTRY + " TEXT, "
            + Account.USER_DEGREE + " TEXT, "
            + Account.USER_FNAME + " TEXT, "
            + Account.USER_LASTNAME + " TEXT, "
            + Account.TOPICS + " TEXT, "
            + Account.USER_LOCATION + " TEXT, "
            + Account.USER_TOTAL_POSSIBLE_SCORE + " INTEGER, "
            + Account.USER_TOTAL_SCORE + " INTEGER, "
            + Account.USER_PROFESSION + " TEXT, "
            + Account.REG_ID + " TEXT, "
            + Account.USER_SPECIALITY + " TEXT, "
            + Account.USER_BADGE + " TEXT, "
            + Account.USER_PROFILE_PIC + " TEXT, "
            + Account.AFFILIATION + " TEXT, "
            + Account.USER_THANK_COUNT + " INTEGER, "
            + Account.TOKEN + " TEXT, "
            + Account.REFRESH_TOKEN + " TEXT )";

    /**
     * community declares no key or UNIQUE constraint, so inserting the same user twice stores two
     * rows. Replacing its contents requires deleting the old rows first.
     */
    public static final String CREATE_COMMUNITY_TABLE = " CREATE TABLE " + Community.TABLENAME + " ( "
            + Community.TITLE + " TEXT , "
            + Community.TYPE + " INTEGER , "
            + Community.USER_BADGE + " INTEGER, "
            + Community.THANK_COUNT + " INTEGER, "
            + Community.USER_ID + " TEXT , "
            + Community.FIRST_NAME + " TEXT , "
            + Community.LAST_NAME + " TEXT , "
            + Community.USER_PROFILE_PIC + " TEXT , "
            + Community.USER_PROFESSION + " TEXT , "
            + Community.USER_SPECALITY + " TEXT )";

    /**
     * The table is named "con" and its key column is "Id", a TEXT primary key. is_sent starts at 0
     * unless an insert sets it.
     */
    public static final String CREATE_CONTACTS_TABLE = " CREATE TABLE " + Contacts.TABLENAME + " ( "
            + Contacts.ID + " TEXT PRIMARY KEY, "
            + Contacts.NAME + " TEXT, "
            + Contacts.PHONE + " TEXT, "
            + Contacts.EMAIL + " TEXT, "
            + Contacts.IS_SENT + " INTEGER DEFAULT 0); ";


    /**
     * With no WHERE clause, this removes every row from network_retry but keeps the table and its
     * UNIQUE constraint.
     */
    public static final String DELETE_RETRY_DATA = "DELETE FROM " + Tables.NetworkRetry.TABLENAME;

    /* ALTER Tables */

    public static final String ALTER_TABLE_ACCOUNT_TOPICS = "ALTER TABLE " + Account.TABLENAME + " ADD COLUMN topics TEXT";
    /**
     * Each ALTER string adds one column to an existing table. SQLite rejects ADD COLUMN for a
     * column that already exists, and every column added here is already in the matching CREATE
     * statement, so these may only run against databases that were created before that column
     * existed. This one and the topics string spell the column names literally, matching
     * Account.AFFILIATION and Account.TOPICS.
     */
    public static final String ALTER_TABLE_ACCOUNTS_ADD_AFFILIATION = "ALTER TABLE " + Account.TABLENAME + " ADD COLUMN affiliations TEXT";
    /**
     * Uses Account.REG_ID, so the added column is reg_id, declared TEXT as in
     * CREATE_ACCOUNT_TABLE.
     */
    public static final String ALTER_TABLE_ACCOUNTS_REG_ID = "ALTER TABLE " + Account.TABLENAME + " ADD COLUMN " + Account.REG_ID + " TEXT";
    /**
     * Adds the affiliations column to public_user, the same name that local_user uses.
     */
    public static final String ALTER_TABLE_USERS_ADD_AFFILIATION = "ALTER TABLE " + Users.TABLENAME + " ADD COLUMN " + Users.AFFILIATION + " TEXT";
    public static final String ALTER_TABLE_USERS_REG_ID = "ALTER TABLE " + Users.TABLENAME + " ADD COLUMN " + Users.REG_ID + " TEXT";
    /**
     * These two add firstname and lastname to public_user. local_user names the matching columns
     * fname and lname instead.
     */
    public static final String ALTER_TABLE_USERS_ADD_FIRSTNAME = "ALTER TABLE " + Users.TABLENAME + " ADD COLUMN " + Users.FIRSTNAME + " TEXT";
    public static final String ALTER_TABLE_USERS_ADD_LASTNAME = "ALTER TABLE " + Users.TABLENAME + " ADD COLUMN " + Users.LASTNAME + " TEXT";


    /**
     * Adds last_updated as TEXT to sessions, the same type CREATE_EVENT_TABLE gives it.
     */
    public static final String ALTER_TABLE_EVENTS_LAST_UPDATED = "ALTER TABLE " + Sessions.TABLENAME + " ADD COLUMN " + Sessions.LAST_UPDATED + " TEXT";

    /**
     * Adds sort_order as INTEGER to inappmessages, matching its CREATE statement.
     */
    public static final String ALTER_TABLE_INAPPMESSAGES_SORT_ORDER = "ALTER TABLE " + InAppMessages.TABLENAME + " ADD COLUMN " + InAppMessages.SORT_ORDER + " INTEGER";

    /**
     * The question ALTERs add body, type and questionrefer. REFERENCES maps to the column name
     * questionrefer, not to "references".
     */
    public static final String ALTER_TABLE_QUESTION_BODY = "ALTER TABLE " + Question.TABLENAME + " ADD COLUMN " + Question.BODY + " TEXT";
    public static final String ALTER_TABLE_QUESTION_TYPE = "ALTER TABLE " + Question.TABLENAME + " ADD COLUMN " + Question.TYPE + " INTEGER";
    public static final String ALTER_TABLE_QUESTION_REFERENCES = "ALTER TABLE " + Question.TABLENAME + " ADD COLUMN " + Question.REFERENCES + " TEXT";

    /**
     * Each rounds ALTER declares the same type that CREATE_ROUNDS_TABLE gives the column:
     * user_badge, source, external_content, topics and share_title are TEXT, thumbnails is BLOB,
     * and sort_order and is_verified_comment are INTEGER.
     */
    public static final String ALTER_TABLE_ROUNDS_BADGE = "ALTER TABLE " + Rounds.TABLENAME + " ADD COLUMN " + Rounds.USER_BADGE + " TEXT";
    public static final String ALTER_TABLE_ROUNDS_THUMBNAILS = "ALTER TABLE " + Rounds.TABLENAME + " ADD COLUMN " + Rounds.THUMBNAILS + " BLOB";
    public static final String ALTER_TABLE_ROUNDS_SOURCE = "ALTER TABLE " + Rounds.TABLENAME + " ADD COLUMN " + Rounds.SOURCE + " TEXT";
    public static final String ALTER_TABLE_ROUNDS_EXTERNAL_CONTENT = "ALTER TABLE " + Rounds.TABLENAME + " ADD COLUMN " + Rounds.EXTERNAL_CONTENT + " TEXT";
    public static final String ALTER_TABLE_ROUNDS_SORT_ORDER = "ALTER TABLE " + Rounds.TABLENAME + " ADD COLUMN " + Rounds.SORT_ORDER + " INTEGER";
    public static final String ALTER_TABLE_ROUNDS_TOPICS = "ALTER TABLE " + Rounds.TABLENAME + " ADD COLUMN " + Rounds.TOPICS + " TEXT";
    public static final String ALTER_TABLE_ROUNDS_IS_VERIFIED_COMMENT = "ALTER TABLE " + Rounds.TABLENAME + " ADD COLUMN " + Rounds.IS_VERIFIED_COMMENT + " INTEGER";
    public static final String ALTER_TABLE_ROUNDS_SHARE_TITLE = "ALTER TABLE " + Rounds.TABLENAME + " ADD COLUMN " + Rounds.SHARE_TITLE + " TEXT";

    /**
     * The publishedrounds ALTERs mirror the rounds ones column for column, with topics and
     * is_verified_comment listed further down. share_title has no ALTER for this table.
     */
    public static final String ALTER_TABLE_PUBLISHED_ROUNDS_BADGE = "ALTER TABLE " + PublishedRounds.TABLENAME + " ADD COLUMN " + PublishedRounds.USER_BADGE + " TEXT";
    public static final String ALTER_TABLE_PUBLISHED_ROUNDS_THUMBNAILS = "ALTER TABLE " + PublishedRounds.TABLENAME + " ADD COLUMN " + PublishedRounds.THUMBNAILS + " BLOB";
    public static final String ALTER_TABLE_PUBLISHED_ROUNDS_SOURCE = "ALTER TABLE " + PublishedRounds.TABLENAME + " ADD COLUMN " + PublishedRounds.SOURCE + " TEXT";
    public static final String ALTER_TABLE_PUBLISHED_ROUNDS_EXTERNAL_CONTENT = "ALTER TABLE " + PublishedRounds.TABLENAME + " ADD COLUMN " + PublishedRounds.EXTERNAL_CONTENT + " TEXT";
    public static final String ALTER_TABLE_PUBLISHED_ROUNDS_SORT_ORDER = "ALTER TABLE " + PublishedRounds.TABLENAME + " ADD COLUMN " + PublishedRounds.SORT_ORDER + " INTEGER";

    /**
     * Adds user_badge as TEXT to local_user and, on the next line, to public_user, matching their
     * CREATE statements.
     */
    public static final String ALTER_TABLE_ACCOUNT_BADGE = "ALTER TABLE " + Account.TABLENAME + " ADD COLUMN " + Account.USER_BADGE + " TEXT";
    public static final String ALTER_TABLE_USERS_BADGE = "ALTER TABLE " + Users.TABLENAME + " ADD COLUMN " + Users.USER_BADGE + " TEXT";
    /**
     * Adds the last two publishedrounds columns, topics as TEXT and is_verified_comment as
     * INTEGER.
     */
    public static final String ALTER_TABLE_PUBLISHEDROUNDS_TOPICS = "ALTER TABLE " + PublishedRounds.TABLENAME + " ADD COLUMN " + PublishedRounds.TOPICS + " TEXT";
    public static final String ALTER_TABLE_PUBLISHED_IS_VERIFIED_COMMENT = "ALTER TABLE " + PublishedRounds.TABLENAME + " ADD COLUMN " + PublishedRounds.IS_VERIFIED_COMMENT + " INTEGER";

    public static Uri.Builder appendCustom(Uri.Builder sb) {
        // Flags the query as custom through the "customquery" parameter.
        return sb.appendQueryParameter("customquery", "true");
    }


    /**
     * Interface fields are implicitly public static final, so every implementing class exposes
     * USER_BADGE as its own member. Users, Account, Community, InAppMessages and RoundsBaseColumns
     * implement it, so Rounds and PublishedRounds get it as well.
     */
    public interface BADGE {
        /**
         * The CREATE strings give this column TEXT in some tables and INTEGER in others, so its
         * stored type depends on the table.
         */
        String USER_BADGE = "user_badge";
    }

    /**
     * Column names shared by the rounds and publishedrounds tables. Because both subclasses
     * inherit these constants, Rounds.TITLE and PublishedRounds.TITLE are the same string, and
     * renaming one here changes both tables' DDL.
     */
    public static class RoundsBaseColumns implements BADGE {

        /**
         * Both rounds tables fill _id by AUTOINCREMENT. rounds_id together with type is what the
         * UNIQUE clause checks.
         */
        public static final String _ID = "_id";
        /**
         * The literal "rounds_id" is also written into both UNIQUE clauses, so changing this value
         * means editing those clauses too.
         */
        public static final String ROUNDS_ID = "rounds_id";
        public static final String TITLE = "title";
        public static final String CASE_TYPE = "case_type";
        /**
         * Like rounds_id, "type" appears literally in the UNIQUE(type, rounds_id) clauses of both
         * rounds tables.
         */
        public static final String TYPE = "type";
        public static final String BODY = "body";
        public static final String SHARE_TITLE = "share_title";
        public static final String TOPICS = "topics";
        public static final String PUBLISHED = "published";
        public static final String IS_FAV = "is_fav";
        public static final String SORT_ORDER = "sort_order";
        public static final String IS_VERIFIED_COMMENT = "is_verified_comment";
        public static final String DONT_CONSIDER = "dont_consider";
        public static final String IS_SOLVED = "is_solved";
        public static final String IS_THANKED = "is_thanked";
        /**
         * Declared INTEGER in both rounds tables, unlike several other tables here that keep
         * last_updated as TEXT.
         */
        public static final String LAST_UPDATED = "last_updated";
        public static final String OPTIONS = "options";
        public static final String SOURCE = "source";
        public static final String ANSWER = "answer";
        /**
         * thumbnail_url is a TEXT column, while thumbnails on the next line is a BLOB column, so
         * the two hold different kinds of data.
         */
        public static final String THUMBNAIL_URL = "thumbnail_url";
        public static final String THUMBNAILS = "thumbnails";
        public static final String IMG_WIDTH = "img_width";
        public static final String IMG_HEIGHT = "img_height";
        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "user_name";
        /**
         * USER_BADGE, inherited from BADGE, completes this group of user columns, which is the
         * spot the comment below marks.
         */
        public static final String USER_PROFESSION = "user_profession";
        //      BADGE
        public static final String EXTERNAL_CONTENT = "external_content";
        public static final String USER_SPECIALITY = "user_speciality";
        /**
         * The constant's name and its column differ: the column is named profile_pic, so queries
         * written by hand must use that name.
         */
        public static final String USER_IMAGE_URL = "profile_pic";
        /**
         * The column is named rounds_ref, not "references".
         */
        public static final String REFERENCES = "rounds_ref";
        public static final String USER_COMMENT_COUNT = "user_comment_count";
        public static final String USER_THANK_COUNT = "user_thank_count";
        public static final String ROUND_DISMISSED = "round_dismissed";

    }

    /**
     * Every key and value is stored as TEXT, so callers must convert numbers or flags themselves.
     */
    public static final class Registry {

        public static final String TABLENAME = "registry";
        /**
         * The two URIs name the same table and differ only in the notify query value, true or
         * false, which lets callers pick per request whether a change should be announced. The
         * same pair is declared in each table class below.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

        public static final String KEY = "key";
        public static final String VALUE = "value";

    }

    /**
     * Its CONTENT_URI is declared after the columns rather than first as in the other classes.
     * Since all of these are constants, the order has no effect.
     */
    public static final class AttemptedSpeciality {

        public static final String TABLENAME = "att_speciality";
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

        public static final String _ID = "_id";
        /**
         * The column keeps the spelling attemted_speciality and is the table's only UNIQUE column.
         */
        public static final String ATTEMTED_SPECIALITY = "attemted_speciality";
        public static final String SPECIALITY_POSSIBLE_SCORE = "speciality_possible_score";
        public static final String SPECIALITY_TOTAL_SCORE = "speciality_total_score";
        public static final String USER_ID = "user_id";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");

    }

    /**
     * Columns for the community table, which has no key, so duplicates are not checked by the
     * schema.
     */
    public static final class Community implements BADGE {
        public static final String TABLENAME = "community";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

        public static final String USER_ID = "user_id";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String THANK_COUNT = "thank_count";
        public static final String USER_PROFESSION = "user_profession";
        /**
         * The constant is spelled USER_SPECALITY, but the column it names is user_speciality.
         */
        public static final String USER_SPECALITY = "user_speciality";
        public static final String USER_PROFILE_PIC = "user_profile_pic";
        public static final String TYPE = "type";
        public static final String TITLE = "title";


    }

    /**
     * The table behind this class is public_user. Its columns are plain names such as firstname
     * and profession, without the user_ prefix that Account uses for most of its fields.
     */
    public static final class Users implements BADGE {
        public static final String TABLENAME = "public_user";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

        public static final String _ID = "_id";
        public static final String USER_ID = "user_id";
        public static final String ABOUT_ME = "about_me";
        public static final String COUNTRY = "country";
        public static final String DEGREE = "degree";
        /**
         * Account stores the same data as fname and lname, so values can't be copied between the
         * two tables by matching column names.
         */
        public static final String FIRSTNAME = "firstname";
        public static final String LASTNAME = "lastname";
        public static final String LOCATION = "location";
        public static final String PROFESSION = "profession";
        public static final String REG_ID = "reg_id";
        public static final String SPECIALITY = "speciality";
        public static final String PROFILE_PIC = "profile_pic";
        public static final String AFFILIATION = "affiliations";
        public static final String THANK_COUNT = "thank_count";


    }

    /**
     * The table is local_user, where one user's login tokens and score totals are kept next to the
     * profile fields. Several column names (about_me, country, degree, profile_pic, affiliations,
     * reg_id, thank_count) match public_user, while the name columns do not.
     */
    public static final class Account implements BADGE {

        public static final String TABLENAME = "local_user";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

        public static final String USER_ID = "user_id";
        public static final String USER_EMAIL = "user_email";
        public static final String USER_FNAME = "fname";
        public static final String USER_LASTNAME = "lname";
        public static final String USER_ABOUT_ME = "about_me";
        public static final String USER_COUNTRY = "country";
        public static final String USER_DEGREE = "degree";
        public static final String USER_LOCATION = "location";
        public static final String USER_TOTAL_POSSIBLE_SCORE = "total_possible_score";
        public static final String USER_TOTAL_SCORE = "total_score";
        public static final String USER_PROFESSION = "profession";
        public static final String USER_SPECIALITY = "speciality";
        public static final String USER_PROFILE_PIC = "profile_pic";
        public static final String AFFILIATION = "affiliations";
        /**
         * token and refresh_token are TEXT columns with no constraints, so the schema accepts NULL
         * or any string.
         */
        public static final String TOKEN = "token";
        public static final String REFRESH_TOKEN = "refresh_token";
        public static final String REG_ID = "reg_id";
        public static final String USER_THANK_COUNT = "thank_count";
        public static final String TOPICS = "topics";

    }

    /**
     * The table is case_question. Rows find their round through the rounds_id value alone, since
     * the schema has no foreign key.
     */
    public static final class Question {

        public static final String TABLENAME = "case_question";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

        public static final String _ID = "_id";
        public static final String ROUNDS_ID = "rounds_id";
        public static final String QUESTION_ID = "question_id";
        public static final String TITLE = "title";
        public static final String BODY = "body";
        public static final String TYPE = "type";
        public static final String OPTIONS = "options";
        /**
         * The column is named sequence, and CREATE_QUESTION_TABLE declares it INTEGER.
         */
        public static final String OPTION_SEQUENCE = "sequence";
        public static final String ANSWER = "answer";
        /**
         * The column is named questionrefer, which is what ALTER_TABLE_QUESTION_REFERENCES adds.
         */
        public static final String REFERENCES = "questionrefer";
        public static final String USER_ANSWER = "user_answer";
        public static final String ANSWER_DESCRIPTION = "answer_dis";
        public static final String THUMBNAIL = "thumbnail";
        public static final String IMAGE_HEIGHT = "img_height";
        public static final String IMAGE_WIDTH = "img_width";
        public static final String LAST_UPDATED = "last_updated";
    }

    /**
     * Queued requests are keyed by type and rounds_id together, and DELETE_RETRY_DATA clears the
     * whole queue.
     */
    public static final class NetworkRetry {

        public static final String TABLENAME = "network_retry";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");
        public static final String ROUNDS_ID = "rounds_id";
        public static final String TYPE = "type";
        public static final String REQUEST = "request";
    }

    /**
     * Folder rows are keyed by a TEXT id. The parentid column refers to other rows only by value.
     */
    public static final class Folders {

        public static final String TABLENAME = "folders";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");
        public static final String ID = "id";
        public static final String PARENT_ID = "parentid";
        public static final String TITLE = "title";
        public static final String SUB_TITLE = "sub_title";
        public static final String PUBLISHED_STATUS = "published_status";
        public static final String LAST_UPDATED = "last_updated";
        public static final String TYPE = "type";
        public static final String IS_FAV = "is_fav";
        public static final String LIST_TYPE = "list_type";
        /**
         * The constant is IS_LOGIN_DATA, but the column is is_data_from_login, with a default of
         * 0.
         */
        public static final String IS_LOGIN_DATA = "is_data_from_login";
        public static final String THUMBNAIL = "thumbnail";
        public static final String IMAGE_WIDTH = "img_width";
        public static final String IMAGE_HEIGHT = "img_height";

    }

    /**
     * _id is a TEXT primary key. data is TEXT here, unlike the BLOB data column in sessions and
     * libraryfile.
     */
    public static final class Cards {

        public static final String TABLENAME = "cards";
        public static final String _ID = "_id";
        public static final String EVENT_ID = "event_id";
        public static final String LAST_UPDATED = "last_updated";
        public static final String DATA = "data";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

    }

    /**
     * The _id value decides replacement through the table's ON CONFLICT REPLACE clause, so writing
     * a known _id overwrites that row.
     */
    public static final class EventsMeta {

        public static final String TABLENAME = "events_meta";
        public static final String _ID = "_id";
        public static final String NAME = "name";
        public static final String LAST_UPDATED = "last_updated";
        public static final String DATA = "data";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

    }

    /**
     * The column names use an eday prefix (eday_title, eday_opt_title, eday_ts) that doesn't match
     * the constant names, so queries written by hand must use the strings shown here.
     */
    public static final class Sessions {

        public static final String TABLENAME = "sessions";
        public static final String _ID = "_id";
        public static final String EVENT_ID = "event_id";
        public static final String SUB_DAY_TITLE = "eday_opt_title";
        public static final String DAY_TITLE = "eday_title";
        public static final String LAST_UPDATED = "last_updated";
        public static final String SESSION_DAY_TS = "eday_ts";
        public static final String IS_FAVOURITED = "is_fav";
        public static final String HALL_NO = "hall_no";
        public static final String START_TIME_TS = "start_time_ts";
        public static final String DATA = "data";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

    }

    /**
     * Its ID constant is "id", while the content it points to is in content_id. IS_READ keeps its
     * upper-case column name.
     */
    public static final class TodaysHighlight {

        public static final String TABLENAME = "todayshighlight";
        public static final String ID = "id";
        public static final String CONTENT_ID = "content_id";
        public static final String CARD_IMAGE = "card_image";
        public static final String CONTENT_TYPE = "content_type";
        public static final String TITLE = "title";
        public static final String SUB_TITLE = "sub_title";
        public static final String THUMBNAIL = "thumbnail";
        /**
         * SQLite ignores case in column names, so this upper-case value still matches lower-case
         * references in SQL.
         */
        public static final String IS_READ = "IS_READ";
        public static final String DCARD_TYPE = "dcard_type";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

    }

    /**
     * One row per searched file. Its ID column holds the file's id under the name
     * recentsearch_fileid.
     */
    public static final class RecentFileSearch {
        public static final String TABLENAME = "recentfilesearch";
        public static final String ID = "recentsearch_fileid";
        /**
         * lastsearchtime is TEXT, so ordering by it compares strings rather than numbers.
         */
        public static final String LAST_SEARCH_TIME = "lastsearchtime";
        public static final String SEARCH_COUNT = "search_count";

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

    }

    /**
     * Has no columns of its own beyond RoundsBaseColumns and BADGE. Implementing
     * Constants.ROUNDS_TYPE makes that interface's members reachable as PublishedRounds.<name> as
     * well.
     */
    public static final class PublishedRounds extends RoundsBaseColumns implements Constants.ROUNDS_TYPE {

        public static final String TABLENAME = "publishedrounds";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

    }

    /**
     * Differs from PublishedRounds only in its table name and the extra is_myround column, which
     * is listed in CREATE_ROUNDS_TABLE but not in CREATE_PUBLISHED_ROUNDS_TABLE.
     */
    public static final class Rounds extends RoundsBaseColumns implements Constants.ROUNDS_TYPE {

        public static final String TABLENAME = "rounds";
        public static final String IS_MYROUND = "is_myround";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

    }

    /**
     * File contents live in the data BLOB. The constant IS_PART_OF_BULK_DOWNLOAD maps to the
     * shorter column name is_part_of_bulk_dwnld.
     */
    public static final class LibraryFile {

        public static final String TABLENAME = "libraryfile";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

        public static final String ID = "id";
        public static final String LAST_UPDATED = "last_updated";
        public static final String IS_FAV = "is_fav";
        public static final String PUBLISHED_STATUS = "published_status";
        public static final String IS_PART_OF_BULK_DOWNLOAD = "is_part_of_bulk_dwnld";
        public static final String IS_OUTDATED = "is_outdated";
        public static final String DATA = "data";
        public static final String DONT_CONSIDER = "dont_consider";

    }

    /**
     * Each message is keyed by its TEXT _id. user_badge comes from BADGE and is stored as INTEGER
     * in this table.
     */
    public static final class InAppMessages implements BADGE {

        public static final String TABLENAME = "inappmessages";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

        public static final String _ID = "_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String PUBLISHED = "published";
        public static final String LAST_UPDATED = "last_updated";
        public static final String CONTENT_ID = "content_id";
        public static final String THUMBNAIL = "thumbnail";
        public static final String TITLE = "title";
        public static final String COUNT = "count";
        public static final String STATUS = "status";
        public static final String SORT_ORDER = "sort_order";
        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "user_name";
        public static final String USER_PROFESSION = "user_profession";
        public static final String USER_PROFILE_PIC = "user_profile_pic";
        public static final String USER_SPECIALITY = "user_speciality";

    }

    /**
     * The table name is "con", not "contacts", so SQL that names the table must use "con".
     */
    public static final class Contacts {

        public static final String TABLENAME = "con";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=true");
        public static final Uri CONTENT_URI_NO_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/" + TABLENAME + "?notify=false");

        /**
         * The column is spelled "Id". SQLite matches column names without regard to case, so "id"
         * would reach the same column.
         */
        public static final String ID = "Id";
        public static final String NAME = "name";
        public static final String PHONE = "phone";
        public static final String EMAIL = "email";
        public static final String IS_SENT = "is_sent";

    }

}
