/*
 * Drives the PID check screen against the adapter Phone puts behind the socket, with the car on
 * protocol 6: connects first, checks the five-row command list, picks a protocol and waits for the
 * run to end.
 */
package com.app.elm327pidinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckPidsActivityTest {

    @Test
    public void startCheckSelectsTheChosenProtocol() throws Exception {
        GlobalState globalState = (GlobalState) RuntimeEnvironment.getApplication();
        Phone.carOnProtocol(6);
        // The link is made before the screen starts, so the screen opens with GlobalState already
        // connected.
        assertTrue(globalState.setAdres(Phone.ADDRESS));
        CheckPidsActivity activity = Robolectric.setupActivity(CheckPidsActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("0101", ((RowOption) list.getAdapter().getItem(0)).getCommand());

        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(11);
        // Idling delivers the spinner's posted selection before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        Button search = (Button) activity.findViewById(R.id.button);
        search.performClick();
        assertEquals("Stop", search.getText().toString());
        assertEquals("ATSPb", globalState.commandRequest);

        // waitFor keeps idling the main looper, so updates posted from other threads can reach the
        // button.
        Phone.waitFor(() -> search.getText().toString().equals("Start Check"));
        assertEquals("OK", globalState.commandResponse);
    }
}
