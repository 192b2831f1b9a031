/*
 * Builds and shows a horizontally scrolling chart of the user's stored run statistics, grouped by
 * day, week, month, quarter or year. loadGraph must run once after construction. It records
 * today's date in ProcessData, adds the five tabs and a scroll listener, then selects the first
 * tab. Each tab selection asks ProcessData for every period from today back to the sign-up date,
 * with empty models filling the periods that have no data. That full list is kept in
 * mainArrayList, while arrayList, the list the adapter shows, grows in pages of twenty as the user
 * scrolls to its end. The three holder fields must be set before any tab is built, because their
 * show flags are copied into each model.
 */
package com.elvotor.moonrunapp.fragments.navigation;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.fragments.adapter.RecyclerViewAdapterGraph;
import com.elvotor.moonrunapp.model.ModelGraph;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GraphProfileHandler {

    private static final String TAG = "GraphProfileHandler";

    // activity
    private Activity activity;
    // views
    private RecyclerView recycleViewStats;
    private TextView tvNoDataGraph;
    private TabLayout tabLayout;

    // loading
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Set when the user starts dragging the list. It is cleared once the end of the list is
     * reached, and again when a delayed page load finishes. onScrolled only checks for the end of
     * the list while this is true.
     */
    boolean isLoading = false;
    // days to check from today to sign up date
    int daysToCheck;
    // period by tab
    int period = 1;


    // model holders
    ProfileFragment.HolderCustom holderDistance;
    ProfileFragment.HolderCustom holderDuration;
    ProfileFragment.HolderCustom holderSpeed;


    /**
     * A single shared model that addTempData parses once and appends several times, so every
     * padding slot refers to this same object.
     */
    ModelGraph modelEmptyDayGraph = new ModelGraph();
    // recycler view graph visible arrayList
    private ArrayList<ModelGraph> arrayList = new ArrayList<>(); // filled in pages of 20
    /**
     * Recreated on every tab change around the new arrayList. loadMore and showHideGridNotify
     * notify this instance after arrayList has changed in place.
     */
    private RecyclerViewAdapterGraph recyclerViewAdapterGraph;
    // process
    private ProcessData processData = new ProcessData();
    // all data of the selected tab
    private ArrayList<ModelGraph> mainArrayList = new ArrayList<>();
    private KProgressHUD hud = null;
     /**
      * Source of all statistics rows. Each tab build reads the user's whole set of rows again.
      */
     DatabaseHelper db;

    /**
     * Only looks up the views and creates the database helper. No data is read until loadGraph
     * runs.
     */
    GraphProfileHandler(View view, Activity activity) {
        this.activity = activity;
        recycleViewStats = view.findViewById(R.id.recycleViewStats);
        tvNoDataGraph = view.findViewById(R.id.tvNoDataGraph);
        tabLayout = view.findViewById(R.id.tabs);
        db=new DatabaseHelper(activity);
    }

    /**
     * Calling this a second time would add another five tabs and a second scroll listener. precess
     * runs first so that ProcessData holds today's date before the first tab builds its keys.
     */
    public void loadGraph() {
        processData.precess();
        // tabs
        ArrayList<String> tabNames = new ArrayList<>();
        tabNames.add(activity.getString(R.string.daily));
        tabNames.add(activity.getString(R.string.weekly));
        tabNames.add(activity.getString(R.string.monthly));
        tabNames.add(activity.getString(R.string.quarterly));
        tabNames.add(activity.getString(R.string.yearly));
        // The tab order gives positions 0 to 4, which getDataFromTabPosition uses to choose day,
        // week, month, quarter or year grouping.
        for (int i = 0; i < tabNames.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabNames.get(i));
            tabLayout.addTab(tab);

        }
        // Only a newly selected tab rebuilds the data. Reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                changeTabWithPosition(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // - - - add scroll listener - - -
        // init recycle view
        recycleViewStats.setHasFixedSize(true);
        final LinearLayoutManager mLayoutManager;
        // A horizontal layout. Together with the scaleX of -1 set in changeTabWithPosition, the
        // list is mirrored, so index 0 (the current period) is drawn at the right edge and older
        // periods extend to the left.
        mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recycleViewStats.setLayoutManager(mLayoutManager);
// add listener
        recycleViewStats.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a user drag arms the load check. Scrolls that start without a drag leave
                // isLoading unchanged.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isLoading = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (isLoading) {
                    // The first visible position plus the number of visible children equals the
                    // item count only when the last item is on screen. For example, with 20 items
                    // and 4 visible starting at position 16, 16 + 4 = 20.
                    if ((visibleItemCount + pastVisiblesItems) == totalItemCount) {
                        if (arrayList.size() < mainArrayList.size()) { // load only if have more items
                            loadMore();
                        }
                        // Cleared straight away, so further scroll events during the one-second
                        // load delay cannot queue another load.
                        isLoading = false;
                    }
                }
            }
        });
        // - - - - - - - - - - - - - - - - - -
        changeTabWithPosition(0);
    }

    private void changeTabWithPosition(int position) {
        // Rebuilds the whole list from the database on every tab selection, and replaces any list
        // from a previous tab.
        mainArrayList = processData.getDataFromTabPosition(position);
        arrayList = new ArrayList<>();
        // Fills the new visible list with the first page of up to 20 items, before the adapter is
        // created around it.
        addNextPage();
        recyclerViewAdapterGraph = new RecyclerViewAdapterGraph(activity, arrayList);
        // Mirrors the list horizontally so the newest period sits at the right.
        recycleViewStats.setScaleX(-1);
        recycleViewStats.setScaleY(1);
        recycleViewStats.setAdapter(recyclerViewAdapterGraph);
        recyclerViewAdapterGraph.notifyDataSetChanged();
        // The no-data text shows only when the first page is empty.
        if (arrayList.size() > 0) {
            tvNoDataGraph.setVisibility(View.INVISIBLE);
        } else {
            tvNoDataGraph.setVisibility(View.VISIBLE);
        }
    }

    /**
     * arrayList holds the same model objects as mainArrayList, so updating mainArrayList also
     * changes the visible items before the redraw.
     */
    public void showHideGridNotify() {
        // update model
        for (int i = 0; i < mainArrayList.size(); i++) {
            ModelGraph modelGraph = mainArrayList.get(i);
            // This copies the current show/hide choice onto all of the tab's models, so items
            // paged in later show the same choice.
            modelGraph.isShowDistance = holderDistance.isShownSelected;
            modelGraph.isShowDuration = holderDuration.isShownSelected;
            modelGraph.isShowSpeed = holderSpeed.isShownSelected;
        }
        // redraw
        recyclerViewAdapterGraph.notifyDataSetChanged();
    }

    /**
     * Appends up to 20 items from mainArrayList, starting at the current size of arrayList. For
     * example, with 45 items in total, successive calls give 20, then 40, then 45, and further
     * calls add nothing. The list is changed in place, so the adapter needs a notify afterwards.
     */
    public void addNextPage() {
        // init new array list
        int number_of_items = 20;
        int added = arrayList.size() + number_of_items;
        for (int i = arrayList.size(); i < added; i++) {
            if (i < mainArrayList.size()) {
                arrayList.add(mainArrayList.get(i));
            }
        }
    }

    // process data
    public class ProcessData {
        // today
        int day, month, year, quater, yearCurrant, weekOfYear;

        private final String YEAR = "Year";
        private final String MONTH = "Month";
        private final String QUARTER = "Quarter";
        private final String WEEK = "Week";
        private final String DAY = "Day";


        /**
         * Records today's date once. Every tab build counts back from this date, while the
         * week-year fix reads the clock again.
         */
        void precess() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            day = calendar.get(Calendar.DAY_OF_MONTH);
            month = calendar.get(Calendar.MONTH); // 0 default - jan
            year = calendar.get(Calendar.YEAR);
            // Converts the 0-based month into a quarter. For example, month 7 gives 7 / 3 + 1 = 3,
            // and month 11 gives 4.
            quater = month / 3 + 1; // 1,2,3,4
            yearCurrant = calendar.get(Calendar.YEAR);
            // The week number follows the default Calendar's locale week rules. The same rules
            // apply when addTitleInModel turns week numbers back into dates.
            weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        }

        /**
         * Builds parallel lists for the chosen tab: database keys and titles, plus two-digit years
         * for months and quarters. Index 0 is the current period, and the lists walk back toward
         * the sign-up date. Each database row is then placed at the index of its typeDate key, and
         * periods with no row get a blank model. Averages and maxima over the matched rows are
         * then passed to calculate on every model.
         */
        ArrayList<ModelGraph> getDataFromTabPosition(int position) {
            ArrayList<ModelGraph> returnList = new ArrayList<>();
            // keys for data base
            ArrayList<String> list_of_keys = new ArrayList<>();
            ArrayList<String> titleForGrid_Number = new ArrayList<>();
            ArrayList<Integer> two_digit_Number_after_year = new ArrayList<>();

            String pathNow = "";
            int currentMonth = month + 1; // 0 default - jan
            int currantYear = year;
            // Also stored on the outer class. It drives the number of daily entries.
            daysToCheck = UserDataManager.getInstance().userDataModel.getSignUpDateFromNow();
            switch (position) {
                case 0: { // new key | title
                    // period also selects the title format in addTitleInModel.
                    period = 1;
                    int lastDayInCurrantMonth = day;
                    // build month String
                    String month = String.valueOf(currentMonth);
                    // Only the month is padded to two digits. For day 5 of month 3 the key is
                    // "Year<year>_Month03_Day5", because the day is appended unpadded.
                    if (currentMonth < 10) month = "0" + currentMonth; // 1 jan - add 0 in start
                    // start build path
                    pathNow = YEAR + currantYear + "_" + MONTH + month + "_" + DAY;

                    // Runs daysToCheck + 1 times, so both today and the oldest day are included.
                    for (int i = 0; i < (daysToCheck + 1); i++) { // check in array list
                        titleForGrid_Number.add(lastDayInCurrantMonth + " " + getMonthWith(currentMonth));
                        list_of_keys.add(pathNow + lastDayInCurrantMonth);
                        lastDayInCurrantMonth--;
                        // Going back past day 1 moves to the last day of the previous month. Going
                        // back past month 1 also steps to month 12 of the year before, and the
                        // path is rebuilt for the new month.
                        if (lastDayInCurrantMonth <= 0) { // begin new month
                            currentMonth--;
                            if (currentMonth <= 0) { // new year
                                currentMonth = 12;
                                currantYear--;
                            }
                            // get day in last month
                            if (currentMonth == 4 || currentMonth == 6 || currentMonth == 9 || currentMonth == 11)
                                lastDayInCurrantMonth = 30;
                            else if (currentMonth == 2) {
                                // Any year divisible by 4 gets a 29-day February here.
                                if (currantYear % 4 == 0) lastDayInCurrantMonth = 29; // is leap
                                else lastDayInCurrantMonth = 28; // is not leap
                            } else {
                                lastDayInCurrantMonth = 31;
                            }
                            // build new path
                            month = String.valueOf(currentMonth);
                            if (currentMonth < 10) month = "0" + currentMonth; // 1 jan - add 0 in start
                            pathNow = YEAR + currantYear + "_" + MONTH + month + "_" + DAY;
                        }
                    }
                    break;
                }
                case 1: { // new key | title
                    // Week keys pad the week number to two digits. For example, week 7 becomes
                    // "Year<year>_Week07".
                    period = 7;
                    // number of weeks to add
                    int howManyWeeksCheck = UserDataManager.getInstance().userDataModel.getSignUpDateFromNowWeek();
                    // check with weak of today
                    int weakOfYear = weekOfYear;
                    // check year and weak  | build key
                    int currantYearWeek = year;

                    // build table
                    pathNow = YEAR + year + "_" + WEEK; // "YearNUMBER_WeekNUMBER"
                    for (int i = 0; i < (howManyWeeksCheck + 1); i++) {
                        // The title keeps the raw week number. It is parsed back both for the
                        // week-year fix and for the date range in addTitleInModel.
                        titleForGrid_Number.add(weakOfYear + "");
                        String key = pathNow + weakOfYear;
                        if (weakOfYear < 10) key = pathNow + "0" + weakOfYear;
                        list_of_keys.add(key);
                        // next week
                        weakOfYear--;
                        if (weakOfYear <= 0) { // begin new year
                            currantYearWeek--;
                            // build new path
                            pathNow = YEAR + currantYearWeek + "_" + WEEK; // "YearNUMBER_WeekNUMBER"
                            // After week 1, counting continues at the last week (52 or 53) of the
                            // previous year.
                            Calendar previousYear = Calendar.getInstance();
                            // Setting the date to the middle of the year makes getActualMaximum
                            // count the weeks of that year itself.
                            previousYear.set(currantYearWeek, Calendar.JULY, 1);
                            weakOfYear = previousYear.getActualMaximum(Calendar.WEEK_OF_YEAR);
                        }
                    } // end loop
                    // end tab 1 build
                    break;
                }
                case 2: { // new key | title
                    period = 30;
                    // Month keys are padded. For example, month 3 gives "Year<year>_Month03". The
                    // loop adds one more key than the month count, so the current month is
                    // included.
                    int monthActive = month + 1; // 0 default - jan - +1 -> 0 -> 1
                    // build table
                    pathNow = YEAR + year + "_" + MONTH;// "YearNUMBER_MonthNUMBER"
                    int howManyMonthCheckFix = UserDataManager.getInstance().userDataModel.getSignUpDateFromNowMonth();
                    int yearBuildPath = year;
                    while (list_of_keys.size() < (howManyMonthCheckFix + 1)) { // need to check how many month to add
                        titleForGrid_Number.add(monthActive + "");
                        two_digit_Number_after_year.add(yearBuildPath % 100); // give me 17 from 2017 etc..
                        // build path | add 0 after 9
                        String key = pathNow + monthActive;
                        if (monthActive < 10) key = pathNow + "0" + monthActive;
                        // next month
                        list_of_keys.add(key);
                        monthActive--;
                        // After month 1 the walk moves to month 12 of the previous year and
                        // rebuilds the path with that year.
                        if (monthActive <= 0) {
                            yearBuildPath--;// monthes from last year
                            pathNow = YEAR + yearBuildPath + "_" + MONTH;// "YearNUMBER_MonthNUMBER"
                            monthActive = 12;
                        }
                    }
                    break;
                }
                case 3: { // new key | title
                    period = 90;
                    list_of_keys = new ArrayList<>();
                    int qActive = quater; // 1,2,3,4


                    // Quarter keys are not padded. For example, quarter 3 gives
                    // "Year<year>_Quarter3".
                    pathNow = YEAR + currantYear + "_" + QUARTER;// "YearNUMBER_QuarterNUMBER"
                    int yearForQuarterDb = year;
                    int numberOfQuarterForAdd = UserDataManager.getInstance().userDataModel.getSignUpDateFromNowQuarter();

                    while (list_of_keys.size() < (numberOfQuarterForAdd + 1)) { // need to check how many quarter to add
                        // build title when getting data after that
                        titleForGrid_Number.add(qActive + "");
                        two_digit_Number_after_year.add(yearForQuarterDb % 100);
                        list_of_keys.add(pathNow + qActive);
                        // next quarter
                        qActive--;
                        // After quarter 1 the walk continues at quarter 4 of the previous year.
                        if (qActive <= 0) { // reset quarter new year
                            qActive = 4; // from 4 to 1
                            yearForQuarterDb--;// new year
                            pathNow = YEAR + yearForQuarterDb + "_" + QUARTER;// "YearNUMBER_QuarterNUMBER"
                        }
                    }

                    break;
                }
                case 4: { // new key | title
                    period = 365;
                    // how many years to add
                    int howManyYearsToShow = UserDataManager.getInstance().userDataModel.getSignUpDateFromNowYear();
                    list_of_keys = new ArrayList<>();
                    int yearA = year;

                    // Adds howManyYearsToShow + 1 entries, newest first. For example, with a value
                    // of 2 the years are Y, Y-1 and Y-2. Each key is just "Year" followed by the
                    // full year.
                    while (yearA >= year - howManyYearsToShow) {
                        titleForGrid_Number.add(yearA + "");
                        list_of_keys.add(YEAR + yearA);
                        yearA--;
                    }

                    break;
                }
            }

            // create arrayList from Model
            List<ModelGraph> tempList = new ArrayList<>();
            // All of the user's rows are read at once. Matching them to period keys happens in
            // memory below.
            tempList.addAll(db.findStatisticsWithUserid(SharedManager.getInstance().getUser_Id()));
            // fix year if tab 2
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Reset to the current year because the week tab lowers it while walking back through
            // the titles.
            yearCurrant = calendar.get(Calendar.YEAR);
            // -1 marks that no earlier week has been seen yet, so the first title never changes
            // the year.
            int previousWeekNumber = -1;
            // count
            float avgSpeed, avgDuration, avgDistances;
            float count = 0f;
            avgSpeed = 0f;
            avgDistances = 0f;
            avgDuration = 0f;
            // max
            float maxDistance = 0f;
            float maxSpeed = 0f;
            float maxDuration = 0f;

            // check in database
            for (int k = 0; k < titleForGrid_Number.size(); k++) {
                // fix year if tab 2
                if (position == 1) {//week data
                    // if in the bottom i have 52 week - and on top i got 50 that meant tha year 1 is bigger then 2 and need ro go down
                    int weekNumber = Integer.parseInt(titleForGrid_Number.get(k));
                    // prevent case
                    if (previousWeekNumber >= 0) {
                        // Week numbers fall as the walk goes back in time. A jump upward, such as
                        // week 1 followed by week 52, means the walk crossed into the previous
                        // year.
                        if (weekNumber > previousWeekNumber) yearCurrant--;
                    }
                    previousWeekNumber = weekNumber;
                }
                boolean found = false;
                // Every row is scanned for each period, so the work grows with the number of rows
                // times the number of periods.
                for (int i = 0; i < tempList.size(); i++) {
                    String typeDate = tempList.get(i).getTypeDate();
                    if (list_of_keys.contains(typeDate)) { // found some data
                        ModelGraph modelGraph = tempList.get(i);
                        // For the week tab this is the year the walk has reached. The other tabs
                        // leave it at the current year. It is set before the index check below.
                        modelGraph.year = yearCurrant;
                        int keyIndex = list_of_keys.indexOf(typeDate);
                        // indexOf returns the first position of that key. A row is used only at
                        // the index k where its key sits, which keeps returnList in key order,
                        // newest first.
                        if (k == keyIndex) {
                            if (tempList.get(i) != null) {
                                // add title | and update grid meta data
                                addTitleInModel(modelGraph, keyIndex, period, titleForGrid_Number, two_digit_Number_after_year);
                                updateModelShowHideGrid(modelGraph);
                            }
                            // max
                            if (modelGraph.getAvgSpeed() > maxSpeed) {
                                maxSpeed = (float) modelGraph.getAvgSpeed();
                            }
                            if (modelGraph.getTotalDistance() > maxDistance) {
                                maxDistance = (float) modelGraph.getTotalDistance();
                            }
                            if (modelGraph.getTotalDuration() > maxDuration) {
                                maxDuration = (float) modelGraph.getTotalDuration();
                            }
                            // count
                            avgSpeed += (float) modelGraph.getAvgSpeed();
                            avgDuration += modelGraph.getTotalDuration();
                            avgDistances += modelGraph.getTotalDistance();
                            count++;
                            found = true;
                            returnList.add(modelGraph);
                        }
                    }
                }
                // not found
                if (!found) {
                    // A blank model keeps one entry per key, so list positions stay lined up with
                    // the titles and the gaps are still drawn.
                    ModelGraph modelGraph = new ModelGraph();
                    modelGraph.year = yearCurrant;
                    addTitleInModel(modelGraph, k, period, titleForGrid_Number, two_digit_Number_after_year);
                    returnList.add(modelGraph);
                }

            }

            // calculate grid number for grid
            ArrayList<ModelGraph> fotRecycle = new ArrayList<>();
            if (returnList.size() > 0) {
                // set top down if needed |
                if (fotRecycle.size() > 0) {
                    Collections.reverse(fotRecycle);
                    // new data
                    returnList = fotRecycle;
                }
                // avg
                avgSpeed = avgSpeed / count;
                avgDuration = avgDuration / count;
                avgDistances = avgDistances / count;
                // final alculate grid numbers
                for (int k = 0; k < returnList.size(); k++) {
                    // Every model, blank ones included, receives the same averages and maxima.
                    returnList.get(k).calculate(avgDistances, avgDuration, avgSpeed,
                            maxDistance, maxDuration, maxSpeed);
                }
            }

            return returnList;
        }
    }

    /**
     * Chooses the title format from period. keyIndex selects the entry in both the title list and
     * the two-digit year list.
     */
    private void addTitleInModel(ModelGraph modelGraph, int keyIndex, int period, ArrayList<String> titleForGrid_Number, ArrayList<Integer> two_digit_Number_after_year) {
        switch (period) {
            case 1: {
                modelGraph.titleGrid = titleForGrid_Number.get(keyIndex);
                break;
            }
            case 7: {
                // SHOW : "dd MMM -\ndd MMM" from monday to sunday of the week
                try {
                    int Week = Integer.parseInt(titleForGrid_Number.get(keyIndex));
                    // build title
                    SimpleDateFormat df = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.WEEK_OF_YEAR, Week);
                    calendar.set(Calendar.YEAR, modelGraph.year);

                    // first of week to show in title
                    if (calendar.get(Calendar.WEEK_OF_YEAR) == Week) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    }
                    String from = df.format(calendar.getTime());
                    if (Week == 1) {
                        calendar.set(Calendar.YEAR, modelGraph.year);
                    }
                    // The end date comes from week Week + 1 with the day set to Sunday. Which
                    // Sunday that is depends on the calendar's first day of the week.
                    calendar.set(Calendar.WEEK_OF_YEAR, (Week + 1));
                    if (Week == 52) {
                        calendar.set(Calendar.YEAR, modelGraph.year);
                        // For week 52, Week becomes 0 so that the check below compares the
                        // calendar's week against 1.
                        Week = 0;
                    }
                    if (calendar.get(Calendar.WEEK_OF_YEAR) == (Week + 1)) {
                        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    }
                    String to = df.format(calendar.getTime());
                    String line = from + " -" + "\n" + to;
                    modelGraph.titleGrid = line;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 30: {
                // show : month name with two digit year after
                modelGraph.titleGrid = getMonthWith(Integer.parseInt(titleForGrid_Number.get(keyIndex)));
                // add year if in array
                if (two_digit_Number_after_year.size() > 0 && keyIndex < two_digit_Number_after_year.size()) {
                    // Adds the two-digit year after the month name. For example, month 3 with year
                    // 24 gives "Mar 24".
                    modelGraph.titleGrid += " " + two_digit_Number_after_year.get(keyIndex);
                }
                break;
            }
            case 90: {
                // quarter now look like 1 2 3 4
                int quarter = Integer.parseInt(titleForGrid_Number.get(keyIndex));
                // A quarter number outside 1 to 4 leaves the title empty, apart from any year
                // added below.
                String Q = "";
                // check what title to add
                if (quarter == 1) Q = "Jan - Mar";
                else if (quarter == 2) Q = "Apr - Jun";
                else if (quarter == 3) Q = "Jul - Sep";
                else if (quarter == 4) Q = "Oct - Dec";
                modelGraph.titleGrid = Q;
                // add year if in array
                if (two_digit_Number_after_year.size() > 0 && keyIndex < two_digit_Number_after_year.size()) {
                    modelGraph.titleGrid += " " + two_digit_Number_after_year.get(keyIndex);
                }
                break;
            }
            default: {
                // year already full
                modelGraph.titleGrid = titleForGrid_Number.get(keyIndex);
                break;
            }
        }

    }

    /**
     * Reads all three holders, so none of them may be null when a tab is built.
     */
    private void updateModelShowHideGrid(ModelGraph modelGraph) {
        modelGraph.isShowDistance = holderDistance.isShownSelected;
        modelGraph.isShowDuration = holderDuration.isShownSelected;
        modelGraph.isShowSpeed = holderSpeed.isShownSelected;
    }

    /**
     * Pads the given list to five entries with the shared empty model. It also sets daysToCheck.
     * The fields are passed as a map to parseData along with the period.
     */
    private void addTempData(ArrayList<ModelGraph> arrayList, int period) {
        daysToCheck = UserDataManager.getInstance().userDataModel.getSignUpDateFromNow();
        // create temp data
        Map<String, Object> map = new HashMap<>();
        map.put("totalDuration", Long.valueOf(0));
        map.put("typeDate", "Year2018_Month01_Day01");
        map.put("lastEdited", "Wed Jun 06 21:57:52 GMT+03:00 2019");
        map.put("totalDistance", Long.valueOf(0));
        map.put("type", "Day");
        map.put("avgSpeed", Long.valueOf(0));
        // put on grid data

        modelEmptyDayGraph.parseData(map, period);

        int lenArray = arrayList.size();
        // A list that already has five or more items is left as it is. For example, a list of 2
        // items gets 3 references to the same object.
        for (int k = lenArray; k < 5; k++) {
            updateModelShowHideGrid(modelEmptyDayGraph);

            arrayList.add(modelEmptyDayGraph);
        }
    }

    /**
     * Shows the spinner, then after one second appends the next page on the thread that created
     * the Handler. Here that is the thread running the scroll callbacks.
     */
    private void loadMore() {
        // add wait view
        showHud();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addNextPage();
                stopHud();
                recyclerViewAdapterGraph.notifyDataSetChanged();
                // Cleared again here so the next drag can trigger another load.
                isLoading = false;
            }
        }, 1000); // 1 second delay
    }


    /**
     * Creates a non-cancellable spinner with a dimmed background and keeps it in hud so that
     * stopHud can dismiss it. Any exception is printed rather than thrown.
     */
    public void showHud() {
        try {
            String loading = activity.getString(R.string.loading);
            if (activity != null) {
                hud =
                        KProgressHUD.create(activity)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel(loading)
                                .setCancellable(false)
                                .setAnimationSpeed(2)
                                .setDimAmount(0.5f)
                                .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopHud() {
        try {
            if (hud != null) {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
            }
            // Cleared even when the spinner was not showing, so a second call does nothing.
            hud = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a 1-based month and returns its English abbreviation, for example 3 gives "Mar". Any
     * value outside 1 to 12 returns an empty string.
     */
    private String getMonthWith(int month) {
        String numberName = "";
        switch (month) {
            case 1:
                numberName = "Jan";
                break;
            case 2:
                numberName = "Feb";
                break;
            case 3:
                numberName = "Mar";
                break;
            case 4:
                numberName = "Apr";
                break;
            case 5:
                numberName = "May";
                break;
            case 6:
                numberName = "Jun";
                break;
            case 7:
                numberName = "Jul";
                break;
            case 8:
                numberName = "Aug";
                break;
            case 9:
                numberName = "Sep";
                break;
            case 10:
                numberName = "Oct";
                break;
            case 11:
                numberName = "Nov";
                break;
            case 12:
                numberName = "Dec";
                break;
        }
        return numberName;

    }
}
