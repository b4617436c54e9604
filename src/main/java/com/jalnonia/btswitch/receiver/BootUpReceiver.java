/*
 * On any received broadcast, starts Switch with the from_boot extra, so the activity posts the
 * current-state notification instead of toggling Bluetooth.
 */
package com.jalnonia.btswitch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnonia.btswitch.Switch;

public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Intent bootUpIntent = new Intent(context, Switch.class);
        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        bootUpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        bootUpIntent.putExtra("com.jalnonia.btswitch.from_boot", true);
        context.startActivity(bootUpIntent);
    }

}
