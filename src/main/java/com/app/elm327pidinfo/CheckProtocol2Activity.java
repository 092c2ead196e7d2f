/*
 * Sweeps thirteen protocols. For each one it sends a set-protocol command followed by "0100", and
 * writes the reply to "0100" into that protocol's row. arrCommands holds 26 commands in pairs: the
 * click handler sends index 0 and starts TimerThread, and on each flagged reply the thread
 * advances currentPoz and sends the next command. currentPoz and tmpPosition are advanced by
 * TimerThread, and currentProtocol by protocolInformation on the UI thread; the click handler
 * resets all three. protocolInformation fills a row, increments currentProtocol and marks the next
 * row busy through protocolInformationSearch. A sweep ends after the 26th reply, on a lost
 * connection, or on a second button press.
 */
package com.app.elm327pidinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CheckProtocol2Activity extends ActionBarActivity {

    private GlobalState globalState;
    Button back;
    Button search;
    private ListView list;
    private RowOptionAdapter adapter;
    private RowOption[] row_data;
    Context context=this;
    String wait;
    public TimerThread mTimerThread;
    public int timerThreadMS = 100;
    /**
     * Index in arrCommands of the last command sent, from 0 to 25; it reaches 26 only after the
     * last reply.
     */
    private int currentPoz = 0;
    /**
     * Row whose result is awaited.
     */
    private int currentProtocol = 0;
    /**
     * Position within the current command pair, either 0 or 1.
     */
    private int tmpPosition = 0;

    /**
     * Pair k, at indices 2k and 2k+1, belongs to row k, which is why 13 rows need 26 commands.
     */
    public String[] arrCommands;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_protocol2);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        list = (ListView)findViewById(R.id.listView);

        search = (Button) findViewById(R.id.button);
        back = (Button) findViewById(R.id.button2);

        globalState = ((GlobalState) getApplicationContext());
        // Placeholder text shown in every row until its reply arrives, and restored by
        // protocolInformationSearch.
        wait = getResources().getString(R.string.waiting);

        // Row order follows the protocol numbers in arrCommands, so row 10 pairs with "ATSPA" at
        // index 20.
        row_data = new RowOption[13];

        row_data[0] = new RowOption("Automatic protocol",wait);
        row_data[1] = new RowOption("SAE J1850 PWM (41.6 kbaud)",wait);
        row_data[2] = new RowOption("SAE J1850 VPW (10.4 kbaud)",wait);
        row_data[3] = new RowOption("ISO 9141-2 (5 baud init, 10.4 kbaud)",wait);
        row_data[4] = new RowOption("ISO 14230-4 KWP (5 baud init, 10.4 kbaud)",wait);
        row_data[5] = new RowOption("ISO 14230-4 KWP (fast init, 10.4 kbaud)",wait);
        row_data[6] = new RowOption("ISO 15765-4 CAN (11 bit ID, 500 kbaud)",wait);
        row_data[7] = new RowOption("ISO 15765-4 CAN (29 bit ID, 500 kbaud)",wait);
        row_data[8] = new RowOption("ISO 15765-4 CAN (11 bit ID, 250 kbaud)",wait);
        row_data[9] = new RowOption("ISO 15765-4 CAN (29 bit ID, 250 kbaud)",wait);
        row_data[10] = new RowOption("SAE J1939 CAN (29 bit ID, 250 kbaud)",wait);
        row_data[11] = new RowOption("USER1 CAN (11* bit ID, 125 kbaud)",wait);
        row_data[12] = new RowOption("USER2 CAN (11* bit ID, 50 kbaud)",wait);

        arrCommands = new String[26];
        arrCommands[0] = "ATSP0";
        arrCommands[1] = "0100";

        arrCommands[2] = "ATSP1";
        arrCommands[3] = "0100";

        arrCommands[4] = "ATSP2";
        arrCommands[5] = "0100";

        arrCommands[6] = "ATSP3";
        arrCommands[7] = "0100";

        arrCommands[8] = "ATSP4";
        arrCommands[9] = "0100";

        arrCommands[10] = "ATSP5";
        arrCommands[11] = "0100";

        arrCommands[12] = "ATSP6";
        arrCommands[13] = "0100";

        arrCommands[14] = "ATSP7";
        arrCommands[15] = "0100";

        arrCommands[16] = "ATSP8";
        arrCommands[17] = "0100";

        arrCommands[18] = "ATSP9";
        arrCommands[19] = "0100";

        arrCommands[20] = "ATSPA";
        arrCommands[21] = "0100";

        arrCommands[22] = "ATSPB";
        arrCommands[23] = "0100";

        arrCommands[24] = "ATSPC";
        arrCommands[25] = "0100";

        adapter = new RowOptionAdapter(context, R.layout.row_option, row_data );

        list.setAdapter(adapter);

        // Created but not started, so the first click takes the start branch and onDestroy has a
        // thread object to test.
        mTimerThread = new TimerThread();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CheckProtocol2Activity.this.finish();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stopping clears the busy image on the current row by passing false and sets its
                // text back to the placeholder. The counters are reset after the flag is cleared,
                // so any later thread step sees isRun false and breaks before using them.
                if(mTimerThread.isAlive()) {

                    mTimerThread.setIsRun(false);
                    search.setText(R.string.start_search);

                    protocolInformationSearch(currentProtocol,false);

                    currentPoz = 0;
                    currentProtocol = 0;
                    tmpPosition = 0;

                } else {


                    currentPoz = 0;
                    currentProtocol = 0;
                    tmpPosition = 0;

                    mTimerThread = new TimerThread();
                    mTimerThread.start();

                    // The UI thread sends only the first command; TimerThread sends every later
                    // one in reply order.
                    globalState.sendData(arrCommands[0]);
                    search.setText(R.string.stop_search);

                    // Marks row 0 as pending with the busy image.
                    protocolInformationSearch(currentProtocol,true);
                }
            }
        });
    }


    /**
     * Called from TimerThread at the end of a sweep or on disconnect, so it posts the label change
     * to the UI thread.
     */
    public void setStopBtn(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                search.setText(R.string.start_search);

            }

        });
    }

    /**
     * Runs on the UI thread. It writes the reply into row `protocol`, hides that row's busy image,
     * and moves on to the next protocol.
     */
    public void protocolInformation(final String res, final int protocol){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RowOption item = (RowOption)list.getItemAtPosition(protocol);
                item.setDescription(res);
                item.setShowImage(false);
                list.invalidateViews();
                // currentProtocol advances here, after the row is filled. After row 12 it reaches
                // 13, so no further row is marked busy.
                currentProtocol++;
                if(currentProtocol < row_data.length) { //if not reached of length of array continue searching protocols
                    protocolInformationSearch(currentProtocol,true);
                }
            }
        });
    }
    /**
     * Resets a row's text to the placeholder and sets its busy image to status. It is called with
     * true to mark a row as pending and with false to clear it on stop.
     */
    public void protocolInformationSearch(final int protocol, final Boolean status){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // protocol is used as a position in the list, whose adapter was built from
                // row_data.
                RowOption item = (RowOption)list.getItemAtPosition(protocol);
                item.setShowImage(status);
                item.setDescription(wait);
                list.invalidateViews();
            }
        });
    }

    /**
     * Stops the polling thread when the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mTimerThread.isAlive()){
            mTimerThread.setIsRun(false);
        }
    }

    private class TimerThread extends Thread
    {
        /**
         * volatile so the UI thread's write is seen by the loop; writes also go through the
         * synchronized setIsRun.
         */
        volatile boolean isRun = true;
        @Override
        public void run() {



            while (isRun) {
                try {
                    // tmpPosition counts completed responses within the current pair. Example: the
                    // ATSP0 reply moves it from 0 to 1 and "0100" is sent. The next reply is shown
                    // in row 0, and the count wraps back to 0 for ATSP1. The step holds the lock
                    // that setIsRun takes, so a stop never lands between a reply and the next
                    // command.
                    if(globalState.isStopResponse){
                        synchronized (this) {
                            if(!isRun) {
                                break;
                            }
                            // The bound keeps the row index inside row_data before a reply is
                            // written to a row.
                            if(tmpPosition == 1 && currentProtocol < row_data.length) {
                                protocolInformation(globalState.commandResponse, currentProtocol);
                            }
                            tmpPosition = (tmpPosition + 1) % 2;
                            currentPoz++;
                            // After the reply to index 25, currentPoz becomes 26 and the sweep
                            // ends without sending anything more.
                            if(currentPoz >= arrCommands.length) {
                                setIsRun(false);
                                setStopBtn();
                                break;
                            } else {
                                globalState.sendData(arrCommands[currentPoz]);
                            }
                        }
                        // This half-second pause follows every handled reply, in either half of a
                        // pair, and comes on top of timerThreadMS.
                        Thread.sleep(500); //after ATSPX command
                    }
                    Thread.sleep(timerThreadMS);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A lost connection ends the sweep and restores the label; rows already filled
                // keep their replies.
                if(false == globalState.getConnection()) {
                    setIsRun(false);
                    setStopBtn();
                    break;
                }
            }
        }

        /**
         * Synchronized on the thread object, the same lock as the step block, so a click waits
         * until a step in progress has sent its command.
         */
        public synchronized void setIsRun(boolean _isRun){
            isRun = _isRun;
        }

    }


}
