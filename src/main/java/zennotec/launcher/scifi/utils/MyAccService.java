/*
 * Turns requests sent over the app's local broadcasts into system-wide actions that only an
 * accessibility service can perform. The receiver is registered once the system has connected the
 * service and removed in onDestroy, so a request sent while the service is not running reaches no
 * receiver and has no effect.
 */
package zennotec.launcher.scifi.utils;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.accessibility.AccessibilityEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Performs the global actions the launcher asks for with the local broadcast "do_stuff": extra
 * "key" = lock, power or notification.
 */
public class MyAccService extends AccessibilityService {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null, which matches none of the keys, so such a broadcast does
            // nothing.
            String key = intent.getStringExtra("key");
            if ("lock".equals(key)) {
                performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
            } else if ("power".equals(key)) {
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
            } else if ("notification".equals(key)) {
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
            }
        }
    };

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Registered here, after the system has connected the service, so performGlobalAction is
        // only reached while the service is bound.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("do_stuff"));
    }

    /**
     * Events are ignored; the service is used only for its global actions.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
