/*
 * Lists nearby Bluetooth devices found by discovery and returns the tapped device's address to the
 * caller. onCreate registers a receiver for ACTION_FOUND and starts discovery on the adapter held
 * by GlobalState. Each found device grows the row array by one, and a new adapter is set on the
 * list. Tapping a row sets result code 20 with that row's description under the extra "adres",
 * then finishes. onDestroy unregisters the receiver and cancels any discovery still running.
 */
package com.app.elm327pidinfo;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

public class DeviceActivity extends Activity {


    private ListView deviceList;
    Context context=this;
    private GlobalState globalState;
    private RowAdapter adapter;
    private Row[] row_data;
    private ProgressBar loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);

        deviceList = (ListView)findViewById(R.id.listView);
        globalState = (GlobalState)getApplicationContext();
        loader = (ProgressBar)findViewById(R.id.load);

        // The list starts empty, and the progress bar stays visible until the first device is
        // found.
        row_data = new Row[0];
        adapter = new RowAdapter(context, R.layout.row, row_data );
        deviceList.setAdapter(adapter);


        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, filter); // Don't forget to unregister during onDestroy

        if(globalState.getAdapter().isDiscovering()) globalState.getAdapter().cancelDiscovery();
        globalState.getAdapter().startDiscovery();

        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v,int position, long id) {
                Row item = (Row) a.getItemAtPosition(position);

                Intent data = new Intent(context, MainActivity.class);
                // The description is the second value given to Row in the receiver, which is the
                // device address.
                data.putExtra("adres", item.getDescription());
                setResult(20, data);

                DeviceActivity.this.finish();
            }
        });
    }



    // Create a BroadcastReceiver for ACTION_FOUND
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Create a new list item
                Row[] dataTmp = adapter.getData();

                // Copies the old rows into an array one slot longer; there is no duplicate check,
                // so a device reported twice gets two rows.
                row_data = new Row[dataTmp.length+1];
                int i=0;
                for (;i<dataTmp.length;i++){
                    row_data[i]=dataTmp[i];
                }
                row_data[i]=new Row(device.getName(),device.getAddress());
                // A new adapter is built for each found device instead of updating the old one.
                adapter = new RowAdapter(context, R.layout.row, row_data);
                deviceList.setAdapter(adapter);

                // The array holds at least one row at this point, so the first device found always
                // hides the progress bar.
                if(row_data.length>0){
                    loader.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Unregisters the receiver and stops discovery
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);

        if(globalState.getAdapter().isDiscovering()) globalState.getAdapter().cancelDiscovery();
    }
}
