package zennotec.launcher.scifi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Default-launcher helpers; the work is done by SetDefaultLauncher.
 */
public class LauncherUtils {

    /**
     * True when the HOME intent resolves to this launcher's own home activity.
     */
    public static boolean isLauncherDefault(Context context) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo defaultLauncher = context.getPackageManager().resolveActivity(homeIntent, 0);
        return defaultLauncher != null && defaultLauncher.activityInfo != null
                && SetDefaultLauncher.LAUNCHER_PACKAGE.equals(defaultLauncher.activityInfo.applicationInfo.packageName)
                && SetDefaultLauncher.LAUNCHER_CLASS.equals(defaultLauncher.activityInfo.name);
    }

    /**
     * Makes the system forget the default home app and shows the chooser, or sends the user to
     * the settings where another default launcher is cleared.
     */
    public static void resetPreferredLauncherAndOpenChooser(Context context) {
        new SetDefaultLauncher(context).launchHomeOrClearDefaultsDialog();
    }
}
