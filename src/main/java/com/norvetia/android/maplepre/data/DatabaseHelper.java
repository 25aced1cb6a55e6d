/*
 * Stores app users in a single SQLite table and maps rows to and from UserDetails. The read
 * methods take values by cursor position, so they depend on the column order set in onCreate:
 * index 0 is id, and indexes 1 to 11 follow the CREATE statement. Most methods open the database,
 * run one statement and close it before returning. When the schema version changes, every stored
 * user is dropped and the matching login values in AppPreferenceHandler are reset.
 */
package com.norvetia.android.maplepre.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvetia.android.maplepre.Util.AppPreferenceHandler;
import com.norvetia.android.maplepre.model.UserDetails;

import java.io.File;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 2;
    // Database Name
    private static final String DATABASE_NAME = "userName.db";
    // Users table name
    private static final String TABLE_USERS = "user_entry";
    // Users Table Columns names
    private static final String KEY_ID = "id";
    /**
     * The order of the constants here does not set the column positions; the order of the CREATE
     * statement in onCreate does, and the read methods use those positions.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_BATCH_ID = "batch_id";
    private static final String KEY_SCHOOL_NAME = "school_name";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_ROLE_ID = "role_id";
    private static final String KEY_LOGO_ID = "logo_id";
    private static final String KEY_CONTEXT_ID = "context_id";
    private static final String KEY_ASSIGNMENT_NAME = "assignment_module";
    private static final String KEY_User_Full_NAME = "user_full_name";

    private static final String KEY_ACCESS_TOKEN = "access_token";
    /**
     * Kept so that onUpgrade can reach the application's preferences when it clears them.
     */
    private Context context;

    /**
     * Passing a null CursorFactory gives the default cursor. The database file is not opened or
     * created until the first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        //3rd argument to be passed is CursorFactory instance
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column positions are id 0, user_id 1, password 2, batch_id 3, user_name 4, role_id 5,
        // school_name 6, logo_id 7, context_id 8, access_token 9, assignment_module 10 and
        // user_full_name 11. id is INTEGER PRIMARY KEY, so SQLite fills it when addStudent leaves
        // it out. logo_id is declared TEXT but is read back with getInt.
        String CREATE_USERS_TABLE = "CREATE TABLE " + TABLE_USERS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_USER_ID + " TEXT,"
                + KEY_PASSWORD + " TEXT," + KEY_BATCH_ID + " TEXT,"
                + KEY_USER_NAME + " TEXT," + KEY_ROLE_ID + " TEXT," + KEY_SCHOOL_NAME + " TEXT," + KEY_LOGO_ID + " TEXT," + KEY_CONTEXT_ID + " TEXT," + KEY_ACCESS_TOKEN + " TEXT," + KEY_ASSIGNMENT_NAME + " TEXT," + KEY_User_Full_NAME + " TEXT" + ")";
        db.execSQL(CREATE_USERS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        // Clearing the stored session along with the table keeps the preferences from describing a
        // user row that no longer exists. The login flag is set to an empty string.
        AppPreferenceHandler.setIsLoggedIn(context.getApplicationContext(),"");
        AppPreferenceHandler.setAccessToken(context.getApplicationContext(), "");
        AppPreferenceHandler.setUserId(context.getApplicationContext(), "");
        AppPreferenceHandler.setContextId(context.getApplicationContext(), "");
        AppPreferenceHandler.setRoleId(context.getApplicationContext(), "");
        AppPreferenceHandler.setPassword(context.getApplicationContext(), "");
        AppPreferenceHandler.setUserName(context.getApplicationContext(), "");
        AppPreferenceHandler.setUserFullName(context.getApplicationContext(),"");
        // Unlike the other string keys, the assignment module name is reset to the label
        // "Assignment" rather than emptied.
        AppPreferenceHandler.setAssignmentModuleName(context.getApplicationContext(), "Assignment");
        AppPreferenceHandler.setSchoolName(context.getApplicationContext(), "");
        AppPreferenceHandler.setCategoryId(context.getApplicationContext(),"");
        // The int-valued preferences, logo id and numeric batch id, are reset to 0.
        AppPreferenceHandler.setLogoId(context.getApplicationContext(),0);
        AppPreferenceHandler.setBatchIdInt(context.getApplicationContext(),0);
        AppPreferenceHandler.setBatchIdStr(context.getApplicationContext(), "");
        AppPreferenceHandler.setAlbumName(context.getApplicationContext(), "");
        // Create tables again
        onCreate(db);
    }


    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new user
    public void addStudent(UserDetails user_details) {
        // Each call inserts a new row. user_id has no unique constraint, so adding the same user
        // id twice gives two rows. ContentValues are keyed by column name, so the order of the
        // puts below does not matter.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, user_details.getUserId()); // User Id
        values.put(KEY_PASSWORD, user_details.getPassword()); // password
        values.put(KEY_BATCH_ID, user_details.getBatchId()); //batch id
        values.put(KEY_USER_NAME, user_details.getUserName()); // User name
        values.put(KEY_ROLE_ID, user_details.getRoleId()); // role id
        values.put(KEY_SCHOOL_NAME, user_details.getSchoolname()); // school name
        values.put(KEY_LOGO_ID, user_details.getLogoId()); // logo id
        values.put(KEY_CONTEXT_ID, user_details.getContextId()); // context id
        values.put(KEY_ACCESS_TOKEN, user_details.getAccessToken()); // access token
        values.put(KEY_ASSIGNMENT_NAME, user_details.getAssignmentModuleName()); // assignment module name
        values.put(KEY_User_Full_NAME, user_details.getUserFullName()); // user full name


        // Inserting Row
        db.insert(TABLE_USERS, null, values);
        db.close(); // Closing database connection
    }

    // Getting the full names of all users
    public ArrayList<UserDetails> getAllUserName() {
        // Each returned UserDetails has only its full name set. Every other field keeps what the
        // no-argument constructor gives it. An empty table returns an empty list, because
        // moveToFirst fails and the loop is skipped.
        ArrayList<UserDetails> userList = new ArrayList<UserDetails>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_USERS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {

            do {
                UserDetails user_details = new UserDetails();
                // Column 11 is user_full_name in the onCreate order.
                user_details.setUserFullName(cursor.getString(11)); // get data from string
                userList.add(user_details); // add data in array list

            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return userList;

    }

    // Deleting single user
    public void deleteContact(UserDetails user_details) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_USERS, KEY_USER_ID + " = ?",
                new String[]{user_details.getUserId()});
        db.close();
    }

    // Checking whether the users table has any row
    public Boolean getTableCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        // EXISTS always yields exactly one row holding 1 or 0. That makes moveToFirst and
        // getInt(0) valid even when the table is empty.
        Cursor cursor = db.rawQuery("select exists(select 1 from " + TABLE_USERS + ");", null);
        cursor.moveToFirst();
        boolean hasTable = cursor.getInt(0) != 0;
        cursor.close();
        db.close();
        return hasTable;
    }


    /**
     * Returns the row at the end of an unordered SELECT *, or null when the table has no rows.
     * With no ORDER BY, the row picked is whichever one SQLite returns last.
     */
    public UserDetails getLastEntry() {
        UserDetails user_details = null;
        SQLiteDatabase db = this.getReadableDatabase();

        String query = "Select * from " + TABLE_USERS;
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(cursor.getCount() - 1);
            // Cursor indexes start at 1 to skip id. The inline numbers are the constructor's
            // argument positions, which run one behind the cursor index.
            user_details = new UserDetails(
                    cursor.getString(1), // 0 user id
                    cursor.getString(2), // 1 password
                    cursor.getString(3), // 2 batch id
                    cursor.getString(4), // 3 user_name
                    cursor.getString(5), // 4 role id
                    cursor.getString(6), // 5 school name
                    cursor.getInt(7), // 6 logo id
                    cursor.getString(8), // 7 context id
                    cursor.getString(9), // 8 access token
                    cursor.getString(10),//9 assignment module name
                    cursor.getString(11)); // 10 user full name
        }
        cursor.close();
        db.close();

        return user_details;

    }

    /**
     * Looks up a user by full name and returns the first matching row, or null when nothing
     * matches. String.valueOf turns a null name into the text "null", so a null argument searches
     * for that literal text.
     */
    public UserDetails getuser(String UserFullName) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user_entry where user_full_name=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(UserFullName)});
        if (!cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return null;
        }
        // Uses the same mapping as getLastEntry: cursor indexes 1 to 11 fill the constructor in
        // order, and logo id is read as an int.
        UserDetails user_details = new UserDetails(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11));
        cursor.close();
        db.close();
        return user_details;

    }

    /**
     * Same as getuser, but matched on user_id. Since addStudent allows duplicate user ids, a
     * repeated id returns only the first matching row.
     */
    public UserDetails getUserById(String UserId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from user_entry where user_id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(UserId)});
        if (!cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return null;
        }
        UserDetails user_details = new UserDetails(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11));
        cursor.close();
        db.close();
        return user_details;
    }

    /**
     * Returns true when at least one row has this user_id. getCount counts every match, so any
     * count of 1 or more gives true.
     */
    public boolean CheckIfDataAlreadyPresentorNot(String fieldValue) {
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "Select * from " + TABLE_USERS + " where " + KEY_USER_ID + " = ?";
        Cursor cursor = db.rawQuery(Query, new String[]{String.valueOf(fieldValue)});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        db.close();
        return true;
    }

    /**
     * Returns true when any stored row has role id "2". The limit of "1" stops the query at the
     * first match, and moveToFirst reports whether that row exists.
     */
    public boolean CheckIfTeacherLoggedInorNot() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Looks for at most one row with the teacher role id
        Cursor cursor = db.query(
                TABLE_USERS,
                new String[] { KEY_ROLE_ID },
                KEY_ROLE_ID + " = ?",
                new String[] { "2" },
                null,
                null,
                null,
                "1");
        if (cursor != null) {
            boolean exists = (cursor.moveToFirst());
            cursor.close();
            return exists;
        } else {
            return false;
        }
    }

    /**
     * Checks for the database file on disk without opening it. It therefore returns false until
     * the first getReadableDatabase or getWritableDatabase call creates the file.
     */
    public boolean doesDatabaseExist(Context context) {
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        return dbFile.exists();
    }

    /**
     * Deletes every row with this user id, as the other deleteContact overload does, but through
     * rawQuery.
     */
    public void deleteContact(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "DELETE FROM " + TABLE_USERS + " WHERE " + KEY_USER_ID + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        // A rawQuery cursor runs its statement only when it is stepped, so moveToFirst is what
        // makes the DELETE take effect.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        cursor.close();
        db.close();
    }

    public void updateUserId(String olduserId, String batchId, String newuserId) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues args = new ContentValues();
        args.put(KEY_USER_ID, newuserId);
        args.put(KEY_BATCH_ID, batchId);


        // Every row whose user_id equals olduserId gets the new user id and batch id. If no row
        // matches, nothing is written.
        db.update(TABLE_USERS, args, KEY_USER_ID + " = ?", new String[]{String.valueOf(olduserId)});


        db.close();
    }
}
