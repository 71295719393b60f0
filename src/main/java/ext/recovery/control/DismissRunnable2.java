package ext.recovery.control;

/**
 * Only runs the shared activity callback; no reboot is started.
 */
final class DismissRunnable2 implements Runnable {
	DismissRunnable2(final DismissRunnableClickListener listener) {
	}

	@Override
	public final void run() {
		RebootOptionsDialog.activity.execute();
	}
}
