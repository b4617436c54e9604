/*
 * Toggles the default Bluetooth adapter when launched and posts a single persistent Bluetooth
 * status notification. onCreate either turns the adapter on or off, with an optional toast, or,
 * when started with the from_boot extra, only posts a notification for the current state; it
 * finishes straight away in every case. The receivers also call showNotification on adapter state
 * changes; it picks the icons, builds a PendingIntent that relaunches this activity without a
 * toast, and chooses a notification path by API level. Every posting uses NOTIFICATION_ID, so each
 * one replaces the last.
 */
package com.jalnonia.btswitch;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.Toast;

public class Switch extends Activity {

    public static final String TITLE = "Wi-Fi Switch";

    /**
     * Evaluated once when the class loads; it selects the builder path in showNotification and the
     * timestamp formula in getWhenPreHoneycomb.
     */
    private static final boolean IS_HONEYCOMB_OR_ABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    protected static final boolean IS_JELLYBEAN_OR_ABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static final int TOAST_TEXT_SWITCH_ON = R.string.toast_text_switching_on;

    public static final int TOAST_TEXT_SWITCH_OFF = R.string.toast_text_switching_off;

    public static final int STATUS_TEXT_SWITCH_ON = R.string.status_text_switching_on;

    public static final int STATUS_TEXT_ON = R.string.status_text_on;

    public static final int STATUS_TEXT_SWITCH_OFF = R.string.status_text_switching_off;

    public static final int STATUS_TEXT_OFF = R.string.status_text_off;

    public static final int ICON_SWITCH_ON = R.drawable.stat_notify_switch;

    public static final int ICON_ON = R.drawable.stat_notify_on;

    public static final int ICON_SWITCH_OFF = R.drawable.stat_notify_off;

    public static final int ICON_OFF = R.drawable.stat_notify_off;

    /**
     * Every notify call shares this fixed id, so a new state replaces the previous notification
     * instead of adding another one.
     */
    public static final int NOTIFICATION_ID = 1337;

    /**
     * Milliseconds in a day, 86,400,000, which fits in an int; three times that is 259,200,000,
     * still within int range.
     */
    private static final int DAY = 24 * 60 * 60 * 1000;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // These defaults apply only when the intent has no extras at all; if extras are present, a
        // missing key reads as false, so a toast then needs show_toast set to true explicitly.
        boolean fromBoot = false;
        boolean showToast = true;
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromBoot = extras.getBoolean("com.jalnonia.btswitch.from_boot");
            showToast = extras.getBoolean("com.jalnonia.btswitch.show_toast");
        }
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        try {
            // A manual launch toggles the adapter; STATE_TURNING_ON and STATE_TURNING_OFF fall to
            // default and change nothing.
            if (!fromBoot) {
                switch (adapter.getState()) {
                case BluetoothAdapter.STATE_ON:
                    adapter.disable();
                    if (showToast) {
                        Toast.makeText(getApplicationContext(),
                                TOAST_TEXT_SWITCH_OFF, Toast.LENGTH_LONG).show();
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    adapter.enable();
                    if (showToast) {
                        Toast.makeText(getApplicationContext(),
                                TOAST_TEXT_SWITCH_ON, Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
                }
            } else {
                // At boot only the current state is shown; any state other than STATE_ON,
                // including the transitional ones, is reported as off.
                final boolean btOn = adapter.getState() == BluetoothAdapter.STATE_ON;
                showNotification(this,
                        btOn ? STATUS_TEXT_ON : STATUS_TEXT_OFF,
                                btOn ? ICON_ON : ICON_OFF);
            }
        } catch (final Exception e) {
            // Do nothing
        }
        finish();
    }

    public static void showNotification(final Context context,
            final int statusText, final int icon) {
        final NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final String status = context.getString(statusText);

        long when;
        int iconForContentView = icon;
        int iconForStatusBar = R.drawable.trans;
        // Turning on is the only state with a visible status bar icon, and its expanded view shows
        // ICON_ON; every other icon goes to the content view while the status bar gets
        // R.drawable.trans.
        if (icon == ICON_SWITCH_ON) {
            iconForStatusBar = ICON_SWITCH_ON;
            iconForContentView = ICON_ON;
            // The computed when value is applied only in the pre-Honeycomb branch below; both
            // builder paths set their own time of 0.
            when = getWhenPreHoneycomb(true);
        } else {
            when = getWhenPreHoneycomb(false);
        }

        Notification notification;
        final RemoteViews contentView = new RemoteViews(
                context.getPackageName(), R.layout.custom_notification_layout);
        // The contentView is attached only on the pre-Honeycomb path; the builder paths ignore it.
        contentView.setImageViewResource(R.id.image, iconForContentView);
        contentView.setTextViewText(R.id.text, status);

        final Intent notificationIntent = new Intent(context, Switch.class);
        // Tapping the notification relaunches this activity, which toggles Bluetooth because no
        // from_boot key is set; this extra suppresses the toast.
        notificationIntent.putExtra("com.jalnonia.btswitch.show_toast", false);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code 0 and
        // intent, so the posted notification always carries a fresh one.
        final PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (IS_JELLYBEAN_OR_ABOVE) {
            notification = NotificationBuilder.buildJBNotification(
                    context,
                    status,
                    iconForStatusBar,
                    iconForContentView,
                    contentIntent);
        } else if (IS_HONEYCOMB_OR_ABOVE) {
            notification = NotificationBuilder.buildNotification(
                    context,
                    status,
                    iconForStatusBar,
                    iconForContentView,
                    contentIntent);
        } else {
            // On the pre-Honeycomb path, the flags make the notification ongoing, not clearable by
            // the user, and alerting only once; the constructor's time is then overwritten by
            // when.
            notification = new Notification(
                    iconForStatusBar,
                    "",
                    System.currentTimeMillis());
            notification.flags = Notification.FLAG_NO_CLEAR
                    | Notification.FLAG_ONGOING_EVENT
                    | Notification.FLAG_ONLY_ALERT_ONCE;
            notification.when = when;
            notification.tickerText = context.getText(R.string.ticker_text);
            notification.contentView = contentView;
            notification.contentIntent = contentIntent;
        }
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Returns a synthetic timestamp. Honeycomb and above: switching on gives now minus
     * 86,400,000 ms; otherwise a constant 3 * DAY = 259,200,000. Earlier versions scale the
     * current time and negate it when SDK_INT > 8. For example, now = 1,000,000,000,000 while
     * switching on gives -2,000,000,000,000.
     */
    public static long getWhenPreHoneycomb(final boolean isSwitchingOn) {
        long when = 0;
        if (IS_HONEYCOMB_OR_ABOVE) {
            if (isSwitchingOn) {
                when = System.currentTimeMillis() - DAY;
            } else {
                when = 3 * DAY;
            }
        } else {
            if (isSwitchingOn) {
                // On SDK levels above FROYO the factor is -1, so the result is negative; the long
                // literals keep the product from overflowing int.
                when = ((Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? -1 : 1) * 2L * System
                        .currentTimeMillis());
            } else {
                // Example: with now = 1,000,000,000,000 on an SDK level above FROYO, the result is
                // -(3,000,000,000,000 - 50,000,000) = -2,999,950,000,000.
                when = ((Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? -1 : 1) * (3L * System
                        .currentTimeMillis() - 50000000L));
            }
        }
        return when;
    }
}
