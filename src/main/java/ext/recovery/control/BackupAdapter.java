package ext.recovery.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the backup list. A header row (empty name) shows the location its group comes from; a
 * backup row shows its name, its date, and its partitions with the type line. Empty texts are
 * hidden, so the "no backups" row shows its name only.
 */
final class BackupAdapter extends ArrayAdapter {
	private final int rowLayout;
	private final int oddRowColor;
	private final int evenRowColor;

	BackupAdapter(BackupChooser chooser, int layout, List entries) {
		super(chooser, layout, entries);
		rowLayout = layout;
		// the row colours chosen in the settings, as in the other lists
		oddRowColor = BackupChooser.prefs.getInt("color_row1", chooser.getResources().getColor(R.color.row1));
		evenRowColor = BackupChooser.prefs.getInt("color_row2", chooser.getResources().getColor(R.color.row2));
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(rowLayout, null);
		// The colour is set on every bind, since a recycled row keeps the colour of its earlier
		// position.
		view.setBackgroundColor(position % 2 == 0 ? evenRowColor : oddRowColor);

		UpdateEntry entry = (UpdateEntry) getItem(position);
		// The type line goes under the partitions only when there is one.
		String parts = entry.getControlUrl();
		if (entry.getFsTypes() != null)
			parts = parts + "\n" + entry.getFsTypes();

		// An empty name marks a header; getName must never return null here.
		boolean header = entry.getName().length() == 0;
		setText(view, R.id.file_name, header ? entry.getSourceId() : entry.getName());
		setText(view, R.id.file_details, header ? "" : entry.getDate());
		setText(view, R.id.backup_parts, header ? "" : parts);
		return view;
	}

	private static void setText(View row, int id, String text) {
		TextView view = (TextView) row.findViewById(id);
		view.setText(text);
		// GONE rather than INVISIBLE, so hidden lines take no space; a null text is hidden too.
		view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
