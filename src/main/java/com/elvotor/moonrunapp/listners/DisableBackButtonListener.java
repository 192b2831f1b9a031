/*
 * One callback that takes two boolean flags, isBackButtonEnable and isFromDeviceTroubleShoot.
 */
package com.elvotor.moonrunapp.listners;

public interface DisableBackButtonListener {
    void disableBackButton(boolean isBackButtonEnable, boolean isFromDeviceTroubleShoot);
}
