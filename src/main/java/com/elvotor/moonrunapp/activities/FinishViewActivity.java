/*
 * Shows a finished race and records it. On first creation it places the figures and graph
 * fragments and calls keepTheRun. keepTheRun inserts the session row, adds the run to five period
 * statistics rows, updates the user's totals, optionally posts the session to the server, and
 * builds an off-screen summary view. Half a second later, sendEmailSummary lays that view out
 * again, renders it to a PNG, copies its six figures into HTML and posts both to the mail service.
 * The server and mail requests run asynchronously and only log failures.
 */
package com.elvotor.moonrunapp.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elvotor.moonrunapp.R;
import com.elvotor.moonrunapp.database.DatabaseHelper;
import com.elvotor.moonrunapp.fragments.pager.result.FragmentFinishData;
import com.elvotor.moonrunapp.fragments.pager.result.FragmentFinishGraph;
import com.elvotor.moonrunapp.fragments.pager.result.SendEmailBannerCustom;
import com.elvotor.moonrunapp.fragments.pager.result.SendEmailSummeryCustom;
import com.elvotor.moonrunapp.model.EmailModel;
import com.elvotor.moonrunapp.model.ModelGraph;
import com.elvotor.moonrunapp.model.ResultModel;
import com.elvotor.moonrunapp.model.SessionModel;
import com.elvotor.moonrunapp.model.UserDataModel;
import com.elvotor.moonrunapp.retrofit.RetofitClient;
import com.elvotor.moonrunapp.singltons.RaceManager;
import com.elvotor.moonrunapp.singltons.SharedManager;
import com.elvotor.moonrunapp.singltons.UserDataManager;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The result of a finished race: the figures and the speed/heart-rate graph, stacked. Both
 * fragments read RaceManager.resultModel (and its speed and heart-rate arrays), which
 * RunnersManager.endTheRace fills before starting this screen. The run is kept once, when the
 * screen opens; leaving it shows the home screen's profile tab.
 */
