/*
 * Keeps the list of UpdateInfo rows behind a ListActivity, with one RecoveryItemAdapter built over
 * that same list and attached in the constructor. addItem appends straight to the list without
 * notifying the adapter, so refresh must be called afterwards for new rows to appear. clear
 * empties both the list and the adapter and redraws.
 */
package ext.recovery.control;

import android.app.ListActivity;

import java.util.ArrayList;

public final class ItemListController {
	private ArrayList items = null;
	
	/**
	 * Package visible so the adapter can reach the activity to get a layout inflater.
	 */
	ListActivity activity = null;
	
	private int layoutId = 0;
	
	private RecoveryItemAdapter adapter;
	
	public ItemListController(final ListActivity listActivity, final int viewId) {
		// the requested view id is ignored, rows always use the list item layout
		layoutId = R.layout.list_item;
		activity = listActivity;
		items = new ArrayList();
		
		adapter = new RecoveryItemAdapter(this, activity, layoutId, items);
		activity.setListAdapter(adapter);
	}
	
	public final void addItem(final String name, final String filename,
			final String version, final String priority, final boolean enabled,
			final int index, final int size, final String versionId) {
		final UpdateInfo item = new UpdateInfo();
		item.setName(name);
		item.setVersion(version);
		item.setFilename(filename);
		item.setPriorityText(priority);
		item.setEnabled(enabled);
		item.setVersionId(versionId);
		item.setIndex(index);
		item.setSize(size);
		items.add(item);
	}
	
	public final void refresh() {
		adapter.notifyDataSetChanged();
	}
	
	public final void clear() {
		items.clear();
		adapter.clear();
		adapter.notifyDataSetChanged();
	}
}
