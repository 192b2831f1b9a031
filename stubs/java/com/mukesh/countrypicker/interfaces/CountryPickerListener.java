// Stand-in for the listener of mukeshsolanki's country picker (old 1.x API).
package com.mukesh.countrypicker.interfaces;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
