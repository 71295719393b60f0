/*
 * Themer.selectedItem, a string resource id, decides which Panel colour the picked colour
 * replaces.
 */
package ext.recovery.control;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Puts the picked colour on the preview part chosen in the menu and stores the colours.
 */
final class ColorPickerCallback implements AmbilWarnaDialog.OnAmbilWarnaListener {

	private Themer themer;

	ColorPickerCallback(Themer themer) {
		this.themer = themer;
	}

	@Override
	public final void onOk(AmbilWarnaDialog dialog, int color) {
		// For example, header_color with 0xFF00FF00 sets a green header; any other id sets
		// nothing, but the theme is still saved.
		switch (Themer.selectedItem) {
		case R.string.header_color:
			Panel.setHeaderColor(color);
			break;
		case R.string.menutext_color:
			Panel.setSecondaryColor(color);
			break;
		case R.string.txt_color:
			Panel.setPrimaryColor(color);
			break;
		case R.string.txt_select_color:
			Panel.setHighlightColor(color);
			break;
		}
		Themer.resetSelectedItem();
		Themer.saveTheme();
	}

	@Override
	public final void onCancel(AmbilWarnaDialog dialog) {
		// Cancel clears the selection and saves nothing, so the stored colours stay as they were.
		Themer.resetSelectedItem();
	}
}
