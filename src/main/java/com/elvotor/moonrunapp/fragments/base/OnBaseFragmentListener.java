/*
 * Callback through which a fragment asks its receiver to open another fragment.
 */
package com.elvotor.moonrunapp.fragments.base;

import androidx.fragment.app.Fragment;

public interface OnBaseFragmentListener {
    void onActionPerformedOpenFragment(Fragment fragment);
}
