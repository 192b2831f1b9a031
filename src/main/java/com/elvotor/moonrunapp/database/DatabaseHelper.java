/*
 * Stores and reads the app's local SQLite data: user accounts, workout sessions, statistics per
 * period, tutorials, app listings and studio details. SQLiteOpenHelper builds the six tables in
 * onCreate on first open. Each public method gets a database from the helper and then either
 * writes a ContentValues map (insert or update) or runs a query whose rows become model objects
 * through each model's Cursor constructor. User passwords go through hashPassword when a user is
 * inserted and through passwordMatches when a login is checked, and both rely on pbkdf2 with the
 * same salt length, iteration count and key size.
 */
package com.elvotor.moonrunapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.elvotor.moonrunapp.model.AppsModel;
import com.elvotor.moonrunapp.model.ModelGraph;
import com.elvotor.moonrunapp.model.SessionModel;
import com.elvotor.moonrunapp.model.StudioDetailsModel;
import com.elvotor.moonrunapp.model.TutorialModel;
import com.elvotor.moonrunapp.model.UserDataModel;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DatabaseHelper extends SQLiteOpenHelper {


    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
     * every table, so all stored users, sessions and statistics are lost.
     */
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "moon_run_v2_jan_08";


    public DatabaseHelper(Context context) {
        // Nothing is opened here; the file is created, and onCreate runs, on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    // Creating Tables

    @Override
    public void onCreate(SQLiteDatabase db) {

        // email has no UNIQUE constraint, so two rows can share an email; the lookup methods below
        // either take the first match or check every match.
        String CREATE_USERS_TABLE = "CREATE TABLE " +
                "Users(user_id INTEGER PRIMARY KEY AUTOINCREMENT,birthdate TEXT,distance INTEGER,email TEXT" +
                ",gender TEXT,height INTEGER,height_imperial TEXT,weight INTEGER,weight_imperial REAL" +
                ",longest_duration INTEGER,max_distance INTEGER,name TEXT,photo TEXT,session_last_added_at " +
                "TEXT,session_counter INTEGER,sign_up_date TEXT,step_length REAL,system_unit TEXT" +
                ",total_distance INTEGER,password TEXT,password_hint TEXT,total_duration INTEGER)";
        db.execSQL(CREATE_USERS_TABLE);


        // Sessions are hidden rather than deleted: is_removed holds 1 or 0, and findSession keeps
        // only rows where it is 0. The AUTOINCREMENT session_id grows with each insert, so sorting
        // on it gives newest first.
        String CREATE_SESSIONS_TABLE = "CREATE TABLE " +
                "Sessions(user_id INTEGER ,session_id INTEGER PRIMARY KEY AUTOINCREMENT,graph TEXT,coach_type TEXT,average_speed REAL,calories INTEGER" +
                ",datetime TEXT,delta INTEGER,device_id TEXT,distance INTEGER" +
                ",duration INTEGER,ghost_speed REAL,is_removed NUMERIC,max_hr INTEGER,max_speed REAL" +
                ",session_external C,speed_array TEXT,hr_array TEXT,is_show_graph_enabled NUMERIC)";
        db.execSQL(CREATE_SESSIONS_TABLE);

        // There is no key here. A row is found by its type_date and user_id pair, but nothing
        // stops two rows from having the same pair.
        String CREATE_STATISTICS_TABLE = "CREATE TABLE " +
                "Statistics(user_id INTEGER ,average_speed REAL,last_edited TEXT,total_distance INTEGER" +
                ",total_duration INTEGER,type TEXT,type_date TEXT)";
        db.execSQL(CREATE_STATISTICS_TABLE);

        // Without a key, each insertTutorials call adds a new row, so inserting the same tutorial
        // twice leaves two copies.
        String CREATE_TUTORIALS_TABLE = "CREATE TABLE " +
                "Tutorials(appear_on_app NUMERIC,full_text TEXT,is_new NUMERIC" +
                ",tutorial_order INTEGER,short_description TEXT,title TEXT" +
                ",url_image TEXT,web_content TEXT)";
        db.execSQL(CREATE_TUTORIALS_TABLE);

        // Like Tutorials, this table has no key, so repeated inserts pile up rows.
        String CREATE_APPS_TABLE = "CREATE TABLE " +
                "Apps(app_appear_on_app NUMERIC,description TEXT,is_jumps NUMERIC" +
                ",is_speed NUMERIC,is_squats NUMERIC,is_turns NUMERIC" +
                ",name TEXT,apps_order INTEGER,recommended NUMERIC,thumbnail TEXT" +
                ",tencent_store TEXT,oppo_store TEXT,url_website TEXT" +
                ",huawei_store TEXT,mobile_store TEXT,xiaomi_store TEXT" +
                ",baidu_store TEXT,vivo_store TEXT,pp_store TEXT" +
                ",china_store TEXT,anzhi_store TEXT,apk_url TEXT)";
        db.execSQL(CREATE_APPS_TABLE);

        // studio_id comes from AUTOINCREMENT, and updateStudio, getStudioOwner and
        // updateStudioPassword all select by it.
        String CREATE_STUDIO_DETAILS_TABLE = "CREATE TABLE " +
                "StudioDetails(studio_id INTEGER PRIMARY KEY AUTOINCREMENT,studio_name TEXT,studio_address TEXT,studio_city TEXT" +
                ",studio_country TEXT,studio_phone TEXT,studio_email TEXT" +
                ",studio_password TEXT)";
        db.execSQL(CREATE_STUDIO_DETAILS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables have no foreign keys between them, so the order of the drops does not matter
        // before onCreate rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS Users");
        db.execSQL("DROP TABLE IF EXISTS Sessions");
        db.execSQL("DROP TABLE IF EXISTS Statistics");
        db.execSQL("DROP TABLE IF EXISTS Tutorials");
        db.execSQL("DROP TABLE IF EXISTS Apps");
        db.execSQL("DROP TABLE IF EXISTS StudioDetails");

        // Create tables again
        onCreate(db);
    }


    /**
     * Only the sign-up columns are written; height, weight, birthdate and the session totals stay
     * null until updateUsers or updateUserSessionValue fill them.
     */
    public long insertNewUsers(UserDataModel userDataModel) {

        //get the db in the write mode
        SQLiteDatabase db = this.getWritableDatabase();
        //create a ContentValues object which is a map-list. the key is the column name
        ContentValues cv = new ContentValues();
        cv.put("email", userDataModel.getEmail());
        // The plain password never reaches the table; a null password is stored as null, which
        // passwordMatches then never accepts.
        cv.put("password", hashPassword(userDataModel.getPassword()));
        cv.put("name", userDataModel.getName());
        cv.put("sign_up_date", userDataModel.getSignUpDate());
        cv.put("step_length", userDataModel.getStepLength());
        cv.put("system_unit", userDataModel.getSystemUnit());
        cv.put("gender", userDataModel.getGender());
        cv.put("password_hint", userDataModel.getPasswordHint());


        //insert the data. ContentValues will contain all the info
        long id = db.insert("Users",
                null,
                cv);
        //close the db
        db.close();
        // SQLiteDatabase.insert returns the new user_id, or -1 if the insert failed.
        return id;
    }


    /**
     * Rewrites the seven profile columns of the row whose user_id matches; if no row has that id,
     * nothing changes and no error is raised.
     */
    public void updateUsers(UserDataModel data) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("birthdate", data.getBirthdate());
        cv.put("gender", data.getGender());
        cv.put("height", data.getHeight());
        cv.put("height_imperial", data.getHeightImperial());
        cv.put("weight", data.getWeight());
        cv.put("weight_imperial", data.getWeightImperial());
        cv.put("system_unit", data.getSystemUnit());


        // updating row
        db.update("Users", cv,
                "user_id = ?",

                new String[]{String.valueOf(data.getUserID())});
    }

    /**
     * The graph column is not set here, so it stays null for new sessions. The return value is the
     * new session_id, or -1 on failure.
     */
    public long insertNewSessions(SessionModel sessionModel) {

        //get the db in the write mode
        SQLiteDatabase db = this.getWritableDatabase();
        //create a ContentValues object which is a map-list. the key is the column name
        ContentValues cv = new ContentValues();
        cv.put("user_id", sessionModel.getUserID());
        cv.put("average_speed", sessionModel.getAverageSpeed());
        cv.put("calories", sessionModel.getCalories());
        cv.put("datetime", sessionModel.getDatetime());
        cv.put("delta", sessionModel.getDelta());
        cv.put("device_id", sessionModel.getDeviceID());
        cv.put("distance", sessionModel.getDistance());
        cv.put("duration", sessionModel.getDuration());
        cv.put("ghost_speed", sessionModel.getGhostSpeed());
        // A Boolean is stored as 1 or 0, which is what the is_removed = 0 filter in findSession
        // compares against.
        cv.put("is_removed", sessionModel.isRemoved());
        cv.put("max_hr", sessionModel.getMaxHr());
        cv.put("max_speed", sessionModel.getMaxSpeed());
        cv.put("session_external", sessionModel.isSessionExternal());
        cv.put("is_show_graph_enabled", sessionModel.isShowGraphEnabled());
        cv.put("coach_type", sessionModel.getCoachType());
        cv.put("speed_array", sessionModel.getSpeedArray());
        cv.put("hr_array", sessionModel.getHrArray());


        //insert the data. ContentValues will contain all the info
        long id = db.insert("Sessions",
                null,
                cv);
        //close the db
        db.close();
        return id;
    }


    /**
     * The result is true when at least one Users row has exactly this email; the comparison is
     * case-sensitive, so "A@x" and "a@x" count as different emails.
     */
    public boolean checkUserWithEmail(String email) {

        // array of columns to fetch
        String[] columns = {
                "user_id"
        };
        SQLiteDatabase db = this.getReadableDatabase();

        // selection criteria
        String selection = "email = ?";

        // selection argument
        String[] selectionArgs = {email};

        // Only user_id is fetched, because just the row count is needed.
        Cursor cursor = db.query("Users", //Table to query
                columns,    //columns to return
                selection,  //columns for the WHERE clause
                selectionArgs,  //The values for the WHERE clause
                null,  //columns to group by
                null,  //columns to filter by row groups
                null); //sort order

        int cursorCount = cursor.getCount();
        cursor.close();
        db.close();

        if (cursorCount > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Reads the stored password of every row with this email and returns true if any one of them
     * matches. A missing email or a null password therefore gives false.
     */
    public boolean checkUserwithEmailandPassword(String email, String password) {

        // array of columns to fetch
        String[] columns = {
                "password"
        };
        SQLiteDatabase db = this.getReadableDatabase();

        // selection criteria
        String selection = "email = ?";

        // selection argument
        String[] selectionArgs = {email};


        Cursor cursor = db.query("Users", //Table to query
                columns,    //columns to return
                selection,  //columns for the WHERE clause
                selectionArgs,  //The values for the WHERE clause
                null,  //columns to group by
                null,  //columns to filter by row groups
                null); //sort order

        // counts the rows of that email whose stored password the typed one matches
        int cursorCount = 0;
        while (cursor.moveToNext()) {
            // Column 0 is the only requested column, password.
            if (passwordMatches(password, cursor.getString(0))) cursorCount++;
        }
        cursor.close();
        db.close();

        if (cursorCount > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Marks a stored value as a hash; passwordMatches uses it to decide between hash checking and
     * direct comparison.
     */
    private static final String PASSWORD_HASH_PREFIX = "pbkdf2$";

    // A salted PBKDF2 hash, stored as pbkdf2$salt$hash in Base64; null stays null.
    private static String hashPassword(String password) {
        // Salting with 16 fresh random bytes means the same password gives a different stored
        // string on each call, so stored hashes must never be compared with each other.
        if (password == null) return null;
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // Worked length: a 16-byte salt is 24 Base64 characters and the 32-byte hash is 44, so the
        // stored value is 7 + 24 + 1 + 44 = 76 characters. Base64 never contains '$', so the
        // separator stays unique.
        return PASSWORD_HASH_PREFIX + Base64.encodeToString(salt, Base64.NO_WRAP) + "$"
                + Base64.encodeToString(pbkdf2(password, salt), Base64.NO_WRAP);
    }

    // Rows stored before passwords were hashed hold the password itself.
    private static boolean passwordMatches(String password, String stored) {
        // A null on either side is a non-match, so a user stored without a password can never log
        // in this way.
        if (stored == null || password == null) return false;
        // Comparison is exact and case-sensitive.
        if (!stored.startsWith(PASSWORD_HASH_PREFIX)) return stored.equals(password);
        // For "pbkdf2$SALT$HASH", stripping the prefix leaves "SALT$HASH", which splits into
        // parts[0] = salt and parts[1] = hash.
        String[] parts = stored.substring(PASSWORD_HASH_PREFIX.length()).split("\\$");
        // A malformed value that does not split into exactly two parts is rejected before
        // decoding. MessageDigest.isEqual returns false when the array lengths differ, and
        // otherwise compares every byte.
        return parts.length == 2 && MessageDigest.isEqual(Base64.decode(parts[1], Base64.NO_WRAP),
                pbkdf2(password, Base64.decode(parts[0], Base64.NO_WRAP)));
    }

    /**
     * PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit key gives 32 bytes. Changing any of
     * these settings makes every stored hash stop matching, because passwordMatches recomputes
     * with the same fixed values.
     */
    private static byte[] pbkdf2(String password, byte[] salt) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            // The checked exception for a missing algorithm or bad key spec is rethrown unchecked,
            // so callers of the login and insert methods see an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }


    /**
     * Returns the first column of the first row whose email matches, or 0 when none does. With the
     * Users table that column is user_id, and AUTOINCREMENT ids start at 1, so 0 cannot be
     * mistaken for a real user.
     */
    public int getUserId(String table, String email) {

        String selection = "email = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        // The first argument true asks for DISTINCT, and null columns means every column in table
        // order, so column 0 is the table's first declared column.
        Cursor cursor = db.query(true, table, null, selection, new String[]{email}, null, null, null, null);
        int userId = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            userId = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return userId;
    }


    /**
     * Both email and birthdate must match exactly as stored text, so a birthdate saved in a
     * different format finds nothing and the result is null.
     */
    public String getPasswordHint(String email, String birthdate) {

        String passwordHint = null;
        String[] selectionArgs = new String[]{email, birthdate};

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("Users", null, "email = ? AND birthdate = ?",
                selectionArgs, null, null, null);


        // With several matching rows the loop overwrites passwordHint each time, so the hint of
        // the last row returned wins.
        if (cursor.moveToFirst()) {
            do {
                UserDataModel userData = new UserDataModel(cursor);
                passwordHint = userData.getPasswordHint();

            } while (cursor.moveToNext());
        }
        db.close();

        return passwordHint;

    }


    /**
     * user_id is the primary key, so at most one row matches and the loop runs at most once; null
     * means no such user.
     */
    public UserDataModel findUser(int userId) {
        String query = "SELECT  * FROM Users WHERE user_id = " + userId;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        UserDataModel userDataModel = null;
        if (cursor.moveToFirst()) {
            do {
                userDataModel = new UserDataModel(cursor);

            } while (cursor.moveToNext());
        }
        db.close();
        return userDataModel;

    }


    /**
     * Returns a new list, empty when the user has no visible sessions, with the newest session
     * first.
     */
    public ArrayList<SessionModel> findSession(int userId) {
        // userId is an int, so the concatenated text can only be digits with an optional minus
        // sign.
        String selectQuery = "SELECT  * FROM Sessions " +
                "WHERE user_id = " + userId + " AND is_removed = 0 " +
                "ORDER BY session_id DESC ";


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // Loop through all rows and add to list
        ArrayList<SessionModel> sessionsList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                SessionModel currentSessions = new SessionModel(cursor);
                sessionsList.add(currentSessions);
            } while (cursor.moveToNext());
        }
        db.close();
        return sessionsList;

    }


    /**
     * Writes the user's running totals as given; the values are not summed here, so the caller
     * must pass already-updated totals.
     */
    public void updateUserSessionValue(UserDataModel data) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("longest_duration", data.getLongestDuration());
        cv.put("total_duration", data.getTotalDuration());
        cv.put("max_distance", data.getMaxDistance());
        cv.put("total_distance", data.getTotalDistance());
        cv.put("session_counter", data.getSessionCounter());
        cv.put("session_last_added_at", data.getSessionLastAddedAt());

        // updating row
        db.update("Users", cv,
                "user_id = ?",

                new String[]{String.valueOf(data.getUserID())});
    }

    /**
     * Writes name and photo together, so passing a model with a null photo clears the stored
     * photo.
     */
    public void updateUserName(UserDataModel data) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", data.getName());
        cv.put("photo", data.getPhoto());


        // updating row
        db.update("Users", cv,
                "user_id = ?",

                new String[]{String.valueOf(data.getUserID())});
    }

    /**
     * Passing true hides the session from findSession, and passing false shows it again, since the
     * row itself is kept.
     */
    public void removeSession(int sessionId, boolean isRemoved) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("is_removed", isRemoved);

        // updating row
        db.update("Sessions", cv,
                "session_id = ?",

                new String[]{String.valueOf(sessionId)});
    }

    /**
     * Writes only the counter and the two totals; longest_duration and max_distance keep their
     * values after a session is removed.
     */
    public void UpdateUserRemoveSession(UserDataModel data) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("session_counter", data.getSessionCounter());
        cv.put("total_distance", data.getTotalDistance());
        cv.put("total_duration", data.getTotalDuration());

        // updating row
        db.update("Users", cv,
                "user_id = ?",

                new String[]{String.valueOf(data.getUserID())});

    }


    /**
     * The return value is the new rowid, or -1 on failure. Calling this for a type_date and user
     * pair that already exists adds a second row rather than replacing the first.
     */
    public long insertStatisticsTable(ModelGraph graphData) {
        //get the db in the write mode
        SQLiteDatabase db = this.getWritableDatabase();
        //create a ContentValues object which is a map-list. the key is the column name
        ContentValues cv = new ContentValues();
        cv.put("user_id", graphData.getUserID());
        cv.put("average_speed", graphData.getAvgSpeed());
        cv.put("last_edited", graphData.getLastEdited());
        cv.put("total_distance", graphData.getTotalDistance());
        cv.put("total_duration", graphData.getTotalDuration());
        cv.put("type", graphData.getType());
        cv.put("type_date", graphData.getTypeDate());

        //insert the data. ContentValues will contain all the info
        long id = db.insert("Statistics",
                null,
                cv);
        //close the db
        db.close();
        return id;
    }


    /**
     * Parameters are bound with ?, and userId is passed as its decimal text. When more than one
     * row matches, the last one returned is kept; null means none matched.
     */
    public ModelGraph findStatistics(String type_date, int userId) {

        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT  * FROM Statistics WHERE type_date = ?  AND user_id = ?";

        Cursor cursor = db.rawQuery(query, new String[]{type_date, String.valueOf(userId)});

        ModelGraph modelGraph = null;
        if (cursor.moveToFirst()) {
            do {
                modelGraph = new ModelGraph(cursor);

            } while (cursor.moveToNext());
        }
        db.close();
        return modelGraph;

    }


    /**
     * Rewrites every row matching the model's type_date and user_id. If none exists, nothing is
     * written, so a missing row must be created with insertStatisticsTable instead.
     */
    public void UpdateStatistics(ModelGraph graphData) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        // type_date and user_id are written back with the same values used in the WHERE clause.
        // The type column is not included, so it keeps its stored value.
        cv.put("type_date", graphData.getTypeDate());
        cv.put("average_speed", graphData.getAvgSpeed());
        cv.put("last_edited", graphData.getLastEdited());
        cv.put("total_distance", graphData.getTotalDistance());
        cv.put("total_duration", graphData.getTotalDuration());
        cv.put("user_id", graphData.getUserID());


        // updating row
        db.update("Statistics", cv,
                "type_date = ? AND user_id = ?", new String[]{graphData.getTypeDate(),
                        String.valueOf(graphData.getUserID())});

    }


    /**
     * All statistics rows of the user, ordered by type_date ascending
     */
    public List<ModelGraph> findStatisticsWithUserid(int userId) {

        // type_date is TEXT, so rows sort by string comparison; for example "10" sorts before "9"
        // unless dates are zero-padded.
        String selectQuery = "SELECT  * FROM Statistics WHERE user_id = " + userId + " ORDER BY type_date ASC ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // Loop through all rows and add to list
        List<ModelGraph> statisticsList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ModelGraph currentStatistics = new ModelGraph(cursor);
                statisticsList.add(currentStatistics);
            } while (cursor.moveToNext());
        }
        db.close();
        return statisticsList;
    }


    /**
     * The return value is the new rowid, or -1 on failure.
     */
    public long insertTutorials(TutorialModel tutorialModel) {
        //get the db in the write mode
        SQLiteDatabase db = this.getWritableDatabase();
        //create a ContentValues object which is a map-list. the key is the column name
        ContentValues cv = new ContentValues();
        cv.put("appear_on_app", tutorialModel.getAppearOnApp());
        cv.put("full_text", tutorialModel.getFullText());
        cv.put("is_new", tutorialModel.getIsNew());
        cv.put("tutorial_order", tutorialModel.getOrder());
        cv.put("short_description", tutorialModel.getShortDescription());
        cv.put("title", tutorialModel.getTitle());
        cv.put("url_image", tutorialModel.getUrlImage());
        cv.put("web_content", tutorialModel.getWebContent());


        //insert the data. ContentValues will contain all the info
        long id = db.insert("Tutorials",
                null,
                cv);
        //close the db
        db.close();
        return id;
    }


    /**
     * Sorted by tutorial_order, lowest first. The list is empty when the table has no rows.
     */
    public List<TutorialModel> getTutorials() {

        String selectQuery = "SELECT  * FROM Tutorials ORDER BY tutorial_order ASC ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // Loop through all rows and add to list
        List<TutorialModel> tutorialList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                TutorialModel currentTutorial = new TutorialModel(cursor);
                tutorialList.add(currentTutorial);
            } while (cursor.moveToNext());
        }
        db.close();
        return tutorialList;
    }


    /**
     * Each call adds a row; the return value is the new rowid, or -1 on failure.
     */
    public long insertApps(AppsModel appsModel) {
        //get the db in the write mode
        SQLiteDatabase db = this.getWritableDatabase();
        //create a ContentValues object which is a map-list. the key is the column name
        ContentValues cv = new ContentValues();
        cv.put("app_appear_on_app", appsModel.getAppearOnApp());
        cv.put("description", appsModel.getDescription());
        cv.put("is_jumps", appsModel.getIsJumps());
        cv.put("is_speed", appsModel.getIsSpeed());
        cv.put("is_squats", appsModel.getIsSquats());
        cv.put("is_turns", appsModel.getIsTurns());
        cv.put("name", appsModel.getName());
        cv.put("apps_order", appsModel.getOrder());
        cv.put("recommended", appsModel.getRecommended());
        cv.put("thumbnail", appsModel.getThumbnail());
        cv.put("tencent_store", appsModel.getTencentStore());
        cv.put("oppo_store", appsModel.getOppoStore());
        cv.put("url_website", appsModel.getUrlWebsite());
        cv.put("huawei_store", appsModel.getHuaweiStore());
        cv.put("mobile_store", appsModel.get_360mobileStore());
        cv.put("xiaomi_store", appsModel.getXiaomiStore());
        cv.put("baidu_store", appsModel.getBaiduStore());
        cv.put("vivo_store", appsModel.getVivoStore());
        cv.put("pp_store", appsModel.getPpStore());
        cv.put("china_store", appsModel.getChinaStore());
        cv.put("anzhi_store", appsModel.getAnzhiStore());
        cv.put("apk_url", appsModel.getApkUrl());

        //insert the data. ContentValues will contain all the info
        long id = db.insert("Apps",
                null,
                cv);
        //close the db
        db.close();
        return id;
    }


    /**
     * The query has no ORDER BY, so the list's order is not tied to apps_order. The list is empty
     * when the table has no rows.
     */
    public List<AppsModel> getApps() {

        String selectQuery = "SELECT  * FROM Apps";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // Loop through all rows and add to list
        List<AppsModel> appsList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                AppsModel currentApp = new AppsModel(cursor);
                appsList.add(currentApp);
            } while (cursor.moveToNext());
        }
        db.close();
        return appsList;
    }


    /**
     * Only sign_up_date changes; the row is chosen by the model's user id.
     */
    public void updateUserSignUpDate(UserDataModel data) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sign_up_date", data.getSignUpDate());

        // updating row
        db.update("Users", cv,
                "user_id = ?",

                new String[]{String.valueOf(data.getUserID())});
    }


    /**
     * The return value is the new studio_id from AUTOINCREMENT, or -1 on failure.
     */
    public long insertStudioOwner(StudioDetailsModel studioDetailsModel) {

        //get the db in the write mode
        SQLiteDatabase db = this.getWritableDatabase();
        //create a ContentValues object which is a map-list. the key is the column name
        ContentValues cv = new ContentValues();
        cv.put("studio_name", studioDetailsModel.getName());
        cv.put("studio_address", studioDetailsModel.getAddress());
        cv.put("studio_city", studioDetailsModel.getCity());
        cv.put("studio_country", studioDetailsModel.getCountry());
        cv.put("studio_phone", studioDetailsModel.getNumber());
        cv.put("studio_password", studioDetailsModel.getPassword());
        cv.put("studio_email", studioDetailsModel.getEmail());


        //insert the data. ContentValues will contain all the info
        long id = db.insert("StudioDetails",
                null,
                cv);
        //close the db
        db.close();
        return id;
    }


    /**
     * Every studio column is rewritten from the model, so any field left null in the model becomes
     * null in the row.
     */
    public void updateStudio(StudioDetailsModel data) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("studio_name", data.getName());
        cv.put("studio_address", data.getAddress());
        cv.put("studio_city", data.getCity());
        cv.put("studio_country", data.getCountry());
        cv.put("studio_phone", data.getNumber());
        cv.put("studio_password", data.getPassword());
        cv.put("studio_email", data.getEmail());


        // updating row
        db.update("StudioDetails", cv,
                "studio_id = ?",

                new String[]{String.valueOf(data.getStudioID())});

    }


    /**
     * studio_id is the key, so at most one row comes back; null means no studio has this id.
     */
    public StudioDetailsModel getStudioOwner(int studioId) {
        String query = "SELECT  * FROM StudioDetails WHERE studio_id = " + studioId;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        StudioDetailsModel studioModel = null;
        if (cursor.moveToFirst()) {
            do {
                studioModel = new StudioDetailsModel(cursor);

            } while (cursor.moveToNext());
        }
        db.close();
        return studioModel;
    }


    /**
     * Only studio_password changes, and it is written exactly as passed.
     */
    public void updateStudioPassword(int studioId, String password) {


        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("studio_password", password);


        // updating row
        db.update("StudioDetails", cv,
                "studio_id = ?",

                new String[]{String.valueOf(studioId)});

    }

}
