package ext.recovery.control;

/**
 * OK on the "theme installed" message of older recoveries: the same as NeutralListenerClassic.
 */
final class NeutralListenerNg extends NeutralListenerClassic {

	/**
	 * Everything comes from NeutralListenerClassic; this class adds no behaviour of its own.
	 */
	NeutralListenerNg(Themer themer) {
		super(themer);
	}
}
