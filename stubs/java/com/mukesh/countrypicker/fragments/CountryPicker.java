// Stand-in for mukeshsolanki's country picker (old 1.x API, CountryPicker DialogFragment): a titled
// list of the world's countries. Names and ISO codes come from java.util.Locale, dial codes from
// libphonenumber; the flag is a platform placeholder icon.
package com.mukesh.countrypicker.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    private static final String ARG_TITLE = "dialogTitle";
    private static final int FLAG_PLACEHOLDER = android.R.drawable.ic_dialog_map;

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String dialogTitle) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dialogTitle);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Country> countries = countries();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(getArguments() != null ? getArguments().getString(ARG_TITLE) : null);
        title.setTextSize(20);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);

        // There is no search box to filter the list, as the library's picker has; every country
        // shows at once, sorted by display name ignoring case.
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, countries));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Country c = countries.get(position);
            if (listener != null) {
                listener.onSelectCountry(c.name, c.code, c.dialCode, FLAG_PLACEHOLDER);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private static List<Country> countries() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        List<Country> result = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            boolean known = phoneUtil.getSupportedRegions().contains(code);
            String dialCode = known ? "+" + phoneUtil.getCountryCodeForRegion(code) : "";
            result.add(new Country(new Locale("", code).getDisplayCountry(), code, dialCode));
        }
        Collections.sort(result, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return result;
    }

    private static class Country {
        final String name;
        final String code;
        final String dialCode;

        Country(String name, String code, String dialCode) {
            this.name = name;
            this.code = code;
            this.dialCode = dialCode;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
