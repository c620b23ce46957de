/*
 * Asks the system to uninstall the package named in the launching intent and, once the uninstall
 * succeeds, removes that package from the launcher's stored lists. onCreate starts the system
 * uninstall screen for a result. On RESULT_OK, onActivityResult drops the matching entry from the
 * home, recent apps and drawer category lists through ArrayHelper. It then finishes whether or not
 * the uninstall succeeded.
 */
package zennotec.launcher.scifi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import zennotec.launcher.scifi.utils.ArrayHelper;

import java.util.ArrayList;

public class UninstallActivity extends AppCompatActivity {

    /**
     * Request code sent with the uninstall intent and checked in onActivityResult to recognise its
     * reply.
     */
    public static int FROM_UNINSTALL = 101;
    /**
     * Starts empty and is overwritten from the extras. It becomes null if package_name is absent,
     * and then no stored entry matches.
     */
    String uninstallPackageStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            uninstallPackageStr = bundle.getString("package_name");
            Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:" + uninstallPackageStr));
            // EXTRA_RETURN_RESULT asks the system to report the outcome, so RESULT_OK arrives only
            // when the uninstall goes through.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(intent, FROM_UNINSTALL);

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==FROM_UNINSTALL){
            if(resultCode==RESULT_OK){
                ArrayHelper arrayHelper = new ArrayHelper(this);
                // In home entries the first "//" field is the package; for example, "pkg.a//x"
                // splits to "pkg.a" and matches when pkg.a was uninstalled.
                ArrayList<String> homeList = arrayHelper.getArray("home_array");
                for(int i=0;i<homeList.size();i++){
                    String entry = homeList.get(i);
                    // An entry matches when its package field equals the package name. Only the
                    // first match in each list is removed and saved, then the loop stops, so
                    // removing inside the loop does not skip entries.
                    if(entry.split("//")[0].equals(uninstallPackageStr)){
                        homeList.remove(entry);
                        arrayHelper.saveArray("home_array",homeList);
                        break;
                    }
                }

                // Recent apps entries use the same layout as the home list, with the package
                // first.
                ArrayList<String> recentPkgs = arrayHelper.getArray("RECENT_APPS");
                for(int i=0;i<recentPkgs.size();i++){
                    String entry = recentPkgs.get(i);
                    if(entry.split("//")[0].equals(uninstallPackageStr)){
                        recentPkgs.remove(entry);
                        arrayHelper.saveArray("RECENT_APPS",recentPkgs);
                        break;
                    }
                }

                ArrayList<String> drawerCatList = arrayHelper.getArray("MAIN_CAT_LIST");
                for(int i=0;i<drawerCatList.size();i++){
                    String entry = drawerCatList.get(i);
                    // Entries here are "tag//package//category", so the package is the second
                    // field.
                    if(entry.split("//").length>1){
                        // This check runs only after the length guard above, because an entry
                        // without "//" splits to a single field and index 1 would throw.
                        if(entry.split("//")[1].equals(uninstallPackageStr)){
                            drawerCatList.remove(entry);
                            arrayHelper.saveArray("MAIN_CAT_LIST",drawerCatList);
                            break;
                        }
                    }

                }



                // The screen closes only after all three lists have been checked and updated.
                finish();

            }
            else{
                finish();
            }

        }
    }
}
