/*
 * Shows the saved hidden-apps list, but only after the device credential is confirmed when the
 * device has a secure lock. Each entry becomes a row with icon, label and a cross. Tapping the row
 * launches that app. Tapping the cross saves the list without that entry, slides the row away and
 * rebuilds all rows. somethingChanged carries any removal to onBackPressed, which asks
 * MainActivity to reload its packages.
 */
package zennotec.launcher.settings;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.MainActivity;
import zennotec.launcher.scifi.R;
import zennotec.launcher.scifi.utils.ArrayHelper;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;

public class HiddenAppsActivity extends AppCompatActivity {

    Context context;
    FlowLayout flow_lay;
    TextView textView2;
    /**
     * Screen size in pixels; w sets every row dimension as a percentage of the width.
     */
    int w,h;
    /**
     * Request code for the credential screen; onActivityResult acts only on results that carry it.
     */
    private int INTENT_AUTHENTICATE = 122;
    /**
     * Set by any removal and read on back press, so the launcher reloads its packages only after a
     * change here.
     */
    boolean somethingChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Hide Action Bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        //Black Status Bar
        getWindow().setStatusBarColor(Color.BLACK);
        //Black Nav Bar
        getWindow().setNavigationBarColor(Color.BLACK);

        context = this;
        w=getResources().getDisplayMetrics().widthPixels;
        h=getResources().getDisplayMetrics().heightPixels;

        setContentView(R.layout.hidden_apps_list);

        flow_lay = findViewById(R.id.flow_lay);
        textView2 = findViewById(R.id.textView2);
        // Stays hidden until a load finds the list empty.
        textView2.setVisibility(View.GONE);

        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // When the device has no secure lock, there is no credential to confirm, so the list loads
        // at once.
        if (myKM.isKeyguardSecure()) {
            // No rows are drawn here; the list loads only when onActivityResult gets RESULT_OK for
            // this request.
            startActivityForResult(myKM.createConfirmDeviceCredentialIntent("", ""), INTENT_AUTHENTICATE);
        } else {
            loadHiddenAppsList();
        }
    }

    /**
     * Rebuilds every row from saved storage, so the rows match the saved list again after each
     * removal.
     */
    void loadHiddenAppsList() {
        textView2.setVisibility(View.GONE);
        ArrayList<String> hiddenAppsList = Constants.getHiddenList(context);
        // Clearing first keeps repeated loads from stacking duplicate rows.
        flow_lay.removeAllViews();
        if (hiddenAppsList.size() == 0) {
            textView2.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < hiddenAppsList.size(); i++) {
            // The package name is the part before the first "//", and an entry without "//" is
            // used whole. Example: "pkg.name//extra" gives "pkg.name".
            String pName = hiddenAppsList.get(i).split("//")[0];
            RelativeLayout relativeLayout = new RelativeLayout(context);
            // Example on a 1080 px wide screen: row 1069 px, icon 162 px, label margin 216 px,
            // cross 108 px with 21 px padding and a 32 px end margin.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w * 99 / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayout.setLayoutParams(params);
            relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
            ImageView appIcon = new ImageView(context);
            appIcon.setLayoutParams(new RelativeLayout.LayoutParams(w * 15 / 100, w * 15 / 100));
            try {
                // An uninstalled package prints a stack trace and leaves the icon empty, but its
                // row is still shown.
                appIcon.setImageDrawable(context.getPackageManager().getApplicationIcon(pName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            TextView appLabel = new TextView(context);
            appLabel.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textParams.setMargins(w * 20 / 100, 0, 0, 0);
            appLabel.setLayoutParams(textParams);

            final PackageManager pm = getApplicationContext().getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(pName, 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai = null;
            }
            // Falls back to "(unknown)" when the package is not installed.
            final String applicationName = ai != null ? pm.getApplicationLabel(ai).toString() : "(unknown)";

            appLabel.setText(applicationName);

            ImageView crossIcon = new ImageView(context);
            RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
            crossParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            crossParams.addRule(RelativeLayout.CENTER_VERTICAL);
            crossParams.setMargins(0, 0, w * 3 / 100, 0);
            crossIcon.setLayoutParams(crossParams);
            crossIcon.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            crossIcon.setImageResource(R.drawable.cross_icon);
            // The full stored string, including any "//" part, so the removal matches the saved
            // element rather than just the package name.
            final String entry = hiddenAppsList.get(i);
            crossIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes this row's entry from this load's list and saves it right away, so a
                    // second tap before the reload after the animation removes nothing else.
                    hiddenAppsList.remove(entry);
                    ArrayHelper arrayHelper = new ArrayHelper(context);
                    arrayHelper.saveArray("HIDDEN_APPS_LIST", hiddenAppsList);
                    // The end action is set before the slide starts: the row moves left by the
                    // full screen width over 500 ms, and then every row is rebuilt.
                    relativeLayout.animate().withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            loadHiddenAppsList();
                        }
                    }).translationX(-w).setDuration(500);
                    somethingChanged = true;
                }
            });

            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Null when the package is not installed or has no launchable activity, which
                    // shows a toast instead.
                    Intent mIntent = getPackageManager().getLaunchIntentForPackage(pName);
                    if (mIntent != null) {
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mIntent);
                    } else {
                        Toast.makeText(context, "Package not found", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            relativeLayout.addView(appIcon);
            relativeLayout.addView(appLabel);
            relativeLayout.addView(crossIcon);

            relativeLayout.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);
            flow_lay.addView(relativeLayout);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has begun finishing this activity, and only when a row
        // was removed.
        if(somethingChanged) MainActivity.loadPackages(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_AUTHENTICATE) {
            // Any result other than RESULT_OK, such as a cancel, closes the screen without showing
            // the list.
            if(resultCode == Activity.RESULT_OK){
                loadHiddenAppsList();
            } else {
                finish();
            }
        }
    }

}
