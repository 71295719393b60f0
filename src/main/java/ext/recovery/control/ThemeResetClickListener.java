package ext.recovery.control;

import android.graphics.Color;
import android.view.View;

/**
 * Themer's reset button: every part of the preview goes back to the default colour the editor
 * uses when no colours are stored, and the colours are stored.
 */
final class ThemeResetClickListener implements View.OnClickListener {

	private Themer themer;

	ThemeResetClickListener(Themer themer) {
		this.themer = themer;
	}

	@Override
	public final void onClick(View view) {
		// One colour for all four parts; alpha 255 makes it fully opaque.
		final int color = Color.argb(255, 1, 254, 254);
		Panel.setHeaderColor(color);
		Panel.setSecondaryColor(color);
		Panel.setPrimaryColor(color);
		Panel.setHighlightColor(color);
		Themer.seekBar.setProgress(255);
		// Runs last, after every colour and the bar are reset, so it stores the reset state.
		Themer.saveTheme();
	}
}
