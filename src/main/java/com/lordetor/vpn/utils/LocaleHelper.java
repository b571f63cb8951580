package com.lordetor.vpn.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * Keeps two languages in the given context's SharedPreferences. The chosen one ("zh", "hk", "en",
 * "ar"; "hk" is Traditional Chinese, zh-HK) is stored by setLocale and applied to a context's
 * resources by onAttach; the system's, recorded by putLocalLangvage and read by getLocalData, tells
 * VpnApplication when the system's language changes. While none is chosen, the system's counts.
 */
public class LocaleHelper {
    private static final String LANGUAGE = "Language";
    private static final String SYSTEM_LANGUAGE = "SystemLanguage";

    public static Context onAttach(Context context, String defaultLanguage) {
        // defaultLanguage counts only while no language has been chosen.
        return updateResources(context, read(context, LANGUAGE, defaultLanguage));
    }

    public static Context setLocale(Context context, String language) {
        // commit rather than apply: the write is done before the return, so a screen recreated
        // right after reads the new language.
        context.getSharedPreferences(LANGUAGE, Context.MODE_PRIVATE).edit().putString(LANGUAGE, language).commit();
        return updateResources(context, language);
    }

    /**
     * Kept in the same preferences file as the chosen language, under its own key.
     */
    public static void putLocalLangvage(Context context, String language) {
        context.getSharedPreferences(LANGUAGE, Context.MODE_PRIVATE).edit().putString(SYSTEM_LANGUAGE, language).commit();
    }

    /**
     * The recorded system language, or the current default when none is recorded yet.
     */
    public static String getLocalData(Context context) {
        return read(context, SYSTEM_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static int getLanguageCode(Context context) {
        // While no language is chosen, the recorded system language decides.
        switch (read(context, LANGUAGE, getLocalData(context))) {
            case "zh":
                return 1001;
            case "hk":
                return 1002;
            case "ar":
                return 1004;
            // Any other value, "en" included, gives 1003.
            default:
                return 1003;
        }
    }

    /**
     * The language's own name, as the menu shows it.
     */
    public static String getLanguage(Context context) {
        switch (getLanguageCode(context)) {
            case 1001:
                return "简体中文";
            case 1002:
                return "繁體中文";
            case 1004:
                return "العربية";
            default:
                return "English";
        }
    }

    private static String read(Context context, String key, String defaultLanguage) {
        return context.getSharedPreferences(LANGUAGE, Context.MODE_PRIVATE).getString(key, defaultLanguage);
    }

    private static Context updateResources(Context context, String language) {
        // "hk" is no language code, so it maps to zh-HK. Any other value is taken as a bare
        // language, for example "ar" gives Locale("ar").
        Locale locale = "hk".equals(language) ? new Locale("zh", "HK") : new Locale(language);
        // A copy of the current configuration, so every field other than the locale stays as it
        // is.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // From N on a context only takes another configuration by being created with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(configuration);
        }
        // Before N the resources are changed in place, and the same context is returned.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context;
    }
}
