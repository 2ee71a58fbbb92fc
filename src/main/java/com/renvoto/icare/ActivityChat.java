/*
 * Screen with no content of its own; onCreate runs only the base setup.
 */
package com.renvoto.icare;

import android.os.Bundle;

public class ActivityChat extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
