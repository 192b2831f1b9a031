/*
 * Pairs two resource ids, a string for the language name and a drawable for its flag, as
 * SettingFragment builds each language row.
 */
package com.elvotor.moonrunapp.model;

public class LanguageModel {
    private int langName;
    private int langFlag;

    public LanguageModel(int langName, int langFlag) {
        this.langName = langName;
        this.langFlag = langFlag;
    }

    public int getLangName() {
        return langName;
    }

    public int getLangFlag() {
        return langFlag;
    }
}
