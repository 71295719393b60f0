/*
 * Empty action for the simple backup dialog's external sdcard button; both members do nothing.
 */
package ext.recovery.control;

final class ExtSdNoOpRunnable implements Runnable {
	ExtSdNoOpRunnable(final Recovery recovery) {
	}

	@Override
	public final void run() {
	}
}
