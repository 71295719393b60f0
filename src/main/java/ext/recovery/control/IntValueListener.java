/*
 * Callback interface that receives a single int whenever a value changes.
 */
package ext.recovery.control;

interface IntValueListener {
	void onValueChanged(int value);
}
