package ext.recovery.control;

/**
 * Its run() does nothing. The constructor argument is not kept.
 */
final class NoOpRunnable2 implements Runnable {
	NoOpRunnable2(final Recovery recovery) {
	}

	@Override
	public final void run() {
	}
}
