/*
 * Passes a language index; SettingFragment treats it as a LocaleManager.Languages ordinal.
 */
package com.elvotor.moonrunapp.listners;

public interface LauguageChangeCallBack {
    void onChangeLanguage(int index);
}
