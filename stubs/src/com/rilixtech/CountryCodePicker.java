// Replacement for the rilixtech CountryCodePicker (not served here): shows "+code" of the picked country,
// at first the device locale's; tapping it lists the countries and codes that libphonenumber knows.
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends TextView {
    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    private final List<String> regions = new ArrayList<>(phoneNumberUtil.getSupportedRegions());
    private EditText phoneField;
    private int countryCode;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        regions.sort(Comparator.comparing(CountryCodePicker::countryName));
        pick(context.getResources().getConfiguration().getLocales().get(0).getCountry());
        setOnClickListener(view -> {
            String[] items = new String[regions.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = countryName(regions.get(i)) + " +" + phoneNumberUtil.getCountryCodeForRegion(regions.get(i));
            }
            new AlertDialog.Builder(context).setItems(items, (dialog, which) -> pick(regions.get(which))).show();
        });
    }

    private static String countryName(String region) {
        return new Locale("", region).getDisplayCountry();
    }

    private void pick(String region) {
        countryCode = phoneNumberUtil.getCountryCodeForRegion(region);
        setText("+" + countryCode);
    }

    public void registerPhoneNumberTextView(EditText phoneField) {
        this.phoneField = phoneField;
    }

    public String getFullNumber() {
        return countryCode + phoneField.getText().toString();
    }
}
