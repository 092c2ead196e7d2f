/*
 * Tests the main menu: the check buttons refuse to open without a connection, Connect asks to turn
 * Bluetooth on and then opens the device list, a returned address connects and a second tap
 * disconnects, a failed link and missing Bluetooth give toasts, Exit finishes the screen, and
 * Instruction opens its page.
 */
package com.app.elm327pidinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own menu already taken through
     * setup.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private final ShadowActivity screen = shadowOf(activity);

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private String label() {
        return ((Button) activity.findViewById(R.id.button)).getText().toString();
    }

    @Test
    public void checksWantAConnection() {
        tap(R.id.button2);
        assertEquals(activity.getString(R.string.no_connect), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes sure the next assertion sees the toast from button3 and not
        // the one left by button2.
        ShadowToast.reset();
        tap(R.id.button3);
        assertEquals(activity.getString(R.string.no_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(null, screen.getNextStartedActivity());
    }

    @Test
    public void connectAsksForBluetooth() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap(R.id.button);
        ShadowActivity.IntentForResult enable = screen.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(1010, enable.requestCode);

        // Feeding the result back through the same intent runs the screen's result handling: a
        // refusal gives a toast and opens nothing.
        screen.receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetooth Off", ShadowToast.getTextOfLatestToast());
        assertEquals(null, screen.getNextStartedActivityForResult());

        // Once Bluetooth is allowed, the menu goes straight on to the device list.
        screen.receiveResult(enable.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult devices = screen.getNextStartedActivityForResult();
        assertEquals(DeviceActivity.class.getName(), devices.intent.getComponent().getClassName());
        assertEquals(1000, devices.requestCode);
    }

    @Test
    public void noBluetooth() {
        // With Bluetooth unsupported Robolectric gives no default adapter, which
        // GlobalState.getAdapter passes on as null.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        tap(R.id.button);
        assertEquals("Bluetooth Not Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectsToTheChosenDeviceAndDisconnects() throws IOException {
        Phone.carOnProtocol(6);
        tap(R.id.button);
        Intent devices = screen.getNextStartedActivityForResult().intent;
        // Result code 20 with an adres extra is what DeviceActivity returns for a tapped device.
        screen.receiveResult(devices, 20, new Intent().putExtra("adres", Phone.ADDRESS));
        assertEquals(activity.getString(R.string.disconnect), label());
        assertEquals(activity.getString(R.string.connected), ShadowToast.getTextOfLatestToast());

        // With the link up, button3 opens the PID check instead of a toast.
        tap(R.id.button3);
        assertEquals(CheckPidsActivity.class.getName(),
                screen.getNextStartedActivity().getComponent().getClassName());

        // The same button now disconnects, which the test checks through GlobalState's connection
        // flag.
        tap(R.id.button);
        assertEquals(activity.getString(R.string.connect), label());
        assertFalse(((GlobalState) activity.getApplication()).getConnection());
    }

    @Test
    public void failedLinkIsAConnectionError() throws IOException {
        BluetoothSocket socket = Phone.carOnProtocol(6);
        // A connect that throws makes GlobalState.setAdres catch the IOException and return false,
        // so the menu shows an error and keeps offering Connect.
        shadowOf(socket).setConnectException(new IOException("no answer"));
        socket.close();
        tap(R.id.button);
        Intent devices = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(devices, 20, new Intent().putExtra("adres", Phone.ADDRESS));
        assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.connect), label());
    }

    @Test
    public void exitClosesTheMenuAndDropsTheLink() throws IOException {
        Phone.carOnProtocol(6);
        GlobalState globalState = (GlobalState) activity.getApplication();
        // Connecting directly through GlobalState skips the device list.
        assertTrue(globalState.setAdres(Phone.ADDRESS));
        tap(R.id.button5);
        assertTrue(activity.isFinishing());
        // The connection is checked only after destroy, so the test allows it to be dropped at any
        // point up to there.
        controller.destroy();
        assertFalse(globalState.getConnection());
    }

    @Test
    public void instructionOpens() {
        tap(R.id.button4);
        Intent instruction = screen.getNextStartedActivity();
        assertEquals(InstructionActivity.class.getName(), instruction.getComponent().getClassName());
        InstructionActivity shown = Robolectric.buildActivity(InstructionActivity.class, instruction).setup().get();
        // The instruction layout's content view is expected to hold its text as the first child.
        TextView text = (TextView) ((ViewGroup) shadowOf(shown).getContentView()).getChildAt(0);
        assertEquals(shown.getString(R.string.instruction_text), text.getText().toString());
    }
}
