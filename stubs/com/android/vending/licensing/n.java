// Stand-in for the licence library's callback interface, which can't be had here.
// a(): the licence allows the app; b(): it refuses; c(): the check failed with an error and may be retried.
package com.android.vending.licensing;

public interface n {
	void a();

	void b();

	void c();
}
