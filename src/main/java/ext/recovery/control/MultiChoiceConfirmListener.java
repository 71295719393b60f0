package ext.recovery.control;

import android.content.DialogInterface;

final class MultiChoiceConfirmListener implements DialogInterface.OnClickListener {
	private final CharSequence[] mListItems;
	private final boolean[] checked;
	Recovery recovery = null;
	
	MultiChoiceConfirmListener(Recovery rc, CharSequence[] items, boolean[] checked) {
		this.recovery = rc;
		mListItems = items;
		this.checked = checked;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog,
			final int whichButton) {
		new ConfirmRunnable2(this, mListItems, checked).run();
		return;
	}
}
