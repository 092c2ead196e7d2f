/*
 * Checks the device list screen: opening it with Bluetooth on starts discovery and shows a loading
 * marker, each found-device broadcast adds a row, and tapping a row ends the screen with that
 * device's address.
 */
package com.app.elm327pidinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    /**
     * Sends the ACTION_FOUND broadcast that discovery would send, then idles the main looper so
     * the screen's receiver handles it before the next assertion.
     */
    private void found(DeviceActivity activity, String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsFoundDevicesAndReturnsTheTappedAddress() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DeviceActivity activity = Robolectric.setupActivity(DeviceActivity.class);
        ListView list = activity.findViewById(R.id.listView);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.load).getVisibility());

        found(activity, "OBDII", "00:11:22:33:44:55");
        // The loading marker hides once the first device arrives.
        assertEquals(View.GONE, activity.findViewById(R.id.load).getVisibility());
        // A device with no name is still listed; its row gets a null title.
        found(activity, null, "66:77:88:99:AA:BB");
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("OBDII", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("00:11:22:33:44:55", ((TextView) first.findViewById(R.id.description)).getText().toString());

        shadowOf(list).performItemClick(1);
        // The tap is expected to set result code 20 and put the address in the adres extra, which
        // MainActivityTest feeds back the same way.
        assertEquals(20, shadowOf(activity).getResultCode());
        assertEquals("66:77:88:99:AA:BB", shadowOf(activity).getResultIntent().getStringExtra("adres"));
    }
}
