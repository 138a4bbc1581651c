/*
 * Maps the device locale to a language code, and switches the application's resources to a chosen
 * code. The Chinese codes that getCurrentLanguage returns are the same ones setLocale accepts.
 */
package com.evratia.ledmanager.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evratia.ledmanager.base.LedApplication;

import java.util.Locale;

public class LocaleUtil {

    public static final String TAG = LocaleUtil.class.getSimpleName();

    public static String getCurrentLanguage() {
        String result = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        Log.d(TAG, "language=" + result +", country=" + country);
        // Chinese is split by country: "CN" gives "zh-rCN", and any other country, empty included,
        // gives "zh-rTW". Other languages return the bare code, such as "en".
        if (result.equalsIgnoreCase("zh")) {
            if ("cn".equalsIgnoreCase(country)) {
                result = "zh-rCN";
            } else {
                result = "zh-rTW";
            }
        }

        return result;
    }

    @SuppressWarnings("deprecation")
    public static void setLocale(String data) {
        // Only the application context's resources are updated, through the deprecated locale
        // field. Codes other than the four listed leave the locale unchanged but still reapply the
        // configuration.
        Context context = LedApplication.getInstance();
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (data.equalsIgnoreCase("zh-rCN")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (data.equalsIgnoreCase("zh-rTW")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else if (data.equalsIgnoreCase("en")) {
            config.locale = Locale.ENGLISH;
        } else if (data.equalsIgnoreCase("ja")) {
            config.locale = Locale.JAPANESE;
        }
        resources.updateConfiguration(config, dm);
    }
}
