/*
 * Sets the mobile-data label in HomeInfoWidget from connectivity-change broadcasts: it shows the
 * enabled string while the broadcast reports some connectivity and the disabled string when it
 * reports none.
 */
package zennotec.launcher.scifi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import zennotec.launcher.scifi.R;
import zennotec.launcher.scifi.neowidgets.HomeInfoWidget;

public class NetworkCheckReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Only connectivity-change broadcasts are handled; any other action leaves the label
        // untouched.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            Log.d("NetworkCheckReceiver", "NetworkCheckReceiver invoked...");
            // A missing extra defaults to false and is treated as connected; the flag concerns
            // connectivity through any network, not only mobile data.
            final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!noConnectivity)
            {
                //sme pripojen칤
                Log.d("NetworkCheckReceiver", "connected");
                if(HomeInfoWidget.text_data != null)
                    HomeInfoWidget.text_data.setText(R.string.enabled_str);
            }
            else
            {
                //sme odpojen칤
                Log.d("NetworkCheckReceiver", "disconnected");
                if(HomeInfoWidget.text_data != null)
                    HomeInfoWidget.text_data.setText(R.string.disabled_str);
            }
        }
    }
}
