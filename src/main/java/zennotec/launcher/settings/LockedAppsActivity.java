/*
 * Shows the saved locked-apps list behind the same device credential check, one row per package
 * with icon, label and a cross. Tapping a cross saves the list without that package, slides the
 * row off screen and rebuilds every row from storage. Rows here only allow removal; tapping a row
 * does nothing, and nothing is reported back when the screen closes.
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

import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.R;
import zennotec.launcher.scifi.utils.ArrayHelper;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;

public class LockedAppsActivity extends AppCompatActivity {

    Context context;
    FlowLayout flow_lay;
    TextView textView2;
    /**
     * Screen size in pixels; w scales each row, icon and margin as a percentage of the width.
     */
    int w,h;
    /**
     * Request code matched in onActivityResult to tell the credential result apart.
     */
    private int INTENT_AUTHENTICATE = 122;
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

        setContentView(R.layout.locked_apps_list);

        flow_lay = findViewById(R.id.flow_lay);
        textView2 = findViewById(R.id.textView2);
        textView2.setVisibility(View.GONE);

        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // When the device has no secure lock, there is no credential to confirm, so the list loads
        // at once.
        if (myKM.isKeyguardSecure()) {
            // The list stays empty until the credential screen returns RESULT_OK.
            startActivityForResult(myKM.createConfirmDeviceCredentialIntent("", ""), INTENT_AUTHENTICATE);
        } else {
            loadLockedList();
        }
    }

    /**
     * Rebuilds every row from saved storage, so the rows match the saved list again after each
     * removal.
     */
    void loadLockedList(){
        textView2.setVisibility(View.GONE);
        // Read fresh on each load, so the rows follow saved storage rather than an earlier copy.
        ArrayList<String>  lockedList = Constants.getLockedList(context);
        // Clearing first keeps each reload from adding a second set of rows.
        flow_lay.removeAllViews();
        if(lockedList.size()==0){
            textView2.setVisibility(View.VISIBLE);
        }
        for(int i=0;i<lockedList.size();i++){
            // Entries are used whole as package names, with no "//" split.
            String packageName=lockedList.get(i);
            RelativeLayout relativeLayout=new RelativeLayout(context);
            // Example on a 720 px wide screen: row 712 px, icon 108 px, label margin 144 px, cross
            // 72 px with 14 px padding and a 21 px end margin.
            ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(w*99/100, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayout.setLayoutParams(params);
            relativeLayout.setGravity(Gravity.CENTER_VERTICAL);

            ImageView appIcon=new ImageView(context);
            appIcon.setLayoutParams(new RelativeLayout.LayoutParams(w*15/100,w*15/100));
            try {
                // A package that is no longer installed only prints a stack trace; its row still
                // appears without an icon.
                appIcon.setImageDrawable(context.getPackageManager().getApplicationIcon(packageName));
            }
            catch(PackageManager.NameNotFoundException e)
            {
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
                ai = pm.getApplicationInfo( packageName, 0);
            } catch (final PackageManager.NameNotFoundException e) {
                ai = null;
            }
            // Shows "(unknown)" when no application info exists for the package.
            final String applicationName = ai != null ? pm.getApplicationLabel(ai).toString() : "(unknown)";
            appLabel.setText(applicationName);

            ImageView crossIcon = new ImageView(context);
            RelativeLayout.LayoutParams crossParams = new RelativeLayout.LayoutParams(w * 10 / 100, w * 10 / 100);
            crossParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            crossParams.addRule(RelativeLayout.CENTER_VERTICAL);
            crossParams.setMargins(0, 0, w * 3 / 100, 0);
            crossIcon.setLayoutParams(crossParams);
            crossIcon.setPadding(w*2/100, w*2/100, w*2/100, w*2/100);
            crossIcon.setImageResource(R.drawable.cross_icon);
            crossIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes this row's app from this load's list and saves it at once, so a
                    // second tap before the reload after the slide unlocks nothing else.
                    lockedList.remove(packageName);
                    ArrayHelper arrayHelper = new ArrayHelper(context);
                    arrayHelper.saveArray("LOCKED_APPS_LIST", lockedList);
                    // The row slides left by the full screen width over 500 ms, and the end action
                    // then rebuilds every row from the saved list.
                    relativeLayout.animate().withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            loadLockedList();
                        }
                    }).translationX(-w).setDuration(500);
                }
            });

            relativeLayout.addView(appIcon);
            relativeLayout.addView(appLabel);
            relativeLayout.addView(crossIcon);

            relativeLayout.setPadding(w*2/100,w*2/100,w*2/100,w*2/100);
            flow_lay.addView(relativeLayout);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_AUTHENTICATE) {
            // Any other result, including a cancelled credential screen, finishes the activity
            // without loading the list.
            if(resultCode == Activity.RESULT_OK){
                loadLockedList();
            } else {
                finish();
            }
        }
    }

}
