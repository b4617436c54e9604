/*
 * Posts the status notification for each Bluetooth adapter state broadcast, mapping the four
 * states in EXTRA_STATE to a status text and an icon for Switch.showNotification. Intents without
 * extras are ignored.
 */
package com.jalnonia.btswitch.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnonia.btswitch.Switch;

public class BluetoothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing EXTRA_STATE reads as 0, which matches none of these state constants and
            // falls to default, leaving the notification unchanged.
            switch (extras.getInt(BluetoothAdapter.EXTRA_STATE)) {
            case BluetoothAdapter.STATE_ON:
                Switch.showNotification(context, Switch.STATUS_TEXT_ON,
                        Switch.ICON_ON);
                break;
            case BluetoothAdapter.STATE_OFF:
                Switch.showNotification(context, Switch.STATUS_TEXT_OFF,
                        Switch.ICON_OFF);
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                Switch.showNotification(context, Switch.STATUS_TEXT_SWITCH_ON,
                        Switch.ICON_SWITCH_ON);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                // Switch.ICON_SWITCH_OFF has the same value as ICON_OFF, so turning off shows the
                // same icons as off, and only the text differs.
                Switch.showNotification(context, Switch.STATUS_TEXT_SWITCH_OFF,
                        Switch.ICON_SWITCH_OFF);
                break;
            default:
                break;
            }
        }
    }

}
