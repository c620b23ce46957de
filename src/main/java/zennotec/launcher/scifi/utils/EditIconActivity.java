/*
 * Reads the app's name, launch activity, package and a compare string from the starting intent,
 * then shows the app's current icon and label. It adds one tappable row per installed icon pack.
 * Reset drops every saved custom-icon entry containing the compare string, saves the list, reloads
 * MainActivity's packages and closes. Tapping a pack hands only the pack package to ShowAllIcons
 * through the intent; the compare string travels in the static componentInfoString.
 */
package zennotec.launcher.scifi.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.MainActivity;
import zennotec.launcher.scifi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit screen of one app's icon, opened from the app popup: shows the app and its current icon,
 * lists the installed icon packs (picking one opens ShowAllIcons for it) and resets the icon.
 */
public class EditIconActivity extends Activity {

    /**
     * "ComponentInfo{pkg/activity}" of the app being edited; ShowAllIcons saves the chosen icon
     * under it.
     */
    public static String componentInfoString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_icon_activity);
        // All four extras come from the starting intent.
        Bundle bundle = getIntent().getExtras();
        String appName = bundle.getString("appname");
        String launchName = bundle.getString("launchname");
        String packageName = bundle.getString("packagename");
        final String compareString = bundle.getString("compareString");
        // Screen width in pixels, which is the basis of every size on this screen.
        int w = getResources().getDisplayMetrics().widthPixels;

        ImageView image = findViewById(R.id.edit_icon_image);
        // Shown through the currently selected icon pack, so any existing custom choice is
        // visible.
        image.setImageDrawable(Constants.getAppIcon(this, packageName, launchName, Constants.getIconPackStr(this)));
        TextView name = findViewById(R.id.edit_icon_app_name);
        name.setText(appName);
        name.setTypeface(Constants.getTypeface(this));

        findViewById(R.id.edit_icon_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same match rule as ShowAllIcons: every saved entry containing this component goes.
                ArrayList<String> customList = Constants.getCustomList(EditIconActivity.this);
                // Walking backwards keeps the indices not yet visited valid. Going forwards,
                // removing index 3 would shift old index 4 into 3, and the loop would skip it.
                for (int i = customList.size() - 1; i >= 0; i--) {
                    if (customList.get(i).contains(compareString)) {
                        customList.remove(i);
                    }
                }
                // Stores the pruned list before MainActivity.loadPackages rebuilds the app data.
                new ArrayHelper(EditIconActivity.this).saveArray(Constants.CUSTOM_ICONS_LIST, customList);
                MainActivity.loadPackages(EditIconActivity.this);
                finish();
            }
        });

        // Icon packs are the packages handling the ADW launcher themes action, as in MainActivity.
        LinearLayout packList = findViewById(R.id.edit_icon_pack_list);
        PackageManager pm = getPackageManager();
        // Each match is one row below, listed in the order the PackageManager returns them.
        List<ResolveInfo> packs = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
        for (ResolveInfo pack : packs) {
            final String packPackage = pack.activityInfo.packageName;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // 2% of the width; on a 1080 px screen that is 21 px, because the integer division
            // drops the fraction.
            row.setPadding(w * 2 / 100, w * 2 / 100, w * 2 / 100, w * 2 / 100);

            ImageView packIcon = new ImageView(this);
            // Square icon at 12% of the width, for example 129 px on 1080.
            packIcon.setLayoutParams(new LinearLayout.LayoutParams(w * 12 / 100, w * 12 / 100));
            packIcon.setImageDrawable(pack.loadIcon(pm));
            TextView packName = new TextView(this);
            packName.setText(pack.loadLabel(pm));
            packName.setTextColor(Color.WHITE);
            packName.setPadding(w * 4 / 100, 0, 0, 0);
            packName.setTypeface(Constants.getTypeface(this));

            row.addView(packIcon);
            row.addView(packName);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set only when a pack is tapped, so it always holds this screen's app.
                    componentInfoString = compareString;
                    Intent intent = new Intent(EditIconActivity.this, ShowAllIcons.class);
                    intent.putExtra("pack", packPackage);
                    startActivity(intent);
                    // Closing here means pressing back from ShowAllIcons skips this screen.
                    finish();
                }
            });
            packList.addView(row);
        }
    }
}
