/*
 * Two callbacks, share and remove, each taking one SessionModel.
 */
package com.elvotor.moonrunapp.listners;

import com.elvotor.moonrunapp.model.SessionModel;

public interface WorkoutHistoryListener {
    void shareWorkout(SessionModel sessionModel);

    void removeSession(SessionModel sessionModel);
}
