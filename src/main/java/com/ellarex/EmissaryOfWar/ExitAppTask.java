/*
 * Ends the whole process with status 0 when run, after an install completes.
 */
package com.ellarex.EmissaryOfWar;

final class ExitAppTask implements Runnable {
	
	private InstallCompleteTask owner;
	
	ExitAppTask(InstallCompleteTask owner) {
		this.owner = owner;
	}

	public final void run() {
		System.exit(0);
	}
}
