/*
 * Runs the protocol sweep as a text log: for each of thirteen protocols it sends a set-protocol
 * command, then "ATDP", then "0100", and appends every reply to an EditText. arrCommands holds 39
 * commands in triples; the click handler sends index 0 and starts TimerThread, which on each
 * flagged reply logs it, advances currentPoz and sends the next command. currentPoz is shared
 * between the UI thread and TimerThread, and both the click handler and setStopBtn reset it to 0.
 * A sweep ends after the 39th reply, on a lost connection, or on a second button press.
 */
package com.app.elm327pidinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class CheckProtocolActivity extends ActionBarActivity {

    GlobalState globalState;
    Button back;
    Button search;
    EditText logTerm;
    Context context=this;

    public TimerThread mTimerThread;
    public int timerThreadMS = 100;
    /**
     * Index of the last command sent, from 0 to 38; it reaches 39 after the final reply.
     */
    private int currentPoz = 0;

    public String[] arrCommands;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_protocol);

        // Protocol k occupies indices 3k, 3k+1 and 3k+2; for example, protocol 10 is "ATSPA" at
        // index 30.
        arrCommands = new String[39];
        arrCommands[0] = "ATSP0";
        arrCommands[1] = "ATDP";
        arrCommands[2] = "0100";

        arrCommands[3] = "ATSP1";
        arrCommands[4] = "ATDP";
        arrCommands[5] = "0100";

        arrCommands[6] = "ATSP2";
        arrCommands[7] = "ATDP";
        arrCommands[8] = "0100";

        arrCommands[9] = "ATSP3";
        arrCommands[10] = "ATDP";
        arrCommands[11] = "0100";

        arrCommands[12] = "ATSP4";
        arrCommands[13] = "ATDP";
        arrCommands[14] = "0100";

        arrCommands[15] = "ATSP5";
        arrCommands[16] = "ATDP";
        arrCommands[17] = "0100";

        arrCommands[18] = "ATSP6";
        arrCommands[19] = "ATDP";
        arrCommands[20] = "0100";

        arrCommands[21] = "ATSP7";
        arrCommands[22] = "ATDP";
        arrCommands[23] = "0100";

        arrCommands[24] = "ATSP8";
        arrCommands[25] = "ATDP";
        arrCommands[26] = "0100";

        arrCommands[27] = "ATSP9";
        arrCommands[28] = "ATDP";
        arrCommands[29] = "0100";

        arrCommands[30] = "ATSPA";
        arrCommands[31] = "ATDP";
        arrCommands[32] = "0100";

        arrCommands[33] = "ATSPB";
        arrCommands[34] = "ATDP";
        arrCommands[35] = "0100";

        arrCommands[36] = "ATSPC";
        arrCommands[37] = "ATDP";
        arrCommands[38] = "0100";

        globalState = ((GlobalState) getApplicationContext());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        search = (Button) findViewById(R.id.button);
        back = (Button) findViewById(R.id.button2);

        logTerm = (EditText) findViewById(R.id.editText);
        logTerm.setEnabled(true);

        // Created but not started, so the first click takes the start branch and onDestroy has a
        // thread object to test.
        mTimerThread = new TimerThread();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CheckProtocolActivity.this.finish();
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The log field is disabled while a sweep runs and enabled again when it stops.
                if(mTimerThread.isAlive()) {

                    // The flag is cleared under the thread's lock before currentPoz is reset, so a
                    // later thread step breaks without reading the reset index.
                    mTimerThread.setIsRun(false);
                    search.setText(R.string.start_search);

                    logTerm.setEnabled(true);

                    currentPoz = 0;

                } else {

                    currentPoz = 0;

                    mTimerThread = new TimerThread();
                    mTimerThread.start();

                    // The UI thread sends only index 0; TimerThread sends every later command.
                    globalState.sendData(arrCommands[0]);
                    search.setText(R.string.stop_search);

                    logTerm.setEnabled(false);
                }
            }
        });


    }





    /**
     * Appends only the response, with an "E:" prefix and a "\n\r" line end, on the UI thread
     * because TimerThread is the caller.
     */
    public void refreshInformation(final String req, final String res){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logTerm.append("E:"+res+"\n\r");
            }

        });
    }
    /**
     * currentPoz is also reset here, on the UI thread, and the log field enabled again, when the
     * thread ends on its own.
     */
    public void setStopBtn(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                search.setText(R.string.start_search);
                currentPoz = 0;
                logTerm.setEnabled(true);
            }

        });
    }

    /**
     * Stops the polling thread when the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only asks the thread to stop; it is not joined, so it can still finish its current
        // sleeps after the activity is gone.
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
                    // Every completed response is logged, including the ATSP replies. currentPoz
                    // advances before the bound check, so the reply to index 38 is logged before
                    // the loop ends. The step holds the lock that setIsRun takes, so a stop never
                    // lands between a reply and the next command.
                    if(globalState.isStopResponse){
                        synchronized (this) {
                            if(!isRun) {
                                break;
                            }
                            refreshInformation(globalState.commandRequest,globalState.commandResponse);

                            currentPoz++;

                            if(currentPoz >= arrCommands.length) {
                                setIsRun(false);
                                setStopBtn();
                                break;
                            }

                            // Reached only with currentPoz from 1 to 38, so the index is always
                            // within the array.
                            globalState.sendData(arrCommands[currentPoz]);
                        }

                        // This pause follows every logged reply, not only the set-protocol ones,
                        // and comes on top of timerThreadMS.
                        Thread.sleep(500); //example after ATSPX comand

                    }

                    Thread.sleep(timerThreadMS);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A lost connection ends the sweep; setStopBtn then resets currentPoz and enables
                // the log field again.
                if(false == globalState.getConnection()) {
                    setIsRun(false);
                    setStopBtn();
                    break;
                }
            }
        }

        /**
         * Shares the lock with the step block, so a stop from the UI waits for a step in progress
         * to finish sending.
         */
        public synchronized void setIsRun(boolean _isRun){
            isRun = _isRun;
        }

    }


}
