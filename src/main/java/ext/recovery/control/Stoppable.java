package ext.recovery.control;

/**
 * Implemented by controls that can be stopped.
 */
interface Stoppable {
    /**
     * Called by PrefsConfirmListener after acceptance, only for controls implementing this.
     */
    void stop();
}
