/*
 * Serves as the checked-change listener of the Themer's part buttons: it reads the alpha of the
 * matching colour from Panel and writes it to Themer's shared static seek bar.
 */
package ext.recovery.control;

import android.graphics.Color;
import android.widget.CompoundButton;

/**
 * When a colour part is checked, the transparency seek bar moves to that part's current alpha.
 */
final class CheckListener implements CompoundButton.OnCheckedChangeListener {

	private Themer themer;

	CheckListener(Themer themer) {
		this.themer = themer;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Uncheck events are ignored, so when a newly checked button in a group unchecks another,
		// only the newly checked one moves the bar.
		if (!isChecked) {
			return;
		}
		// An id not listed here leaves the bar where it is.
		switch (button.getId()) {
		case R.id.menu:
			Themer.seekBar.setProgress(Color.alpha(Panel.getSecondaryColor()));
			break;
		case R.id.header:
			Themer.seekBar.setProgress(Color.alpha(Panel.getHeaderColor()));
			break;
		case R.id.text:
			Themer.seekBar.setProgress(Color.alpha(Panel.getPrimaryColor()));
			break;
		case R.id.selector:
			Themer.seekBar.setProgress(Color.alpha(Panel.getHighlightColor()));
			break;
		}
	}
}
