/*
 * Shows five fixed PID rows and a spinner of thirteen protocol names, and runs one check on the
 * protocol the user picks. Start sends "ATSP" plus the spinner index, converted by Utils.intToHex,
 * through the shared GlobalState, then starts a TimerThread that polls the state's isStopResponse
 * flag every timerThreadMS milliseconds. When a reply is flagged or the connection drops, the
 * thread clears its own run flag and resets the button label on the UI thread through checkPids or
 * setStopBtn. Pressing the button while the thread is alive only clears that flag.
 */
package com.app.elm327pidinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class CheckPidsActivity extends ActionBarActivity {

    private GlobalState globalState;
    Button back;
    Button search;
    private Spinner spinner;
    private ListView list;
    private RowOptionAdapter adapter;
    private RowOption[] row_data;
    Context context=this;
    public TimerThread mTimerThread;
    /**
     * Pause between polls of the shared flag, in milliseconds; 100 gives at most ten checks per
     * second.
     */
    public int timerThreadMS = 100;
    /**
     * Spinner position, with 0 for "Automatic"; the listener below updates it and the Start click
     * reads it.
     */
    private int selectProtocol = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_pids);

        globalState = ((GlobalState) getApplicationContext());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        list = (ListView)findViewById(R.id.listView);

        search = (Button) findViewById(R.id.button);
        back = (Button) findViewById(R.id.button2);

        spinner = (Spinner) findViewById(R.id.spinner);
        // The array size must match the five entries filled in below, because the adapter shows
        // the whole array.
        row_data = new RowOption[5];

        row_data[0] = new RowOption("0101", "od czegoś");
        row_data[1] = new RowOption("0102", "od czegoś innego");
        row_data[2] = new RowOption("0103", "paliwo");
        row_data[3] = new RowOption("0104", "czujnik ok");
        row_data[4] = new RowOption("0105", "odd kontrola czegoś");

        adapter = new RowOptionAdapter(context, R.layout.row_option, row_data );

        list.setAdapter(adapter);

        // The thread is created but not started, so isAlive() is false on the first click and
        // onDestroy always has a thread object to test.
        mTimerThread = new TimerThread();

        // This local list hides the ListView field of the same name for the rest of onCreate. The
        // order of these strings matters because a position becomes the protocol number that is
        // sent; for example, position 6 is the 11-bit 500 kbaud CAN entry.
        List<String> list = new ArrayList<String>();
        list.add("Automatic");
        list.add("SAE J1850 PWM (41.6 kbaud)");
        list.add("SAE J1850 VPW (10.4 kbaud)");
        list.add("ISO 9141-2 (5 baud init, 10.4 kbaud)");
        list.add("ISO 14230-4 KWP (5 baud init, 10.4 kbaud)");
        list.add("ISO 14230-4 KWP (fast init, 10.4 kbaud");
        list.add("ISO 15765-4 CAN (11 bit ID, 500 kbaud)");
        list.add("ISO 15765-4 CAN (29 bit ID, 500 kbaud)");
        list.add("ISO 15765-4 CAN (11 bit ID, 250 kbaud)");
        list.add("ISO 15765-4 CAN (29 bit ID, 250 kbaud)");
        list.add("SAE J1939 CAN (29 bit ID, 250 kbaud)");
        list.add("USER1 CAN (11 bit ID, 125 kbaud)");
        list.add("USER2 CAN (11 bit ID, 50 kbaud)");


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //Performing action onItemSelected and onNothing selected
            @Override
            public void onItemSelected(AdapterView<?> adapter, View arg1, int position,long id) {
                // Reads the position from the spinner rather than the parameter; both hold the
                // same index.
                selectProtocol = spinner.getSelectedItemPosition();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckPidsActivity.this.finish();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A finished Thread cannot be started again, so each start builds a new
                // TimerThread. Stopping only clears the flag, and the loop exits after its current
                // sleep.
                if(mTimerThread.isAlive()) {
                    mTimerThread.setIsRun(false);
                    search.setText("Start Check");
                }
                else {

                    // The protocol command goes out before the thread starts polling for the
                    // reply.
                    globalState.sendData("ATSP" + Utils.intToHex(selectProtocol));

                    mTimerThread = new TimerThread();
                    mTimerThread.start();

                    search.setText("Stop");
                }
            }
        });
    }
    /**
     * Posts to the UI thread because TimerThread calls it and must not touch views itself.
     */
    public void setStopBtn(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                search.setText("Start Check");
            }

        });
    }
    /**
     * Called from TimerThread once a reply is flagged; it resets the button label on the UI
     * thread.
     */
    public void checkPids(final String response){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                search.setText("Start Check");
            }

        });
    }


    /**
     * Stops the polling thread when the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only asks the thread to stop; it is not joined, so it can still finish one sleep and one
        // connection check after the activity is gone.
        if(mTimerThread.isAlive()){
            mTimerThread.setIsRun(false);
        }
    }

    private class TimerThread extends Thread
    {
        /**
         * volatile makes the UI thread's write visible to the polling loop without a lock.
         */
        volatile boolean isRun = true;

        @Override
        public void run() {
            while (isRun) {
                try {
                    // When a reply is flagged, the thread reports it once and clears its run flag,
                    // so the loop ends after the sleep below.
                    if(globalState.isStopResponse){

                        checkPids(globalState.commandResponse);

                        setIsRun(false);

                    }

                    // The sleep also runs on the pass that cleared the flag, which delays the exit
                    // by up to timerThreadMS.
                    Thread.sleep(timerThreadMS);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Checked after every sleep, including one cut short by an interrupt; a lost
                // connection breaks out at once and restores the button label.
                if(false == globalState.getConnection()) {
                    setIsRun(false);
                    setStopBtn();
                    break;
                }
            }
        }

        public void setIsRun(boolean _isRun){
            isRun = _isRun;
        }

    }



}
