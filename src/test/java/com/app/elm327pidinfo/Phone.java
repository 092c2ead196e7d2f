package com.app.elm327pidinfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import elm327.Elm327Adapter;

/**
 * The phone's part in the tests: Bluetooth on, the ELM327 stand-in behind the socket that
 * Robolectric's Bluetooth hands out, and the main looper run while the screens' threads post to it.
 */
class Phone {

    static final String ADDRESS = "00:11:22:33:44:55";

    /** Turns Bluetooth on and puts an adapter for a car on this protocol behind the socket. */
    static BluetoothSocket carOnProtocol(int carProtocol) throws IOException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothSocket socket = ShadowBluetoothDevice.newInstance(ADDRESS).createRfcommSocketToServiceRecord(null);
        new Elm327Adapter(carProtocol, shadowOf(socket).getOutputStreamSink(),
                shadowOf(socket).getInputStreamFeeder()).start();
        return socket;
    }

    /** Runs the main looper until the condition holds, for a minute at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
