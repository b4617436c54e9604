/*
 * Builds the ongoing, alert-once status notification that Switch posts: one path for Honeycomb up
 * to before Jelly Bean, and one for Jelly Bean and later. Both paths set the time to 0 and take
 * the title and ticker from resources. When the small icon is R.drawable.trans, they also decode
 * the image resource into the large icon, so the picture appears in the expanded view rather than
 * in the status bar.
 */
package com.jalnonia.btswitch;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

public final class NotificationBuilder {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Notification buildNotification(final Context context,
            final String text, final int icon, final int image,
            final PendingIntent contentIntent) {
        final Notification.Builder builder = new Notification.Builder(
                context).setContentIntent(contentIntent).setWhen(0)
                .setOngoing(true).setOnlyAlertOnce(true)
                .setTicker(context.getText(R.string.ticker_text))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text).setSmallIcon(icon, 0);
        // Only the R.drawable.trans case gets a large icon; any other icon is shown directly as
        // the small icon.
        if (icon == R.drawable.trans) {
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(), image));
        }

        // getNotification is the finishing call used here for the pre-Jelly Bean path; the Jelly
        // Bean method below uses build instead.
        return builder.getNotification();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Notification buildJBNotification(final Context context,
            final String text, final int icon, final int image,
            final PendingIntent contentIntent) {
        // Priority drops to minimum when the small icon is R.drawable.trans and is low otherwise;
        // with the arguments Switch passes, only the turning-on state gets low.
        final Notification.Builder b = new Notification.Builder(context)
                .setContentIntent(contentIntent)
                .setPriority(
                        (icon == R.drawable.trans) ? Notification.PRIORITY_MIN
                                : Notification.PRIORITY_LOW)
                .setWhen(0).setOngoing(true).setOnlyAlertOnce(true)
                .setTicker(context.getText(R.string.ticker_text))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text).setSmallIcon(icon, 0);
        if (icon == R.drawable.trans) {
            b.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(), image));
        }
        return b.build();
    }
}
