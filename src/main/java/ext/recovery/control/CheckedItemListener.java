package ext.recovery.control;

import android.content.DialogInterface;

final class CheckedItemListener implements DialogInterface.OnMultiChoiceClickListener {
    private final boolean[] checked;
    
    CheckedItemListener(Recovery paramRecovery, boolean[] paramArrayOfBoolean) {
        this.checked = paramArrayOfBoolean;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which,
            boolean isChecked) {
        this.checked[which] = isChecked;
    }
}
