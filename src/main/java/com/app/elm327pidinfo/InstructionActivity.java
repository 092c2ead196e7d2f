package com.app.elm327pidinfo;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows how to use the app: pair the adapter, connect, pick it from the list, run a check.
 */
public class InstructionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction);
	}
}
