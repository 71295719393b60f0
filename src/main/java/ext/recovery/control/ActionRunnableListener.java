/*
 * Adapts a Runnable to a dialog button listener, so a click runs that action whatever dialog or
 * button index is passed.
 */
package ext.recovery.control;

import android.content.DialogInterface;

// Call run() on the specified Runnable
final class ActionRunnableListener implements DialogInterface.OnClickListener {
    private final Runnable action;

    ActionRunnableListener(final Runnable action) {
        this.action = action;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.action.run();
    }
}
