/*
 * Renders UpdateInfo rows for ItemListController. Priority 0 rows use the regular item layout and
 * reuse the recycled view unless it carries the header id. Every other priority inflates a fresh
 * header layout, whose build text view marks the row as a test build. Each row gets an icon and
 * tag from its enabled state, priority and version id, a background color from priority and index,
 * and its texts. Clicking an icon tagged test, rc, beta or ref passes the tag to the context when
 * it implements TagSelectionListener.
 */
package ext.recovery.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

final class RecoveryItemAdapter extends ArrayAdapter implements View.OnClickListener {
	/**
	 * Starts at 0 and holds the root id of the last header inflated; a recycled row with that id
	 * is not reused as a regular row.
	 */
	private int headerRowId = 0;
	private ItemListController owner = null;
	private ArrayList items = null;
	private Context context = null;
	
	public RecoveryItemAdapter(final ItemListController owner,
			final Context context, final int layoutId, final ArrayList objects) {
		super(context, layoutId, objects);
		this.owner = owner;
		items = objects;
		this.context = context;
	}
	
	@Override
	public final View getView(int position, View row, ViewGroup parent) {
		final View view;
		TextView testBuild = null;
		
		UpdateInfo updateInfo = (UpdateInfo) items.get(position);
		if (updateInfo != null) {
			if (updateInfo.getPriority() == 0) {
				// Because && binds tighter than ||, this reads: no recycled row, or a recycled row
				// whose id equals the header id.
				if (row != null && row.getId() == headerRowId || row == null) {
					LayoutInflater inflater = (LayoutInflater) owner.activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.list_item, null);
				} else {
					view = row;
				}
			} else {
				LayoutInflater inflater = (LayoutInflater) owner.activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater
						.inflate(R.layout.list_item_header, null);
				testBuild = (TextView) view
						.findViewById(R.id.build_row_item);
				headerRowId = view.getId();
			}
		} else {
			// A null item still gets a regular row but is returned unfilled, since all binding
			// below needs the item.
			if (row == null || row != null && row.getId() == headerRowId) {
				LayoutInflater inflater = (LayoutInflater) owner.activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item, null);
			} else {
				view = row;
			}
		}
		if (updateInfo != null) {
			((ImageView) view.findViewById(R.id.row_item_logo))
					.setClickable(true);
			((ImageView) view.findViewById(R.id.row_item_logo))
					.setOnClickListener(this);
			// A disabled item takes the ref icon whatever its priority.
			if (!updateInfo.isEnabled()) {
				((ImageView) view.findViewById(R.id.row_item_logo))
						.setImageResource(R.drawable.ref_icon);
				((ImageView) view.findViewById(R.id.row_item_logo))
						.setTag("ref");
			} else {
				if (updateInfo.getPriority() == 0) {
					// Only priority 0 ids are classed by pattern: "2.1.0" and "2.10.0" get rc,
					// "2.0.3" gets beta and "2.0.0" gets final, while "2.1.3" matches none, so no
					// icon or tag is set here.
					if (updateInfo.getVersionId().matches("[0-9]+\\.[1-9]+\\.0.*")) {
						((ImageView) view.findViewById(R.id.row_item_logo))
								.setImageResource(R.drawable.rc_icon);
						((ImageView) view.findViewById(R.id.row_item_logo))
								.setTag("rc");
					} else if (updateInfo.getVersionId().matches(
							"[0-9]+\\.0\\.[1-9]+.*")) {
						((ImageView) view.findViewById(R.id.row_item_logo))
								.setImageResource(R.drawable.beta_icon);
						((ImageView) view.findViewById(R.id.row_item_logo))
								.setTag("beta");
					} else if (updateInfo.getVersionId().matches(
							"[0-9]+\\.0\\.0.*")) {
						((ImageView) view.findViewById(R.id.row_item_logo))
								.setTag("final");
						((ImageView) view.findViewById(R.id.row_item_logo))
								.setImageResource(R.drawable.ok_icon);
					}
				} else {
					((ImageView) view.findViewById(R.id.row_item_logo))
							.setImageResource(R.drawable.test_icon);
					((ImageView) view.findViewById(R.id.row_item_logo))
							.setTag("test");
				}
			}
			((ImageView) view.findViewById(R.id.row_item_logo))
					.setAdjustViewBounds(true);
			((ImageView) view.findViewById(R.id.row_item_logo))
					.setMaxHeight(90);
			((ImageView) view.findViewById(R.id.row_item_logo)).setMaxWidth(90);
			((ImageView) view.findViewById(R.id.row_item_logo))
					.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			((ImageView) view.findViewById(R.id.row_item_logo))
					.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			final TextView name = (TextView) view
					.findViewById(R.id.row_item_name);
			final TextView version = (TextView) view
					.findViewById(R.id.row_item_version);
			final TextView description = (TextView) view
					.findViewById(R.id.row_item_description);
			
			// For example, a priority 0 row with index -1 gets row_good_2, and every nonzero
			// priority gets row_attention whatever its index.
			if (updateInfo.getPriority() == 0) {
				if (updateInfo.getIndex() == 0) {
					view.setBackgroundResource(R.color.row_good_1);
				} else if (updateInfo.getIndex() < 0) {
					view.setBackgroundResource(R.color.row_good_2);
				} else if (updateInfo.getIndex() > 0) {
					view.setBackgroundResource(R.color.row_bad_1);
				}
			} else {
				view.setBackgroundResource(R.color.row_attention);
			}
			
			// testBuild is set only when this call inflated a header that has a build text view,
			// so this branch handles nonzero priority rows.
			if(testBuild != null) {
				if (name != null) {
					name.setText(updateInfo.getName());
					name.setTextColor(Color.LTGRAY);
					
				}
				if (version != null) {
					version.setText(updateInfo.getVersion());
					version.setTextColor(Color.LTGRAY);
				}
				if (description != null) {
					description.setText(updateInfo.getFilename());
					description.setTextColor(Color.LTGRAY);
				}
				
				updateInfo.getIndex();
				// An index of 0 hands the color choice to the size, using the same zero, negative,
				// positive scheme, so index 0 with size 5 gives row_bad_1; a nonzero index decides
				// by itself.
				if (updateInfo.getIndex() == 0) {
					if (updateInfo.getSize() == 0) {
						testBuild.setTextColor(context.getResources().getColor(
								R.color.row_good_1));
					} else if (updateInfo.getSize() < 0) {
						testBuild.setTextColor(context.getResources().getColor(
								R.color.row_good_2));
					} else {
						testBuild.setTextColor(context.getResources().getColor(
								R.color.row_bad_1));
					}
				} else {
					if (updateInfo.getIndex() < 0) {
						testBuild.setTextColor(context.getResources().getColor(
								R.color.row_good_2));
					} else {
						testBuild.setTextColor(context.getResources().getColor(
								R.color.row_bad_1));
					}
				}
				// Priority text "42", for example, shows "Testing, build: 42".
				testBuild.setText("Testing, build: "
						+ updateInfo.getPriorityText());
				
			} else {
				if (name != null) {
					name.setText(updateInfo.getName());
					name.setTextColor(context.getResources().getColor(R.color.row_regular));
				}
				if (version != null) {
					version.setText(updateInfo.getVersion());
					version.setTextColor(context.getResources().getColor(R.color.row_regular));
				}
				
				if (description != null) {
					description.setText(updateInfo.getFilename());
					description.setTextColor(context.getResources().getColor(R.color.row_regular));
				}
			}
		}
		
		return view;
	}
	
	@Override
	public final void onClick(View view) {
		// Only these four tags are passed on, so final icons and untagged views do nothing on
		// click.
		if (view.getTag() != null && (view.getTag().equals("test")
				|| view.getTag().equals("rc")
				|| view.getTag().equals("beta") || view.getTag().equals("ref"))) {
			// The context is the activity that ItemListController passed in, so that activity
			// receives the tag when it implements the interface.
			if (context instanceof TagSelectionListener) {
				((TagSelectionListener) context)
						.onTagSelected(view.getTag().toString());
			}
		}
		
	}
}
