/*
 * Stores the language choice in the shared preferences file and applies it by building a context
 * whose configuration carries that locale. AppConfig and LocalActivity call setLocale while
 * attaching; setNewLocale saves the choice first and then applies it.
 */
package com.elvotor.moonrunapp.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.elvotor.moonrunapp.singltons.SharedManager;

import java.util.Locale;

/**
 * Keeps the chosen language under "language_key" (the key SharedManager.getLocale reads) and
 * applies it to a context.
 */
public class LocaleManager {
    private static final String LANGUAGE_KEY = "language_key";

    public enum Languages {
        English(Locale.ENGLISH),
        Chinese(Locale.CHINESE);

        final Locale locale;

        Languages(Locale locale) {
            this.locale = locale;
        }
    }

    private final SharedPreferences prefs;

    public LocaleManager(Context context) {
        prefs = context.getSharedPreferences(SharedManager.MyPREFERENCES, Context.MODE_PRIVATE);
    }

    public Languages getLanguage() {
        // The stored text is an enum name: an unrecognised one makes valueOf throw, and English is
        // used when nothing is stored.
        return Languages.valueOf(prefs.getString(LANGUAGE_KEY, Languages.English.toString()));
    }

    public int getLanguageIndex() {
        // The index is the declaration order, so English is 0 and Chinese 1; reordering the enum
        // changes which language setLanguageIndex picks for a given index.
        return getLanguage().ordinal();
    }

    public void setLanguageIndex(int index) {
        prefs.edit().putString(LANGUAGE_KEY, Languages.values()[index].toString()).apply();
    }

    public Context setLocale(Context context) {
        return updateResources(context, getLanguage());
    }

    public Context setNewLocale(Context context, Languages language) {
        prefs.edit().putString(LANGUAGE_KEY, language.toString()).apply();
        return updateResources(context, language);
    }

    private Context updateResources(Context context, Languages language) {
        // This also sets the JVM-wide default locale, which formatting and Calendar instances
        // created later then follow.
        Locale.setDefault(language.locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(language.locale);
        return context.createConfigurationContext(config);
    }
}
