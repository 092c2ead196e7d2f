/*
 * Runs the protocol table screen with the car on protocol 6 and checks that a row shows its busy
 * marker and waiting text while its protocol is tried, then each protocol's reply once the search
 * is over.
 */
package com.app.elm327pidinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckProtocol2ActivityTest {

    /**
     * Builds a fresh row view with no recycled view, so it reflects the item's current state.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean busy(View row) {
        return row.findViewById(R.id.busy).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tableShowsEachProtocolsReply() throws Exception {
        Phone.carOnProtocol(6);
        assertTrue(((GlobalState) RuntimeEnvironment.getApplication()).setAdres(Phone.ADDRESS));
        CheckProtocol2Activity activity = Robolectric.setupActivity(CheckProtocol2Activity.class);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        Button search = (Button) activity.findViewById(R.id.button);
        // Thirteen rows, one for each protocol 0 to C that ATSP accepts.
        assertEquals(13, list.getAdapter().getCount());

        search.performClick();
        // Only the first row is tried at first: its busy marker shows while the other twelve stay
        // hidden.
        Phone.waitFor(() -> busy(row(list, 0)));
        assertEquals("Automatic protocol", text(row(list, 0), R.id.command));
        assertEquals(activity.getString(R.string.waiting), text(row(list, 0), R.id.description));
        for (int i = 1; i < 13; i++) {
            assertEquals(false, busy(row(list, i)));
        }

        Phone.waitFor(() -> search.getText().toString().equals(activity.getString(R.string.start_search)));
        // Row 6 matches the car, so 0100 gets the supported-PID answer starting 41 00; row 1
        // differs from both 0 and 6, so the adapter answers UNABLE TO CONNECT.
        assertTrue(text(row(list, 6), R.id.description).startsWith("41 00"));
        assertEquals("UNABLE TO CONNECT", text(row(list, 1), R.id.description));
        for (int i = 0; i < 13; i++) {
            assertEquals(false, busy(row(list, i)));
        }
    }
}
