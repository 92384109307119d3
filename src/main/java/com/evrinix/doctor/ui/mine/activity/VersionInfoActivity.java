/*
 * Shows the version screen: onCreate sets the title and layout, then writes a fixed version string
 * into the version text view instead of reading it from the package.
 */
package com.evrinix.doctor.ui.mine.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evrinix.doctor.R;
import com.evrinix.frame.base.BaseActivity;

public class VersionInfoActivity extends BaseActivity {
	TextView verTxtView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.version_info);
		setLayoutView(R.layout.activity_version_info);
		verTxtView = (TextView) findViewById(R.id.version_number);
		verTxtView.setText(" v 2.4.0");
	}
}
