/*
 * Holds one user's profile, settings and running totals, mapped column for column onto the Users
 * table whose schema it declares. Instances are built in one of three ways: from a database row
 * through the Cursor constructor, from a sign-up map through parseUserDataSignUp, or through one
 * of several partial constructors. Each partial constructor fills only a subset of fields and
 * leaves the rest at null or zero. The derived getters turn totalDuration into hours and minutes,
 * and turn the dd/MM/yyyy signUpDate into elapsed days, weeks, months, quarters or years. Each of
 * these falls back to a fixed value when the date is missing.
 */
package com.elvotor.moonrunapp.model;

import android.database.Cursor;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UserDataModel {
    /**
     * Schema of the Users table. Its column names must match the names the Cursor constructor
     * looks up. SQLite assigns user_id on insert because the column autoincrements.
     */
    public static final String CREATE_USERS_TABLE = "CREATE TABLE Users(" +
            "user_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "birthdate TEXT," +
            "distance INTEGER," +
            "email TEXT," +
            "gender TEXT," +
            "height INTEGER," +
            "height_imperial TEXT," +
            "weight INTEGER," +
            "weight_imperial REAL," +
            "longest_duration INTEGER," +
            "max_distance INTEGER," +
            "name TEXT," +
            "photo TEXT," +
            "session_last_added_at TEXT," +
            "session_counter INTEGER," +
            "sign_up_date TEXT," +
            "step_length REAL," +
            "system_unit TEXT," +
            "total_distance INTEGER," +
            "password TEXT," +
            "password_hint TEXT," +
            "total_duration INTEGER)";

    private int userID;
    private String birthdate;
    private int distance;
    private String email;
    private String gender;
    private int height;
    private String heightImperial;
    private int weight;
    private double weightImperial;
    private int longestDuration;
    private int maxDistance;
    private String name;
    private String photo;
    private String sessionLastAddedAt;
    private int sessionCounter;
    /**
     * Public as well as reachable through getPassword and setPassword, so callers may read or
     * write it directly.
     */
    public String password;
    private String signUpDate;
    private double stepLength;
    private String systemUnit;
    private int totalDistance;
    private int totalDuration;
    /**
     * Filled from the sign-up map's photo entry and kept apart from the photo field that the
     * Cursor constructor loads. CREATE_USERS_TABLE has no column for it.
     */
    public String profileURL;
    private String passwordHint;

    public UserDataModel() {}
     /**
      * Casts name and email to String, so a non-String value under either key throws
      * ClassCastException. profileURL is overwritten only when the map contains a photo key;
      * otherwise its earlier value is kept.
      */
     public void parseUserDataSignUp(Map<String, Object> params) {
        this.name = (String) params.get("name");
        this.email = (String) params.get("email");
        if(params.containsKey("photo")) this.profileURL = (String) params.get("photo");
    }

    /**
     * A null gender counts as not male. The comparison ignores case, so Male and MALE both match.
     */
    public boolean isMale() {
        return getGender() != null && getGender().equalsIgnoreCase("male");
    }

    /**
     * Reads every Users column of the current row by name, so the cursor must already be
     * positioned on a row and include those columns. profileURL is not read here and stays null.
     */
    public UserDataModel(Cursor cursor) {
        setUserID(cursor.getInt(cursor.getColumnIndex("user_id")));
        setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        setEmail(cursor.getString(cursor.getColumnIndex("email")));
        setBirthdate(cursor.getString(cursor.getColumnIndex("birthdate")));
        setGender(cursor.getString(cursor.getColumnIndex("gender")));
        setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        setHeightImperial(cursor.getString(cursor.getColumnIndex("height_imperial")));
        setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
        setWeightImperial(cursor.getDouble(cursor.getColumnIndex("weight_imperial")));
        setLongestDuration(cursor.getInt(cursor.getColumnIndex("longest_duration")));
        setMaxDistance(cursor.getInt(cursor.getColumnIndex("max_distance")));
        setName(cursor.getString(cursor.getColumnIndex("name")));
        setSessionLastAddedAt(cursor.getString(cursor.getColumnIndex("session_last_added_at")));
        setSessionCounter(cursor.getInt(cursor.getColumnIndex("session_counter")));
        setSignUpDate(cursor.getString(cursor.getColumnIndex("sign_up_date")));
        setStepLength(cursor.getDouble(cursor.getColumnIndex("step_length")));
        setSystemUnit(cursor.getString(cursor.getColumnIndex("system_unit")));
        setTotalDistance(cursor.getInt(cursor.getColumnIndex("total_distance")));
        setTotalDuration(cursor.getInt(cursor.getColumnIndex("total_duration")));
        setPassword(cursor.getString(cursor.getColumnIndex("password")));
        setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
        setPasswordHint(cursor.getString(cursor.getColumnIndex("password_hint")));
    }

    /**
     * Registration-style constructor that sets account fields only. userID stays 0 and every
     * statistic stays zero until a later update fills them.
     */
    public UserDataModel(String name,String email,String  password,String  signUpDate,double stepLength,String  passwordHint) {
        setEmail(email);
        setPassword(password);
        setName(name);
        setSignUpDate(signUpDate);
        setStepLength(stepLength);
        setPasswordHint(passwordHint);
    }

    /**
     * Profile-settings subset. birthdate, height, weight and all statistics are left at null or
     * zero.
     */
    public UserDataModel(String name,String email, double stepLength,String  systemUnit,String  gender) {
        setEmail(email);
        setName(name);
        setStepLength(stepLength);
        setSystemUnit(systemUnit);
        setGender(gender);
    }

    /**
     * Body-measurement update for an existing user id. Metric and imperial values are stored side
     * by side, and no conversion happens between them.
     */
    public UserDataModel(int userID, String  birthdate, String  gender, int height, String  heightImperial, int weight, double weightImperial,String  systemUnit) {
        setUserID(userID);
        setBirthdate(birthdate);
        setGender(gender);
        setHeight(height);
        setHeightImperial(heightImperial);
        setWeight(weight);
        setWeightImperial(weightImperial);
        setSystemUnit(systemUnit);
    }

    /**
     * Session-statistics update for one user id. Name, email and other profile fields stay null.
     */
    public UserDataModel(int userID, int longestDuration, int totalDuration, int maxDistance, int totalDistance, int sessionCounter,String  sessionLastAddedAt) {
        setUserID(userID);
        setLongestDuration(longestDuration);
        setTotalDuration(totalDuration);
        setMaxDistance(maxDistance);
        setTotalDistance(totalDistance);
        setSessionCounter(sessionCounter);
        setSessionLastAddedAt(sessionLastAddedAt);
    }

    public UserDataModel(int userID, String  name, String  photo) {
        setUserID(userID);
        setName(name);
        setPhoto(photo);
    }

    /**
     * Narrower statistics update without longestDuration, maxDistance or sessionLastAddedAt, which
     * stay at zero or null.
     */
    public UserDataModel(int userID, int totalDuration, int totalDistance, int sessionCounter) {
        setUserID(userID);
        setTotalDuration(totalDuration);
        setTotalDistance(totalDistance);
        setSessionCounter(sessionCounter);
    }

    public UserDataModel(int userID,String  signUpDate) {
        setUserID(userID);
        setSignUpDate(signUpDate);
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Resets profile fields only. userID, password, signUpDate, stepLength, photo and all
     * statistics are untouched, so a cleared object still reports the old totals.
     */
    public void clear() {
        this.name = null;
        this.profileURL = null;
        this.gender =  null;
        this.email = null;
        this.birthdate = null;
        this.systemUnit = null;
        this.height = 0;
        this.weight = 0;
    }

    /**
     * Whole hours, reading totalDuration as seconds and rounding down. For example, 7385 gives
     * floor(2.05) = 2. A zero or negative total returns "0".
     */
    public String getTotalHour() {
        if (totalDuration > 0) {
            return  (long) Math.floor(totalDuration / 3600.0) + "";
        } else {
            return "0";
        }
    }

    /**
     * Minutes left over after whole hours. For example, 7385 gives floor(123.08) = 123, and 123 %
     * 60 = 3.
     */
    public String getTotalMnt() {
        if (totalDuration > 0) {
            return  (long) ((long) Math.floor(totalDuration / 60.0) % 60.0) + "";
        } else {
            return "0";
        }
    }

    /**
     * String form of totalDistance, with no unit and no formatting.
     */
    public String getTotalTraveled() {
        return getTotalDistance() + "";
    }

    /**
     * Days between midnight of the sign-up date in the default time zone and now. TimeUnit.convert
     * truncates, so 23 elapsed hours count as 0. A null or unparseable date yields 365.
     */
    public int getSignUpDateFromNow() {
        if (getSignUpDate() != null) {
            try {
                Date now = new Date();
                Date d = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(getSignUpDate());
                long diff = now.getTime() - d.getTime();
                return (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
                return 365;
            }
        } else {
            return 365;
        }
    }

    // Counts the quarters from sign-up until now, skipping the current quarter
    public int getSignUpDateFromNowQuarter() {
        if (getSignUpDate() != null) {
           try{ Date now = new Date();
            Date startDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(getSignUpDate());
            ArrayList<String> quaters = new ArrayList<String>();
            DateFormat dateFormat = new SimpleDateFormat("yy");
            Calendar start = Calendar.getInstance();
            start.setTime(startDate);

            Calendar end = Calendar.getInstance();
            // Steps start forward three months at a time while it is not after the moment end was
            // created, labelling each step Qn-yy. Example: with sign-up 15/01/2023 and now in May
            // 2024, the labels run Q1-23 through Q2-24. Q2-24 is dropped as the current quarter,
            // so 5 is returned.
            while (end.getTime().after(start.getTime()) || end.getTime().equals(start.getTime())) {

                int currentMonth = start.get(Calendar.MONTH) + 1;
                int quarter;
                // Maps month 1 to 12 onto quarter 1 to 4. Month 5 gives 5/3+1 = 2, and month 6
                // gives 6/3 = 2.
                if( currentMonth % 3 == 0) {
                    quarter =currentMonth / 3;
                }
                else {
                    quarter =currentMonth / 3 + 1;
                }
                String date = dateFormat.format(start.getTime());
                // Label of the quarter containing now, built from the zero-based Date.getMonth.
                // May (4) gives 4/3+1 = Q2. Any step whose label equals this one is not counted.
                String q ="Q"+ (now.getMonth() / 3 + 1) + "-" + dateFormat.format(now);
                String selectedQ =  "Q" +  quarter + "-" + date;
                if(!q.equals(selectedQ)) {
                    quaters.add("Q" + quarter + "-" + date);
                }
                start.add(Calendar.MONTH, 3);
            }
            Log.d("quarters",quaters+"");
            Log.d("quatersdiff",quaters.size()+"");
            return quaters.size();
        }catch (Exception e){
               e.printStackTrace();

           }

        }
        // Reached both when signUpDate is null and when parsing fails, because the catch block
        // does not return.
        return 365;

    }

    /**
     * Calendar-month difference that ignores the day of month. For example, 31/01/2024 to
     * 01/03/2024 gives 12*0 + (2-0) = 2. The year and week values are only logged. A parse failure
     * returns 0, while a null date returns 365.
     */
    public int getSignUpDateFromNowMonth() {
        if (getSignUpDate() != null) {
            try {
                Date now = new Date();
                Date d = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(getSignUpDate());
                Calendar b = new GregorianCalendar();
                b.setTime(d);
                Calendar e = new GregorianCalendar();
                e.setTime(now);
                int diff = (e.get(Calendar.YEAR) - b.get(Calendar.YEAR));
                Log.d("year", diff+"");
                diff = 12*(e.get(Calendar.YEAR) - b.get(Calendar.YEAR))+(e.get(Calendar.MONTH) - b.get(Calendar.MONTH));
                int weeks = 52*(e.get(Calendar.YEAR) - b.get(Calendar.YEAR))+(e.get(Calendar.WEEK_OF_YEAR) - b.get(Calendar.WEEK_OF_YEAR));
                Log.d("week", weeks+"");

                return  diff;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 365;
        }
    }
    /**
     * Whole weeks between the start of the sign-up week and the start of the current week. A parse
     * failure leaves diff at 0, while a null date returns 365.
     */
    public int getSignUpDateFromNowWeek() {
        if (getSignUpDate() != null) {
            int diff = 0;
            try {
                Date now = new Date();
                Date d = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(getSignUpDate());
                Calendar b = new GregorianCalendar();
                b.setTime(d);
                Calendar e = new GregorianCalendar();
                e.setTime(now);
                diff = (e.get(Calendar.YEAR) - b.get(Calendar.YEAR));
                Log.d("year", diff+"");
                // whole weeks between the first days of the two weeks
                b.set(Calendar.DAY_OF_WEEK, b.getFirstDayOfWeek());
                e.set(Calendar.DAY_OF_WEEK, e.getFirstDayOfWeek());
                // Rounding after dividing by one week in milliseconds absorbs the time of day that
                // e keeps (b sits at midnight from parsing) and any daylight-saving hour. Two
                // dates in the same week therefore give 0.
                diff = (int) Math.round((e.getTimeInMillis() - b.getTimeInMillis()) / (7 * 24 * 3600 * 1000.0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return diff;
        }
        return 365;
    }

    /**
     * Difference of calendar years only. For example, 31/12/2023 to 01/01/2024 gives 1. A parse
     * failure returns 0, and a null date returns 365.
     */
    public int getSignUpDateFromNowYear() {
        if (getSignUpDate() != null) {
            int diff = 0;
            try {
                Date now = new Date();
                Date d = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(getSignUpDate());
                Calendar b = new GregorianCalendar();
                b.setTime(d);
                Calendar e = new GregorianCalendar();
                e.setTime(now);
                diff = (e.get(Calendar.YEAR) - b.get(Calendar.YEAR));
                Log.d("year", diff + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return diff;
        }
        return 365;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getProfileURL() {
        return profileURL;
    }

    public void setProfileURL(String profileURL) {
        this.profileURL = profileURL;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getHeightImperial() {
        return heightImperial;
    }

    public void setHeightImperial(String heightImperial) {
        this.heightImperial = heightImperial;
    }

    public double getWeightImperial() {
        return weightImperial;
    }

    public void setWeightImperial(double weightImperial) {
        this.weightImperial = weightImperial;
    }

    public int getLongestDuration() {
        return longestDuration;
    }

    public void setLongestDuration(int longestDuration) {
        this.longestDuration = longestDuration;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getSessionLastAddedAt() {
        return sessionLastAddedAt;
    }

    public void setSessionLastAddedAt(String sessionLastAddedAt) {
        this.sessionLastAddedAt = sessionLastAddedAt;
    }

    public int getSessionCounter() {
        return sessionCounter;
    }

    public void setSessionCounter(int sessionCounter) {
        this.sessionCounter = sessionCounter;
    }

    public String getSignUpDate() {
        return signUpDate;
    }

    /**
     * Expected in dd/MM/yyyy form, the pattern every getSignUpDateFromNow method parses with. Any
     * other form sends those methods to their fallback values.
     */
    public void setSignUpDate(String signUpDate) {
        this.signUpDate = signUpDate;
    }

    public double getStepLength() {
        return stepLength;
    }

    public void setStepLength(double stepLength) {
        this.stepLength = stepLength;
    }

    public String getSystemUnit() {
        return systemUnit;
    }

    public void setSystemUnit(String systemUnit) {
        this.systemUnit = systemUnit;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getPasswordHint() {
        return passwordHint;
    }

    public void setPasswordHint(String passwordHint) {
        this.passwordHint = passwordHint;
    }
}
