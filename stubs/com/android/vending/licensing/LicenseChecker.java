// Stand-in for the licence library's checker; the licence server can't be had here, so every check is refused.
package com.android.vending.licensing;

public class LicenseChecker {

	public void checkAccess(n callback) {
		callback.b();
	}
}
