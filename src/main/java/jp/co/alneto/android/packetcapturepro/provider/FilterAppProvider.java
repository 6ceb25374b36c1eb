/*
 * Saves and loads the filter's package names as one string set in a private preference file.
 */
package jp.co.alneto.android.packetcapturepro.provider;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps the package names of the apps picked for the capture filter, in the app's preference file.
 */
public final class FilterAppProvider {

    private static final String KEY_FILTER_APP_LIST = "key_filter_app_list";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("PacketCapturePreference", Context.MODE_PRIVATE);
    }

    /**
     * The saved package names, sorted, as an ArrayList; empty when none was picked.
     */
    public static Serializable getFilterAppList(Context context) {
        // A set keeps no order, so the list is sorted to give callers a stable one; the empty
        // default makes a key that was never saved read as an empty list.
        ArrayList<String> list = new ArrayList<>(
                preferences(context).getStringSet(KEY_FILTER_APP_LIST, Collections.<String>emptySet()));
        Collections.sort(list);
        return list;
    }

    public static void setFilterAppList(Context context, List<String> packageNames) {
        // Copied into a HashSet, so duplicates collapse and the caller's order is lost; apply
        // writes in the background.
        preferences(context).edit()
                .putStringSet(KEY_FILTER_APP_LIST, new HashSet<>(packageNames))
                .apply();
    }
}
