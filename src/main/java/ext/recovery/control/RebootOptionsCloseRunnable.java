/*
 * Calls execute on the activity held statically by RebootOptionsDialog; the listener argument is
 * ignored.
 */
package ext.recovery.control;

final class RebootOptionsCloseRunnable implements Runnable {
	RebootOptionsCloseRunnable(final DismissRunnableClickListener listener) {
	}

	@Override
	public final void run() {
		RebootOptionsDialog.activity.execute();
	}
}
