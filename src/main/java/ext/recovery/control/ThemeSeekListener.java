package ext.recovery.control;

import android.widget.SeekBar;

/**
 * Saves the theme only when the user lets go of the seek bar, not on every move.
 */
final class ThemeSeekListener implements SeekBar.OnSeekBarChangeListener {

	private Themer themer;

	ThemeSeekListener(Themer themer) {
		this.themer = themer;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
		this.themer.save();
	}
}
