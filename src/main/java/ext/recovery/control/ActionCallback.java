package ext.recovery.control;

/**
 * Callback that performs a single action.
 */
interface ActionCallback {
	/**
	 * Runs the action once per call; takes nothing and returns nothing.
	 */
	void execute();
}
