package special.app.photocontacts.SplashExit.Global;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Settings of the splash and exit module: the app id, the app-list and token servers, the links
 * the app-list reply carries, and the module's preferences.
 */
public class Globals {
    public static String APP_ID = "special.app.photocontacts";
    /**
     * Base URL of the app-list server; a request adds its path segment and APP_ID.
     */
    public static String strURL = "http://applist.example/api/";
    /**
     * Where SendAppToken posts the app token.
     */
    public static String strTokenURL = "http://tokens.example/service/app_maker";
    public static String privacyPolicy;
    public static String accountLink;

    public static void setPrefString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getPrefBoolean(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
}
