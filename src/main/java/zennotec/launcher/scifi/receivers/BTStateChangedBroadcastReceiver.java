/*
 * Shows the Bluetooth adapter's state on the home screen by turning each state broadcast into a
 * status string and an icon. onReceive picks the pair for the reported state and hands it to
 * setBluetooth. setBluetooth writes to the static Bluetooth label and icon views of
 * HomeInfoWidget, but only while its text view is set, so a broadcast that arrives before the
 * widget is built changes nothing.
 */
package zennotec.launcher.scifi.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import zennotec.launcher.scifi.Constants;
import zennotec.launcher.scifi.R;
import zennotec.launcher.scifi.neowidgets.HomeInfoWidget;

public class BTStateChangedBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // The fallback of -1 matches no case, so an intent without this extra falls through the
        // switch and the label keeps its previous text.
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE , -1);
        switch (state)
        {
            case BluetoothAdapter.STATE_CONNECTED:
                setBluetooth(context, context.getString(R.string.connected_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_bluetooth, null));
                break;
            case BluetoothAdapter.STATE_CONNECTING:
                setBluetooth(context, context.getString(R.string.connecting_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_bluetooth, null));
                break;
            case BluetoothAdapter.STATE_DISCONNECTED:
                setBluetooth(context, context.getString(R.string.disconnected_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_bluetooth, null));
                break;
            case BluetoothAdapter.STATE_DISCONNECTING:
                setBluetooth(context, context.getString(R.string.disconnecting_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_bluetooth, null));
                break;
            // Off and turning-off share the disabled text and the crossed-out icon; every other
            // handled state uses the normal Bluetooth icon.
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                setBluetooth(context, context.getString(R.string.disabled_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_bluetooth_off, null));
                break;
            case BluetoothAdapter.STATE_ON:
                setBluetooth(context, context.getString(R.string.enabled_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_bluetooth, null));
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                setBluetooth(context, context.getString(R.string.enabling_str), ResourcesCompat.getDrawable(context.getResources(), R.drawable.def_bluetooth, null));
                break;
        }
    }

    /**
     * Public and static so other code can set the label directly; only text_bluetooth is checked,
     * so callers rely on icon_bluetooth being set whenever text_bluetooth is.
     */
    public static void setBluetooth(Context context, String bluetooth, Drawable drawable)
    {
        if(HomeInfoWidget.text_bluetooth != null)
        {
            HomeInfoWidget.text_bluetooth.setText(bluetooth);
            HomeInfoWidget.icon_bluetooth.setImageDrawable(drawable);
            // The tint goes on after the drawable is set, because it is applied to whatever
            // drawable the view holds at that moment; MULTIPLY keeps the icon's shape and scales
            // its colours by the theme colour from Constants.getColor2.
            HomeInfoWidget.icon_bluetooth.getDrawable().setColorFilter(Constants.getColor2(context), PorterDuff.Mode.MULTIPLY);
        }
    }
}
