/*
 * Activity that declares a radio group and a tab host but only runs the base setup, assigning
 * neither.
 */
package com.renvoto.icare;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

public class ActivityHost extends BaseActivity {

	private RadioGroup radioderGroup;
	private TabHost mHost;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
