/*
 * Exercises DatabaseHelper directly against Robolectric's SQLite, with no screen involved. The
 * tests cover user sign-up, the login checks and the password hint, the studio owner row and its
 * password change, and sessions with their removal and the per-period statistics rows. Each test
 * instance gets its own helper on the test application. signUp inserts a user and returns the id
 * that the other calls take.
 */
package com.elvotor.moonrunapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.elvotor.moonrunapp.model.ModelGraph;
import com.elvotor.moonrunapp.model.SessionModel;
import com.elvotor.moonrunapp.model.StudioDetailsModel;
import com.elvotor.moonrunapp.model.UserDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * One helper per test instance over the test application's database.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private int signUp(String email) {
        // insertNewUsers returns a long row id, narrowed to int because the lookups take an int.
        return (int) db.insertNewUsers(new UserDataModel("Ann", email, "secret1", "2024-01-05", 0.9, "my cat"));
    }

    @Test
    public void signUpLogInAndPasswordHint() {
        int id = signUp("ann@run.example");
        assertTrue(db.checkUserWithEmail("ann@run.example"));
        assertTrue(db.checkUserwithEmailandPassword("ann@run.example", "secret1"));
        assertFalse(db.checkUserwithEmailandPassword("ann@run.example", "wrong"));
        assertEquals(id, db.getUserId("Users", "ann@run.example"));
        assertEquals("Ann", db.findUser(id).getName());

        // No hint before a birth date is stored: the hint comes back only when both the email and
        // the birth date match.
        assertNull(db.getPasswordHint("ann@run.example", "1990-02-03"));
        // This constructor fills the profile fields, including the birth date that the hint lookup
        // needs.
        db.updateUsers(new UserDataModel(id, "1990-02-03", "female", 170, "5'7\"", 60, 132.3, "metric"));
        assertEquals("my cat", db.getPasswordHint("ann@run.example", "1990-02-03"));
    }

    @Test
    public void studioOwnerRow() {
        StudioDetailsModel studio = new StudioDetailsModel();
        studio.setName("Moon Gym");
        studio.setEmail("gym@run.example");
        studio.setPassword("1234");
        int studioId = (int) db.insertStudioOwner(studio);
        assertEquals("Moon Gym", db.getStudioOwner(studioId).getName());
        db.updateStudioPassword(studioId, "9876");
        assertEquals("9876", db.getStudioOwner(studioId).getPassword());
    }

    @Test
    public void sessionsAndStatisticsAreReadBack() {
        int userId = signUp("bo@run.example");
        SessionModel session = new SessionModel();
        session.setUserID(userId);
        session.setDistance(5000);
        session.setDuration(1500);
        session.setDatetime("2024-03-07 10:00:00");
        int sessionId = (int) db.insertNewSessions(session);
        List<SessionModel> sessions = db.findSession(userId);
        assertEquals(1, sessions.size());
        assertEquals(5000, sessions.get(0).getDistance());
        // With true, the session no longer comes back from findSession; HistoryTest shows that the
        // row stays with is_removed set.
        db.removeSession(sessionId, true);
        assertTrue(db.findSession(userId).isEmpty());

        ModelGraph day = new ModelGraph();
        day.setUserID(userId);
        day.setTypeDate("Year2024_Month03_Day7");
        day.setTotalDistance(5000);
        // Inserted once and then updated under the same user and type-date, so findStatistics
        // returns the new total and the user still has one row.
        db.insertStatisticsTable(day);
        day.setTotalDistance(8000);
        db.UpdateStatistics(day);
        assertEquals(8000, db.findStatistics("Year2024_Month03_Day7", userId).getTotalDistance());
        assertEquals(1, db.findStatisticsWithUserid(userId).size());
    }
}
