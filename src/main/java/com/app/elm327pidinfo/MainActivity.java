/*
 * Serves as the app's main menu. It connects to or disconnects from a device through the
 * application-wide GlobalState, and it opens the check screens only while that state reports a
 * connection. Connecting runs in steps: ask to enable Bluetooth if it is off, pick a device in
 * DeviceActivity, then pass the returned address to GlobalState in onActivityResult. The connect
 * button's label follows the connection flag and is refreshed in onResume and after each change.
 */
package com.app.elm327pidinfo;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {

	/**
	 * Kept as a field so the anonymous listeners can reach the activity, since inside them "this"
	 * is the listener.
	 */
	Context context=this;
	Button connect, checkProtocol, checkProtocol2, checkPids, instruction, exit;
	/**
	 * Assigned in onCreate, which the lifecycle runs before onResume reads it.
	 */
	GlobalState globalState;
	
	@Override
	protected void onResume() {
		// The label is synced again on every return, because the connection flag can change while
		// other activities are in front.
		super.onResume();
	    if (globalState.getConnection())
	    		unlockScreen();
	    else lockScreen();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Google Ads
		AdView mAdView;
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// The cast succeeds only if the manifest declares GlobalState as the application class;
		// otherwise it throws ClassCastException.
		globalState = (GlobalState) getApplicationContext();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		connect=(Button) findViewById(R.id.button);
		checkProtocol=(Button) findViewById(R.id.button2);
		checkProtocol2=(Button) findViewById(R.id.button6);
		checkPids=(Button) findViewById(R.id.button3);
		instruction=(Button) findViewById(R.id.button4);
		exit=(Button) findViewById(R.id.button5);
		
        connect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One button toggles the connection: without one it starts the connect steps, with
				// one it clears the flag and restores the Connect label.
				if (!globalState.getConnection()) {
					if (globalState.getAdapter()==null) {	// Bluetooth doesn't exist
						Toast.makeText(context, "Bluetooth Not Available", Toast.LENGTH_LONG).show();
					} else {
						if (!globalState.getAdapter().isEnabled()) {	// Bluetooth turned off
					        Intent turnBT = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
			        		// The reply comes back to onActivityResult under 1010, which goes on
			        		// to device selection only if the user agreed.
			        		startActivityForResult( turnBT, 1010 );
						} else {
							Intent intent = new Intent(context, DeviceActivity.class);
							// Request code 1000 marks the device picker's reply in
							// onActivityResult.
							startActivityForResult(intent, 1000);
						}
					}
				} else {
					globalState.setConnection(false);
					 lockScreen();
				}
			}
        	
        });
        
        checkProtocol.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each check screen needs a live connection, so without one the button shows a
				// toast and opens nothing.
				if (!globalState.getConnection()) {
					Toast.makeText(context, R.string.no_connect, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent (context, CheckProtocolActivity.class);
					startActivity(intent);
				}
			}
        });
        
        checkProtocol2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!globalState.getConnection()) {
					Toast.makeText(context, R.string.no_connect, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent (context, CheckProtocol2Activity.class);
					startActivity(intent);
				}
			}
        });
        
        checkPids.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!globalState.getConnection()) {
					Toast.makeText(context, R.string.no_connect, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent (context, CheckPidsActivity.class);
					startActivity(intent);
				}
			}
        });
        
        instruction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Instructions open whether or not a device is connected.
				Intent intent = new Intent (context, InstructionActivity.class);
				startActivity(intent);
			}
        });
        
        exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
	}
	
	/**
	 * Only the label changes; the check buttons stay enabled and guard themselves by reading the
	 * connection flag.
	 */
	private void lockScreen() {
		connect.setText (R.string.connect);
	}
	
	private void unlockScreen() {
		connect.setText(R.string.disconnect);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==1010) {
			if (resultCode==RESULT_OK) {
				Intent intent = new Intent(context, DeviceActivity.class);
				startActivityForResult(intent, 1000);
			} else {
				Toast.makeText(context, "Bluetooth Off", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode==1000) {
			// Only result code 20 counts as a picked device; any other code from the picker is
			// ignored without a message.
			if (resultCode==20) {
				String adr=data.getStringExtra("adres");
				if (adr != null) {
					// The boolean returned by setAdres alone decides whether the screen shows as
					// connected.
					if (globalState.setAdres(adr)) {
						unlockScreen();
						Toast.makeText(context, R.string.connected, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, "Connection Error", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "Not Connected. MAC not found", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing is false when the activity is only recreated, for example on rotation, so
		// the connection is dropped only on a real close.
		if (isFinishing() && globalState.getConnection())
            globalState.setConnection(false);
	}
	
}
