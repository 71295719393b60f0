/*
 * Dialog button listener that, on any button, hands itself with the item labels and checked array
 * it was built with to a FormatPartitionsRunnable and runs it at once.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class MultiChoiceConfirmListener implements DialogInterface.OnClickListener {
	private final CharSequence[] items;
	private final boolean[] checked;
	Recovery recovery = null;
	
	MultiChoiceConfirmListener(Recovery recovery, CharSequence[] items, boolean[] checked) {
		this.recovery = recovery;
		this.items = items;
		this.checked = checked;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int whichButton) {
		new FormatPartitionsRunnable(this, items, checked).run();
		return;
	}
}
