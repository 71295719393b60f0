package ext.recovery.control;

import android.view.View;

/**
 * A tap on the preview opens the same menu as a long press.
 */
final class PanelClickListener implements View.OnClickListener {

	private Themer themer;

	PanelClickListener(Themer themer) {
		this.themer = themer;
	}

	@Override
	public final void onClick(View view) {
		// The tapped view is passed on, so the menu is built for the preview itself.
		this.themer.openContextMenu(view);
	}
}
