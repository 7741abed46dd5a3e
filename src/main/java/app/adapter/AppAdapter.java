/*
 * Shows a list of recommended apps, each row with an icon, a name, an info text and one action
 * button. A row whose item status is still -1 starts a PackageCheckTask. That task looks the
 * package up in the background, stores the result in the item's status, and sets the button text
 * to "open" or "install". The button's tag holds the package name being checked, so a result that
 * arrives after the holder was recycled for another app leaves that row's text alone. Clicking the
 * button launches the app if it is installed, or otherwise opens its store page and logs the
 * recommendation.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;

import app.data.AnalyticsTracker;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 推荐应用页面Adapter
 */
public class AppAdapter extends RemovableAdapter {

    public LayoutInflater inflater;
    public Activity activity;
    /**
     * The list is shared by reference and is read on each bind, so a PackageCheckTask's status
     * write is seen by later binds.
     */
    public ArrayList<AppItem> apps;

    public AppAdapter(Activity activity, ArrayList<AppItem> apps) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.apps = apps;
    }

    /**
     * 应用Item
     */
    public static class AppItem {
        public int iconRes;
        public String name;
        public int info;
        public String packageName;
        /**
         * Only PackageCheckTask.onPostExecute moves status from -1 to 0 or 1, and later binds then
         * skip the check.
         */
        public int status = -1; // 0->未安装, 1->已安装, -1->未检测

        public AppItem(int iconRes, String name, int info, String packageName) {
            this.iconRes = iconRes;
            this.name = name;
            this.info = info;
            this.packageName = packageName;
        }

    }

    public static class AppHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView infoView;
        public TextView actionView;

        public AppHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ic);
            titleView = itemView.findViewById(R.id.tv_title);
            infoView = itemView.findViewById(R.id.tv_info);
            actionView = itemView.findViewById(R.id.tv_next);
        }
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(inflater.inflate(R.layout.layout_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppHolder appHolder = (AppHolder) holder;
        final AppItem item = apps.get(position);

        appHolder.iconView.setImageResource(item.iconRes);
        appHolder.titleView.setText(item.name);
        appHolder.infoView.setText(item.info);

        appHolder.actionView.setClickable(true);
        // The button stays unclickable until the check finishes, and a new check starts on each
        // bind while the status is still -1.
        if (item.status == -1) {
            PackageCheckTask checkTask = new PackageCheckTask(appHolder.actionView, item);
            TextView actionView = checkTask.viewRef.get();
            if (actionView != null && checkTask.app != null) {
                actionView.setClickable(false);
                // A recycled holder can be rebound to another app before the task ends;
                // onPostExecute compares this tag with its own package name, so only the row still
                // showing that app gets its text.
                actionView.setTag(checkTask.app.packageName);
                checkTask.execute(new String[]{checkTask.app.packageName});
            }
        } else {
            // Clearing the tag makes a still-pending task for an earlier item on this holder skip
            // its text update, because equals(null) is false.
            appHolder.actionView.setTag(null);
            appHolder.actionView.setText(item.status == 1 ?
                    R.string.open : R.string.install);
        }
        appHolder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is read at click time, so a check that finishes after binding changes
                // what the click does; status 0 and -1 both lead to the store page.
                if (item.status == 1) {
                    String packageName = item.packageName;
                    try {
                        PackageManager pm = App.instance.getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage(packageName);
                        // getLaunchIntentForPackage returns null for a package with no launcher
                        // entry, and the click then does nothing.
                        if (intent != null) {
                            // NEW_TASK is needed because the activity is started from the
                            // application context, not from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.instance.startActivity(intent);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                } else {
                    // The Play Store package is passed only when the app reports a Google Play
                    // build; otherwise null is passed.
                    AppUtils.openMarketPage(
                            activity, item.packageName,
                            App.instance.isGooglePlay()
                                    ? "com.android.vending" : null);
                    AnalyticsTracker.getInstance().logRecommend(item.name, "MoreAppPage");
                }
            }
        });
    }

    /**
     * 后台检测应用是否已安装
     */
    public static class PackageCheckTask extends AsyncTask {

        /**
         * A soft reference lets the row's TextView be collected while the lookup is still running.
         */
        public SoftReference<TextView> viewRef;
        public AppItem app;

        public PackageCheckTask(TextView view, AppItem app) {
            viewRef = new SoftReference<>(view);
            this.app = app;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Expects one String argument, the package name.
            String packageName = (String) objects[0];
            boolean installed = false;
            // An empty or null name counts as not installed.
            if (!TextUtils.isEmpty(packageName)) {
                PackageManager pm = App.instance.getPackageManager();
                if (pm != null) {
                    try {
                        // getPackageInfo throws NameNotFoundException for a package that is not
                        // installed, which leaves installed false.
                        PackageInfo info = pm.getPackageInfo(packageName, 0);
                        if (info != null) {
                            installed = true;
                        }
                    } catch (PackageManager.NameNotFoundException exp) {
                        // Not installed
                    }
                }
            }
            return installed;
        }

        @Override
        public void onPostExecute(Object o) {
            boolean installed = (boolean) o;
            if (app != null) {
                app.status = installed ? 1 : 0;
                TextView view = viewRef.get();
                if (view != null) {
                    // The button is made clickable again even when the view now shows another app,
                    // so that row stays usable.
                    view.setClickable(true);
                    if (app.packageName.equals(view.getTag())) {
                        view.setText(app.status == 1 ?
                                R.string.open : R.string.install);
                    }
                }
            }
        }
    }
}
