/*
 * Copies each multi-choice toggle into the boolean array passed in, indexed by list position, so
 * whoever holds that array sees the current ticks.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class CheckedItemListener implements DialogInterface.OnMultiChoiceClickListener {
    private final boolean[] checked;
    
    CheckedItemListener(Recovery recovery, boolean[] checked) {
        this.checked = checked;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which,
            boolean isChecked) {
        this.checked[which] = isChecked;
    }
}
