/*
 * Does nothing when run; the Recovery argument is ignored.
 */
package ext.recovery.control;

final class NoOpRunnable implements Runnable {

	NoOpRunnable(Recovery recovery) {
	}

	public final void run() {
	}

}
