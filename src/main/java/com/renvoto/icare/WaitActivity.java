/*
 * Shows the activity_wait layout on top of BaseActivity's setup, with no further behaviour.
 */
package com.renvoto.icare;

import android.os.Bundle;

public class WaitActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait);
	}

}
