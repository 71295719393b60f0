package ext.recovery.control;

import android.content.DialogInterface;

// Invoke the specified Runnable when the dialog is clicked
final class DismissRunnableListener implements DialogInterface.OnClickListener {
    private final Runnable action;

    DismissRunnableListener(final Runnable action) {
        this.action = action;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The dialog and button index are ignored; each click simply runs the stored action.
        this.action.run();
    }
}
