package com.ralmetec.piano;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the title, the summary with the version, and a back button that closes the screen.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);

		TextView summary = (TextView) findViewById(R.id.about_summary);
		summary.setText(getString(R.string.about_summary) + "\n\n" + getString(R.string.app_version));

		findViewById(R.id.about_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		finish();
	}
}
