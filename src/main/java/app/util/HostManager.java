/*
 * Reads the API host list from app resources, and keeps the chosen URL and the failed API hosts as
 * String entries of one preferences file, all through SharedPrefsHelper.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.obvira.webview_load.R;

import java.util.Arrays;
import java.util.List;

/**
 * The API hosts come from res/values. The chosen URL and the failed API hosts are kept in the
 * preferences that HostChecker uses.
 */
public class HostManager {
    private static final String PREFS = "HostsManager";

    public static List<String> getApiHosts(Context context) {
        // Arrays.asList gives a fixed-size view in resource order, so callers can't add hosts to
        // it or remove hosts from it.
        return Arrays.asList(context.getResources().getStringArray(R.array.api_hosts));
    }

    /**
     * Returns "" when no URL was saved.
     */
    public static String getUrl(Context context) {
        return (String) SharedPrefsHelper.get(context, PREFS, "URL", "");
    }

    public static void setUrl(Context context, String url) {
        SharedPrefsHelper.put(context, PREFS, "URL", url);
    }

    /**
     * Appends host to the comma-joined FAIL_HOST list.
     */
    public static void addFailHost(Context context, String host) {
        String failed = (String) SharedPrefsHelper.get(context, PREFS, "FAIL_HOST", "");
        // There is no duplicate check: failing a and then b gives "a,b", and failing a again gives
        // "a,b,a".
        SharedPrefsHelper.put(context, PREFS, "FAIL_HOST", TextUtils.isEmpty(failed) ? host : failed + "," + host);
    }
}
