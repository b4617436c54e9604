/*
 * Robolectric tests for the Switch activity, which is reached three ways: a launcher tap, a tap on
 * its notification's content intent, and a boot broadcast that starts it. Each test sets the
 * shadowed adapter state first, then launches, then checks the new state, any toast and the
 * notification posted under Switch.NOTIFICATION_ID. The launch helper runs only onCreate, so the
 * tests expect toggling, toasting and finishing to happen there. BluetoothReceiverTest reuses
 * postedText to read the notification text.
 */
package com.jalnonia.btswitch;

import static android.bluetooth.BluetoothAdapter.STATE_OFF;
import static android.bluetooth.BluetoothAdapter.STATE_ON;
import static android.bluetooth.BluetoothAdapter.STATE_TURNING_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SwitchTest {

    /**
     * JUnit builds a fresh instance for each test, so this field is read anew for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Tests set this adapter's state through its shadow before launching, and read it back after
     * the activity has run.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * The class-name check makes a wrongly routed intent fail here instead of creating Switch
     * anyway; only create() runs, so the assertions see what onCreate did.
     */
    private static Switch launch(final Intent intent) {
        assertEquals(Switch.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Switch.class, intent).create().get();
    }

    private Switch tapLauncher() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * This is static, so it fetches the application from RuntimeEnvironment instead of using the
     * instance field.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Notification posted() {
        return notifications().getNotification(Switch.NOTIFICATION_ID);
    }

    /**
     * This throws NullPointerException if nothing is posted under the id or the text extra is
     * absent; it is public static so the receiver test can import it.
     */
    public static String postedText() {
        return posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void launcherTapTurnsBluetoothOnWithLongToast() {
        shadowOf(adapter).setState(STATE_OFF);
        final Switch activity = tapLauncher();
        assertEquals(STATE_ON, adapter.getState());
        assertEquals(app.getString(R.string.toast_text_switching_on), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherTapTurnsBluetoothOffAndLeavesTransitionsAlone() {
        shadowOf(adapter).setState(STATE_ON);
        tapLauncher();
        assertEquals(STATE_OFF, adapter.getState());
        assertEquals(app.getString(R.string.toast_text_switching_off), ShadowToast.getTextOfLatestToast());

        // The count of 1 is the toast from the first tap in this test, so a tap during TURNING_ON
        // must show no toast and leave the state unchanged.
        shadowOf(adapter).setState(STATE_TURNING_ON);
        final Switch activity = tapLauncher();
        assertEquals(STATE_TURNING_ON, adapter.getState());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationTapTogglesWithoutToast() {
        shadowOf(adapter).setState(STATE_ON);
        Switch.showNotification(app, Switch.STATUS_TEXT_ON, Switch.ICON_ON);
        // getSavedIntent gives back the intent wrapped in the PendingIntent, so launching it
        // stands in for a user tapping the notification.
        launch(shadowOf(posted().contentIntent).getSavedIntent());
        assertEquals(STATE_OFF, adapter.getState());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast reaches its receiver only when the main looper runs; without idle()
        // getNextStartedActivity would return null and launch would fail.
        shadowOf(Looper.getMainLooper()).idle();
        launch(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootPostsTheCurrentStateWithoutToggling() {
        shadowOf(adapter).setState(STATE_ON);
        boot();
        assertEquals(STATE_ON, adapter.getState());
        assertEquals(app.getString(R.string.status_text_on), postedText());
    }

    @Test
    public void bootShowsOffForEveryStateButOn() {
        // TURNING_ON is not STATE_ON, so the posted text must be the off text, and booting must
        // not toggle.
        shadowOf(adapter).setState(STATE_TURNING_ON);
        boot();
        assertEquals(STATE_TURNING_ON, adapter.getState());
        assertEquals(app.getString(R.string.status_text_off), postedText());
    }

    @Test
    public void notificationIsOneOngoingNotificationThatEachCallReplaces() {
        // The first call is the switching-on case: ongoing, LOW priority, the switch small icon
        // and no large icon. The second call must replace it, so the count stays 1, with MIN
        // priority, the trans small icon and stat_notify_on as a large icon, compared pixel by
        // pixel.
        Switch.showNotification(app, Switch.STATUS_TEXT_SWITCH_ON, Switch.ICON_SWITCH_ON);
        Notification n = posted();
        assertEquals(app.getString(R.string.app_name),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.ticker_text), n.tickerText.toString());
        assertEquals(app.getString(R.string.status_text_switching_on), postedText());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.stat_notify_switch, n.getSmallIcon().getResId());
        assertEquals(Notification.PRIORITY_LOW, n.priority);
        assertNull(n.getLargeIcon());

        Switch.showNotification(app, Switch.STATUS_TEXT_ON, Switch.ICON_ON);
        n = posted();
        assertEquals(1, notifications().size());
        assertEquals(app.getString(R.string.status_text_on), postedText());
        assertEquals(R.drawable.trans, n.getSmallIcon().getResId());
        assertEquals(Notification.PRIORITY_MIN, n.priority);
        assertTrue(BitmapFactory.decodeResource(app.getResources(), R.drawable.stat_notify_on)
                .sameAs(((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap()));
    }

    @Test
    public void honeycombBuilderShowsTheLargeIconOnlyBehindTrans() {
        // Request code 0 and flags 0; this PendingIntent only serves as the content intent passed
        // to the builder.
        final PendingIntent tap = PendingIntent.getActivity(app, 0, new Intent(app, Switch.class), 0);
        // A large icon is expected only when the small icon is trans; with stat_notify_switch the
        // large icon must be null.
        Notification n = NotificationBuilder.buildNotification(app, "text", R.drawable.trans,
                R.drawable.stat_notify_off, tap);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.trans, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        n = NotificationBuilder.buildNotification(app, "text", R.drawable.stat_notify_switch,
                R.drawable.stat_notify_on, tap);
        assertNull(n.getLargeIcon());
    }

    @Test
    public void whenIsAFixedTimeUnlessSwitchingOn() {
        // day is 86,400,000 ms, so the fixed time is 259,200,000 ms after the epoch. When
        // switching on, the result must be now minus one day, bracketed by clock readings taken
        // before and after the call.
        final long day = 24L * 60 * 60 * 1000;
        assertEquals(3 * day, Switch.getWhenPreHoneycomb(false));
        final long before = System.currentTimeMillis() - day;
        final long when = Switch.getWhenPreHoneycomb(true);
        assertTrue(before <= when && when <= System.currentTimeMillis() - day);
    }

    @Test
    public void customNotificationLayoutHoldsItsViews() {
        // Inflating with a null parent is enough to check that the ids exist and that the title
        // shows app_name.
        final View layout = LayoutInflater.from(app).inflate(R.layout.custom_notification_layout, null);
        assertNotNull(layout.findViewById(R.id.image));
        assertNotNull(layout.findViewById(R.id.text));
        assertEquals(app.getString(R.string.app_name),
                ((TextView) layout.findViewById(R.id.title)).getText().toString());
    }
}
