/*
 * Makes the same UI changes as LicenseFailureHandler: it shows the failure text and enables both
 * the install and quit buttons.
 */
package com.ellarex.EmissaryOfWar;

final class LicenseRetryHandler implements Runnable {
	
	private LicenseCallback owner;
	
	LicenseRetryHandler(LicenseCallback owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.activity.statusText.setText(R.string.license_check_failure);
		owner.activity.installButton.setEnabled(true);
		owner.activity.quitButton.setEnabled(true);
     }
}
