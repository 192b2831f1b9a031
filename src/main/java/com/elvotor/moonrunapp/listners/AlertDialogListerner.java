/*
 * Two no-argument callbacks: one for the action, one for dismissal.
 */
package com.elvotor.moonrunapp.listners;

public interface AlertDialogListerner {
    void onActionPerform();

    void onActionDialogDismissPerform();
}
