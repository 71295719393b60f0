/*
 * Does nothing when run; the listener argument is not kept.
 */
package ext.recovery.control;

final class NoOpTask implements Runnable {

	NoOpTask(WipeChoiceListener listener) {
	}

	public final void run() {
	}

}