public class FinishViewActivity extends LocalActivity {
    /**
     * Sent as the user, key and sender text parts of each summary mail; the sender also goes on
     * the server's copy of the session.
     */
    private static final String MAIL_API_USER = "MAIL_API_USER_PLACEHOLDER";
    private static final String MAIL_API_KEY = "MAIL_API_KEY_PLACEHOLDER";
    private static final String MAIL_FROM = "app-user@studio.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_view);
        // Only on first creation, so recreating the screen neither adds the fragments twice nor
        // stores the run again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.finishDataContainer, new FragmentFinishData())
                    .replace(R.id.finishGraphContainer, new FragmentFinishGraph())
                    .commit();
            keepTheRun();
            UserDataManager.getInstance().setOpenProfileFlag(true);
        }
    }

    /**
     * The session row with its speed and heart-rate arrays, the day, week, month, quarter and year
     * statistics under the keys WorkoutHistoryFragment and GraphProfileHandler use (average speed
     * in m/s), the user's totals, the server's copy when api_status is enabled, and the e-mail
     * summary to the user.
     */
    private void keepTheRun() {
        ResultModel result = RaceManager.getInstance().resultModel;
        UserDataModel user = UserDataManager.getInstance().userDataModel;
        DatabaseHelper db = new DatabaseHelper(this);
        Date now = new Date();
        // One text stamp, 12-hour with AM/PM in English, is used for the session, each statistics
        // row and the user's last session.
        String dateTime = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH).format(now);
        // The result fields are strings: distance, delta and heart rate must hold whole numbers
        // and the speeds decimals, or the parse calls throw.
        int distance = Integer.parseInt(result.travledDistance);
        // Truncates any fraction of a second.
        int duration = result.durationInSeconds.intValue();

        SessionModel session = new SessionModel();
        session.setUserID(user.getUserID());
        session.setDatetime(dateTime);
        session.setDistance(distance);
        session.setDuration(duration);
        session.setAverageSpeed(Double.parseDouble(result.avergageSpeed));
        session.setMaxSpeed(Double.parseDouble(result.maxSpeed));
        session.setGhostSpeed(Double.parseDouble(result.ghostSpeed));
        session.setDelta(Integer.parseInt(result.deltaValue));
        session.setMaxHr(Integer.parseInt(result.heartBeat));
        // The calories stay empty when the run was stopped before the sensor's first reading.
        session.setCalories(result.callories.isEmpty() ? 0 : Integer.parseInt(result.callories));
        session.setCoachType(String.valueOf(RaceManager.getInstance().runnerOptionBuilder.coachRunningSelectedMode));
        session.setShowGraphEnabled(true);
        // The per-second samples are kept in the row as JSON array text.
        session.setSpeedArray(new JSONArray(RaceManager.getInstance().speedArray).toString());
        session.setHrArray(new JSONArray(RaceManager.getInstance().hrArray).toString());
        // The id returned by the insert becomes the session id, set before the copy below is
        // posted.
        session.setSessionID((int) db.insertNewSessions(session));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // Calendar months start at 0, so 1 is added. For month 3, day 5 and week 9 of year Y the
        // keys read YearY_Month03_Day5, YearY_Week09, YearY_Month03, YearY_Quarter1 and YearY;
        // month and week are zero-padded, the day is not, and month 11 falls in Quarter (11 − 1) /
        // 3 + 1 = 4.
        int month = calendar.get(Calendar.MONTH) + 1;
        // Week numbering follows the default locale that Calendar.getInstance uses.
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        String year = "Year" + calendar.get(Calendar.YEAR);
        String yearMonth = year + "_Month" + (month < 10 ? "0" : "") + month;
        String[] keys = {yearMonth + "_Day" + calendar.get(Calendar.DAY_OF_MONTH),
                year + "_Week" + (week < 10 ? "0" : "") + week, yearMonth, year + "_Quarter" + ((month - 1) / 3 + 1), year};
        String[] types = {"Day", "Week", "Month", "Quarter", "Year"};
        for (int i = 0; i < keys.length; i++) {
            // Each period row is looked up by key and user; the first run in a period creates it.
            ModelGraph statistics = db.findStatistics(keys[i], user.getUserID());
            boolean isNew = statistics == null;
            if (isNew) {
                statistics = new ModelGraph();
                statistics.setUserID(user.getUserID());
                statistics.setType(types[i]);
                statistics.setTypeDate(keys[i]);
            }
            statistics.setTotalDistance(statistics.getTotalDistance() + distance);
            statistics.setTotalDuration(statistics.getTotalDuration() + duration);
            // Average speed is total distance over total duration, so 5000 over 1250 gives 4.0,
            // and it is 0 while no time has been logged.
            statistics.setAvgSpeed(statistics.getTotalDuration() == 0 ? 0 : (double) statistics.getTotalDistance() / statistics.getTotalDuration());
            statistics.setLastEdited(dateTime);
            if (isNew)
                db.insertStatisticsTable(statistics);
            else
                db.UpdateStatistics(statistics);
        }

        // Longest duration and farthest distance keep the larger value, the totals add this run,
        // and the session count goes up by one.
        db.updateUserSessionValue(new UserDataModel(user.getUserID(), Math.max(user.getLongestDuration(), duration),
                user.getTotalDuration() + duration, Math.max(user.getMaxDistance(), distance),
                user.getTotalDistance() + distance, user.getSessionCounter() + 1, dateTime));
        // Reloaded so that the held user reflects the new totals.
        UserDataManager.getInstance().userDataModel = db.findUser(user.getUserID());

        // The posted copy carries the session id from the insert; its answer is ignored and
        // failures are only logged.
        if (UserDataManager.getInstance().generalData.status) {
            session.setUserEmail(user.getEmail());
            session.setEmail(MAIL_FROM);
            session.setPassword("STATIC_PASSWORD_PLACEHOLDER");
            session.setUserType(SharedManager.getInstance().getStudioandPersonalMode());
            RetofitClient.getApiService().sendSessions("application/json", session).enqueue(new Callback<SessionModel>() {
                @Override
                public void onResponse(Call<SessionModel> call, Response<SessionModel> response) {
                }

                @Override
                public void onFailure(Call<SessionModel> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }

        // Inflated with no parent and never attached to the window, so it has to be measured and
        // laid out by hand before it can be drawn.
        View summary = getLayoutInflater().inflate(R.layout.layout_email_summary, null);
        new SendEmailSummeryCustom().wireUpShareEmailSummery(this, summary);
        new SendEmailBannerCustom().wireUpShareEmail(this, summary);
        layOut(summary);
        // The summary builders size their charts 200 ms after wiring up; the picture is taken after.
        new Handler().postDelayed(() -> sendEmailSummary(summary, user.getEmail()), 500);
    }

    private void layOut(View view) {
        // The width is fixed to the screen and the height is unbounded, so the summary takes its
        // full natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Mails the summary's figures, with its picture attached, to the user's address. */
    private void sendEmailSummary(View summary, String to) {
        layOut(summary);
        // The bitmap takes the laid-out size; ARGB_8888 keeps transparency, and PNG is lossless
        // whatever the quality figure.
        Bitmap bitmap = Bitmap.createBitmap(summary.getWidth(), summary.getHeight(), Bitmap.Config.ARGB_8888);
        summary.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        StringBuilder html = new StringBuilder("<p>");
        // Each pair is a label string and the summary view whose text follows it, giving one HTML
        // line per figure.
        int[][] rows = {{R.string.time, R.id.tvValueLeft}, {R.string.totol_distance, R.id.tvValueCenter},
                {R.string.avg_speed, R.id.tvValueRight}, {R.string.max_speed, R.id.speed},
                {R.string.max_heartbeat, R.id.hr}, {R.string.callories, R.id.cal}};
        for (int[] row : rows)
            html.append(getString(row[0])).append(": ").append(((TextView) summary.findViewById(row[1])).getText()).append("<br>");
        html.append("</p>");

        MediaType text = MediaType.parse("text/plain");
        // The PNG travels as a file part named attachments; the subject is the trimmed
        // workout-success string.
        MultipartBody.Part picture = MultipartBody.Part.createFormData("attachments", "moonrun_summary.png",
                RequestBody.create(MediaType.parse("image/png"), png.toByteArray()));
        RetofitClient.getApiServiceEmail().getEmailResponse(RequestBody.create(text, MAIL_API_USER),
                RequestBody.create(text, MAIL_API_KEY), RequestBody.create(text, MAIL_FROM), RequestBody.create(text, to),
                RequestBody.create(text, getString(R.string.successfully_workout).trim()),
                RequestBody.create(MediaType.parse("text/html"), html.toString()),
                new MultipartBody.Part[]{picture}).enqueue(new Callback<EmailModel>() {
            @Override
            public void onResponse(Call<EmailModel> call, Response<EmailModel> response) {
            }

            @Override
            public void onFailure(Call<EmailModel> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
