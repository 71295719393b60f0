/*
 * Dialog click listener that runs its stored Runnable on every click, ignoring which dialog or
 * button triggered it.
 */
package ext.recovery.control;

import android.content.DialogInterface;

// Runs the specified Runnable on dialog click
final class RunnableClickListener implements DialogInterface.OnClickListener {
    private final Runnable action;

    RunnableClickListener(final Runnable action) {
        this.action = action;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.action.run();
    }
}
