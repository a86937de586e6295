/*
 * Shows the bonuses layout through InfoScreen, whose back button closes it.
 */
package com.briritia.gawgaw;

import com.qualelix.gawgaw.R;

public class Bonuses extends InfoScreen {
	public Bonuses() {
		super(R.layout.bonuses);
	}
}
