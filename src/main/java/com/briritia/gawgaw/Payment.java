/*
 * Shows the payment layout through InfoScreen, whose back button closes it.
 */
package com.briritia.gawgaw;

import com.qualelix.gawgaw.R;

public class Payment extends InfoScreen {
	public Payment() {
		super(R.layout.payment);
	}
}
