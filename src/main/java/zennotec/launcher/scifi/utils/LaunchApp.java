package zennotec.launcher.scifi.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;
import android.widget.Toast;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.R;

/**
 * Every app launch of the launcher goes through launcheActivity. An app on the locked list opens
 * only after the user confirms the device credential; callers record recents themselves.
 */
public class LaunchApp {

    /**
     * A null user stands for the current user. Another profile's app is started through
     * LauncherApps; v is the view the launch animation grows from.
     */
    public static void launcheActivity(Context context, String pkg, String cls, UserHandle user, View v) {
        // Locked-list entries are bare package names, so every activity of a locked package asks.
        if (Constants.getLockedList(context).contains(pkg)) {
            KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // Without a secure lock nothing can be confirmed, so the locked app stays closed.
            if (myKM.isKeyguardSecure()) {
                Intent intent = new Intent(context, Unlock.class);
                intent.putExtra("pkg", pkg);
                intent.putExtra("cls", cls);
                intent.putExtra("user", user);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.locked_app_needs_screen_lock, Toast.LENGTH_LONG).show();
            }
            return;
        }
        start(context, pkg, cls, user, v);
    }

    static void start(Context context, String pkg, String cls, UserHandle user, View v) {
        ComponentName component = new ComponentName(pkg, cls);
        Bundle opts = v == null ? null
                : ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight()).toBundle();
        if (user != null && !user.equals(Process.myUserHandle())) {
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            launcherApps.startMainActivity(component, user, null, opts);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(component);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent, opts);
        }
    }

    /**
     * Invisible step that asks for the device credential and opens the locked app on success.
     */
    public static class Unlock extends Activity {
        /**
         * Must match the request code checked in onActivityResult.
         */
        private static final int INTENT_AUTHENTICATE = 122;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                startActivityForResult(myKM.createConfirmDeviceCredentialIntent("", ""), INTENT_AUTHENTICATE);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == INTENT_AUTHENTICATE && resultCode == Activity.RESULT_OK) {
                Intent intent = getIntent();
                start(this, intent.getStringExtra("pkg"), intent.getStringExtra("cls"),
                        (UserHandle) intent.getParcelableExtra("user"), null);
            }
            finish();
        }
    }
}
