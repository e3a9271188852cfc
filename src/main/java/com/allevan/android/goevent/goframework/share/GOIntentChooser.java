package com.allevan.android.goevent.goframework.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * The app's own share chooser: the installed apps that take an intent, narrowed by a filter
 * policy, after the entries the app adds itself. Picking one starts it; with a metrics action,
 * the pick is reported as a social metric (network = the choice's metrics name, target = the
 * metrics view).
 */
public class GOIntentChooser {

    /**
     * Decides which installed apps are offered.
     */
    public interface FilterPolicy {
        boolean accept(ResolveInfo resolveInfo);
    }

    /**
     * Offers only the apps of the given package names.
     */
    public static class RestrictFilterPolicy implements FilterPolicy {

        private final Collection<String> packageNames;

        public RestrictFilterPolicy(Collection<String> packageNames) {
            this.packageNames = new HashSet<>(packageNames);
        }

        @Override
        public boolean accept(ResolveInfo resolveInfo) {
            return packageNames.contains(resolveInfo.activityInfo.packageName);
        }
    }

    private final Context context;
    private final Intent intent;
    private final String metricsAction;
    private final String metricsView;
    private final List<GOActivityResolveInfo> included = new ArrayList<>();
    private FilterPolicy filterPolicy;
    private List<GOActivityResolveInfo> choices;

    public GOIntentChooser(Context context, Intent intent) {
        this(context, intent, null, null);
    }

    public GOIntentChooser(Context context, Intent intent, String metricsAction, String metricsView) {
        this.context = context;
        this.intent = intent;
        this.metricsAction = metricsAction;
        this.metricsView = metricsView;
    }

    public void setFilterPolicy(FilterPolicy filterPolicy) {
        this.filterPolicy = filterPolicy;
        choices = null;
    }

    /**
     * Adds an entry of the app's own, offered before the installed apps.
     */
    public void addIncluded(GOActivityResolveInfo info) {
        included.add(info);
        choices = null;
    }

    public int getChoiceCount() {
        return getChoices().size();
    }

    public GOActivityResolveInfo getChoiceAt(int position) {
        return getChoices().get(position);
    }

    /**
     * A list dialog of the choices; picking one starts it and closes the dialog.
     */
    public AlertDialog createDialog(final Activity activity) {
        final ChoiceAdapter adapter = new ChoiceAdapter(activity);
        return new AlertDialog.Builder(activity)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launch(activity, getChoiceAt(which));
                    }
                })
                .create();
    }

    private void launch(Activity activity, GOActivityResolveInfo choice) {
        activity.startActivity(choice.launchStrategy.getTarget(intent));
        if (metricsAction != null) {
            GOMetricsManager.from(activity).sendSocial(choice.metricsName, metricsAction, metricsView);
        }
    }

    private List<GOActivityResolveInfo> getChoices() {
        if (choices == null) {
            final List<GOActivityResolveInfo> list = new ArrayList<>(included);
            final PackageManager packageManager = context.getPackageManager();
            for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
                if (filterPolicy == null || filterPolicy.accept(resolveInfo)) {
                    final GOActivityResolveInfo info = new GOActivityResolveInfo();
                    info.name = resolveInfo.loadLabel(packageManager);
                    info.icon = resolveInfo.loadIcon(packageManager);
                    info.metricsName = resolveInfo.activityInfo.packageName;
                    info.launchStrategy = new GOActivityResolveInfo.ComponentLaunchStrategy(
                            new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                    list.add(info);
                }
            }
            choices = list;
        }
        return choices;
    }

    private class ChoiceAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        ChoiceAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return getChoiceCount();
        }

        @Override
        public GOActivityResolveInfo getItem(int position) {
            return getChoiceAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = convertView != null ? convertView : inflater.inflate(R.layout.go_intent_chooser_item, parent, false);
            final GOActivityResolveInfo choice = getItem(position);
            ((ImageView) view.findViewById(R.id.chooser_icon)).setImageDrawable(choice.icon);
            ((TextView) view.findViewById(R.id.chooser_title)).setText(choice.name);
            final TextView subtitle = view.findViewById(R.id.chooser_subtitle);
            subtitle.setText(choice.subtitle);
            subtitle.setVisibility(choice.subtitle != null ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
