/*
 * Turns Wi-Fi radio state broadcasts into a status string and icon, which setWifiString writes to
 * the Wi-Fi label of HomeInfoWidget while that widget's text view exists. When Wi-Fi reports
 * enabled, the generic connected text goes up at once and a check is scheduled 5 seconds later.
 * That check asks ConnectivityManager whether Wi-Fi is really connected and, before Android 8.0,
 * replaces the text with the network's SSID. The delayed runnable keeps the broadcast's context
 * and runs on the looper of the thread that received the broadcast.
 */
package zennotec.launcher.scifi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.res.ResourcesCompat;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.R;
import zennotec.launcher.scifi.neowidgets.HomeInfoWidget;

public class WifiReceiver extends BroadcastReceiver
{

    private final String TAG  = "WifiReceiver";

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        // A missing extra defaults to UNKNOWN, which the last case shows as the unknown text with
        // the off icon.
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        switch (state) {
            case WifiManager.WIFI_STATE_DISABLING:
                setWifiString(context, context.getString(R.string.disconnecting_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_wifi_off, null));
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                setWifiString(context, context.getString(R.string.disconnected_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_wifi_off, null));
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                setWifiString(context, context.getString(R.string.connecting_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_wifi, null));
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                setWifiString(context, context.getString(R.string.connected_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_wifi, null));
                //okam쬴te oznam kedy sme pripojeni


                Handler handler = new Handler();
                // Created per ENABLED broadcast, so several such broadcasts in a row each schedule
                // their own delayed check.
                Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        // If Wi-Fi is still not connected after the delay, the else branch writes
                        // the same generic connected text that is already showing.
                        if(networkInfo.isConnected())
                        {
                            WifiManager wManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            // The application context is used for the Wi-Fi service; the SSID
                            // comes back wrapped in double quotes, and those quotes are shown as
                            // is.
                            String wifiName = wManager.getConnectionInfo().getSSID();

                            // from Android 8.0 the SSID is not shown, only a generic "connected" text
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                            {
                                // When the SSID can't be read, the system returns a placeholder
                                // containing "unknown ssid", and the generic connected text is
                                // kept instead.
                                if(wifiName.contains("unknown ssid"))
                                    setWifiString(context, context.getString(R.string.connected_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_wifi, null));
                                else
                                    setWifiString(context, wifiName, ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_wifi, null));
                            } else
                            {
                                setWifiString(context, context.getString(R.string.connected_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_wifi, null));
                            }
                        }
                        else
                        {
                            setWifiString(context, context.getString(R.string.connected_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_wifi, null));
                        }
                    }
                };
                // The 5000 ms delay gives the connection time to come up after the radio turns on,
                // before the SSID is read.
                handler.postDelayed(runnable, 5000);    //zadaj tu zdrzanie, po ktorom sa to ma zavolat


                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                setWifiString(context, context.getString(R.string.unknow_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_wifi_off, null));
                break;
        }
    }

    /**
     * Public and static so other code can set the Wi-Fi label; only text_wifi is checked, so
     * icon_wifi must be set whenever it is, and the tint is applied after the new drawable so it
     * lands on that drawable.
     */
    public static void setWifiString(Context context, String wifi, Drawable drawable)
    {
        if(HomeInfoWidget.text_wifi != null)
        {
            HomeInfoWidget.text_wifi.setText(wifi);
            HomeInfoWidget.icon_wifi.setImageDrawable(drawable);
            HomeInfoWidget.icon_wifi.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        }
    }
}
