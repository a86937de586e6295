package com.briritia.gawgaw;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Side-menu info screen (Bonuses, Payment, AboutUs): shows its layout, and the back button
 * closes it.
 */
public abstract class InfoScreen extends Activity {
	private final int layout;

	protected InfoScreen(int layout) {
		this.layout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		findViewById(com.qualelix.gawgaw.R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
