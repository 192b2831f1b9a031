/*
 * One callback that hands over an AppsModel, which carries the app's store links.
 */
package com.elvotor.moonrunapp.listners;

import com.elvotor.moonrunapp.model.AppsModel;

public interface OpenPlayStoreAppWithUrlListener {
    void openPlayStoreAppUrl(AppsModel appsModel);
}
