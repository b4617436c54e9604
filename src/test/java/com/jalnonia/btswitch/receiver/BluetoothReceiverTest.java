/*
 * Sends ACTION_STATE_CHANGED broadcasts to the app and reads the notification text back through
 * SwitchTest.postedText. Each of ON, OFF, TURNING_ON and TURNING_OFF must post its own status
 * text. A broadcast with no state extra, or with ERROR, must leave the previous text in place.
 */
package com.jalnonia.btswitch.receiver;

import static com.jalnonia.btswitch.SwitchTest.postedText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.jalnonia.btswitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Receivers run only when the main looper is idled, so the notification is read after idle()
     * returns.
     */
    private void broadcast(final Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String stateChanged(final int state) {
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        return postedText();
    }

    @Test
    public void eachStateChangePostsItsStatus() {
        assertEquals(app.getString(R.string.status_text_on), stateChanged(BluetoothAdapter.STATE_ON));
        assertEquals(app.getString(R.string.status_text_off), stateChanged(BluetoothAdapter.STATE_OFF));
        assertEquals(app.getString(R.string.status_text_switching_on),
                stateChanged(BluetoothAdapter.STATE_TURNING_ON));
        assertEquals(app.getString(R.string.status_text_switching_off),
                stateChanged(BluetoothAdapter.STATE_TURNING_OFF));
    }

    @Test
    public void missingOrOtherStateLeavesTheNotification() {
        stateChanged(BluetoothAdapter.STATE_ON);
        // No EXTRA_STATE is put, so the receiver gets no state and the on text from the line
        // before must remain.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        assertEquals(app.getString(R.string.status_text_on), postedText());
        // ERROR is not one of the four handled states, so the text stays the on text.
        assertEquals(app.getString(R.string.status_text_on), stateChanged(BluetoothAdapter.ERROR));
    }
}
