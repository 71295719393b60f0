/*
 * Callback that receives a color as an int; ColorPickerDialog both listens through it and reports
 * its choice through it.
 */
package ext.recovery.control;

public interface ColorListener {
	public void onColorChanged(int color);
}
