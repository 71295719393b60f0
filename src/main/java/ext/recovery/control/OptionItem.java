/*
 * Mutable label and checked state of one recovery option, held in the ordered map of
 * RecoveryOptions.
 */
package ext.recovery.control;

public final class OptionItem {

  public CharSequence label;
  public Boolean value;
  
  public OptionItem(String label, boolean value) {
    this.label = label;
    this.value = value;
  }

  public final void setValue(boolean value) {
    this.value = value;
  }

}
