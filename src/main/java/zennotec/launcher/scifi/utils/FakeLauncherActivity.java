package zennotec.launcher.scifi.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Extra HOME activity, disabled in the manifest. SetDefaultLauncher toggles it so the system
 * forgets the default launcher; if it is ever opened, it just closes.
 */
public class FakeLauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
