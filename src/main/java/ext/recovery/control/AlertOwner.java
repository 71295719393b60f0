package ext.recovery.control;

/**
 * A screen that keeps one alert dialog open and can close it for its dialog listeners.
 */
interface AlertOwner {
	/**
	 * Closes the open alert; dialog listeners call this, so they need no dialog reference.
	 */
	void dismissAlert();
}
