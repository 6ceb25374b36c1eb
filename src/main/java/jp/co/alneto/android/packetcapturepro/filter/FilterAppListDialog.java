/*
 * Shows every installed app, sorted by display name, in a multi-choice dialog, with a box ticked
 * when its package is in the saved filter list. Ticking and unticking change only a local array.
 * OK turns the ticked rows back into package names and saves them, while Cancel throws them away.
 */
package jp.co.alneto.android.packetcapturepro.filter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.alneto.android.packetcapturepro.R;
import jp.co.alneto.android.packetcapturepro.provider.FilterAppProvider;

/**
 * Lists the installed apps by label with a check box each; OK saves the ticked ones as the capture
 * filter, Cancel keeps the saved pick.
 */
public class FilterAppListDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for all installed apps. The three arrays below follow this sorted order, so
        // one row index means the same app in each.
        List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
        Collections.sort(apps, new ApplicationInfo.DisplayNameComparator(packageManager));

        // Matching is by package name, not by label. A saved name whose app is no longer installed
        // gets no row, so the next OK drops it.
        List<?> saved = (List<?>) FilterAppProvider.getFilterAppList(context);
        final String[] packageNames = new String[apps.size()];
        final String[] labels = new String[apps.size()];
        final boolean[] checked = new boolean[apps.size()];
        for (int i = 0; i < apps.size(); i++) {
            packageNames[i] = apps.get(i).packageName;
            labels[i] = apps.get(i).loadLabel(packageManager).toString();
            checked[i] = saved.contains(packageNames[i]);
        }

        return new AlertDialog.Builder(context)
                .setTitle(R.string.filter_dialog_title)
                .setMultiChoiceItems(labels, checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Writes into the same array the dialog was built from, keeping it
                                // in step with the boxes on screen.
                                checked[which] = isChecked;
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Package names are added in row order, which is sorted by label; if
                        // nothing is ticked, an empty list is saved.
                        List<String> picked = new ArrayList<>();
                        for (int i = 0; i < packageNames.length; i++) {
                            if (checked[i]) {
                                picked.add(packageNames[i]);
                            }
                        }
                        FilterAppProvider.setFilterAppList(context, picked);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
