/*
 * Makes this app the default home screen or helps the user clear another default.
 * launchHomeOrClearDefaultsDialog resolves the HOME intent and sorts the result into a HomeState.
 * When this launcher or nothing is the default, setDefLauncher briefly toggles a second home
 * activity and fires HOME so the system shows its chooser. When another launcher is the default,
 * showClearDefaultsDialog opens system settings instead, falling back to the toggle if that start
 * throws. The return value is true for the chooser path and false for the settings path.
 */
package zennotec.launcher.scifi.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

public class SetDefaultLauncher {

    public static final String LAUNCHER_PACKAGE = "zennotec.launcher.scifi";
    public static final String LAUNCHER_CLASS = LAUNCHER_PACKAGE + ".MainActivity";

    enum HomeState { GEL_IS_DEFAULT, OTHER_LAUNCHER_IS_DEFAULT, NO_DEFAULT }

    Context activity;
    /**
     * The context is used for package queries and for every startActivity call.
     */
    SetDefaultLauncher(Context activity)
    {
        this.activity = activity;
    }
    public boolean launchHomeOrClearDefaultsDialog() {


        final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        final PackageManager pm = activity.getPackageManager();
        // check if this activity is the default launcher
        final ResolveInfo defaultLauncher = pm.resolveActivity(homeIntent, 0);
        final HomeState homeState;
        if (defaultLauncher != null && defaultLauncher.activityInfo != null
                && LAUNCHER_PACKAGE.equals(defaultLauncher.activityInfo.applicationInfo.packageName)
                && LAUNCHER_CLASS.equals(defaultLauncher.activityInfo.name)) {
            homeState = HomeState.GEL_IS_DEFAULT;
        } else if (defaultLauncher==null||defaultLauncher.activityInfo == null) {
            homeState = HomeState.NO_DEFAULT;
        } else if(inResolveInfoList(defaultLauncher, pm.queryIntentActivities(homeIntent, 0))) {
            homeState = HomeState.OTHER_LAUNCHER_IS_DEFAULT;
        } else {
            homeState = HomeState.NO_DEFAULT;
        }

        // GEL_IS_DEFAULT falls through into NO_DEFAULT, so both take the chooser path.
        switch (homeState) {
            case GEL_IS_DEFAULT:
            case NO_DEFAULT:
                setDefLauncher(activity);
                return true;
            case OTHER_LAUNCHER_IS_DEFAULT:
            default:
                showClearDefaultsDialog(defaultLauncher);
                return false;
        }
    }
    private boolean inResolveInfoList(ResolveInfo resolveInfo, List<ResolveInfo> resolveInfos) {
        for (ResolveInfo info : resolveInfos) {
            if (info.activityInfo.name.equals(resolveInfo.activityInfo.name)
                    && info.activityInfo.packageName.equals(resolveInfo.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
    private void showClearDefaultsDialog(ResolveInfo defaultLauncher) {

        final CharSequence defaultLauncherAppName = defaultLauncher.loadLabel(activity.getPackageManager());

        Intent intent;
        // Home settings are used on API 21 and up only if an activity handles them; otherwise the
        // other launcher's app details page, where its defaults can be cleared, is opened.
        if (Build.VERSION.SDK_INT >= 21 && activity.getPackageManager().resolveActivity(new Intent(
                Settings.ACTION_HOME_SETTINGS), 0) != null) {
            // check if there is a settings screen for default apps
            intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
                    defaultLauncher.activityInfo.packageName, null));
        }
        try {
            // setFlags replaces any existing flags; any exception from the start, such as no
            // matching activity, falls back to the chooser path.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } catch (Exception e) {
            // fallback
            setDefLauncher(activity);
        }
    }

    private void setDefLauncher(Context context)
    {
        final PackageManager pm = context.getPackageManager();
        ComponentName className = new ComponentName(context,FakeLauncherActivity.class);
        // Toggles the extra home activity. Changing the set
        // of home activities makes the system forget the default, so the HOME intent shows the
        // chooser.
        int disabledState = pm.getComponentEnabledSetting(className) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        pm.setComponentEnabledSetting(className, disabledState, PackageManager.DONT_KILL_APP);
        final Intent startHomescreen = new Intent(Intent.ACTION_MAIN);
        startHomescreen.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets a non-activity context start the home activity.
        startHomescreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startHomescreen);
        // Right after HOME is sent, the component goes back to its manifest-declared state.
        context.getPackageManager()
                .setComponentEnabledSetting(className, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

}
