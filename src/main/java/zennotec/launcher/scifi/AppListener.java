package zennotec.launcher.scifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by MainActivity for package added/removed broadcasts; reloads the app list on each.
 */
public class AppListener extends BroadcastReceiver {

    /**
     * True after an install event and false after a removal. PInfo skips its delayed home reload
     * while it is set.
     */
    public static boolean isInstalled;

    @Override
    public void onReceive(Context context, Intent intent) {
        isInstalled = !Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction());
        MainActivity.loadPackages(context);
    }
}
