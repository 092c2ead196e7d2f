/*
 * Checks the protocol sweep screen, which logs each reply into a text box: a full run against
 * Phone's adapter, and a run cut short when the input side of the socket is closed.
 */
package com.app.elm327pidinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckProtocolActivityTest {

    private final GlobalState globalState = (GlobalState) RuntimeEnvironment.getApplication();

    /**
     * Opens the screen and starts the sweep, checking the button now offers to stop it.
     */
    private CheckProtocolActivity start() {
        CheckProtocolActivity activity = Robolectric.setupActivity(CheckProtocolActivity.class);
        activity.findViewById(R.id.button).performClick();
        assertEquals(activity.getString(R.string.stop_search), label(activity));
        return activity;
    }

    private static String label(CheckProtocolActivity activity) {
        return ((Button) activity.findViewById(R.id.button)).getText().toString();
    }

    private static String[] log(CheckProtocolActivity activity) {
        // Log entries are separated by \n\r; an empty log still splits into one element.
        return ((EditText) activity.findViewById(R.id.editText)).getText().toString().split("\n\r");
    }

    @Test
    public void sweepLogsEveryReply() throws Exception {
        Phone.carOnProtocol(6);
        assertTrue(globalState.setAdres(Phone.ADDRESS));
        CheckProtocolActivity activity = start();
        Phone.waitFor(() -> label(activity).equals(activity.getString(R.string.start_search)));
        assertTrue(activity.findViewById(R.id.editText).isEnabled());

        String[] lines = log(activity);
        // Three entries per protocol (the ATSP, ATDP and 0100 replies) for 13 protocols give 39;
        // protocol n starts at index 3n, so protocol 1 fills 3 to 5 and protocol 6 fills 18 to 20.
        assertEquals(39, lines.length);
        assertEquals("E:OK", lines[3]);
        assertEquals("E:SAE J1850 PWM", lines[4]);
        assertEquals("E:UNABLE TO CONNECT", lines[5]);
        assertEquals("E:OK", lines[18]);
        assertEquals("E:ISO 15765-4 (CAN 11/500)", lines[19]);
        assertTrue(lines[20].startsWith("E:41 00"));
    }

    @Test
    public void lostLinkEndsTheSweep() throws Exception {
        BluetoothSocket socket = Phone.carOnProtocol(6);
        assertTrue(globalState.setAdres(Phone.ADDRESS));
        CheckProtocolActivity activity = start();
        // At least one separator in the log means the sweep is under way before the link is cut.
        Phone.waitFor(() -> log(activity).length >= 2);
        // Closing the feeder ends the stream GlobalState's reader thread reads, so that thread
        // turns the connection off and the sweep is expected to stop early.
        shadowOf(socket).getInputStreamFeeder().close();

        Phone.waitFor(() -> label(activity).equals(activity.getString(R.string.start_search)));
        assertFalse(globalState.getConnection());
        assertTrue(log(activity).length < 39);
    }
}
