/*
 * Shows the about_us layout through InfoScreen, whose back button closes it.
 */
package com.briritia.gawgaw;

import com.qualelix.gawgaw.R;

public class AboutUs extends InfoScreen {
	public AboutUs() {
		super(R.layout.about_us);
	}
}
