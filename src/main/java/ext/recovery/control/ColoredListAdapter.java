/*
 * Fills each fileitem row with a FileItem's name and details for the file chooser and stripes the
 * rows in two colours. Both colours are read once, in the constructor, from the DataPool
 * preferences color_row1 and color_row2, with colour resources as defaults, so a later preference
 * change needs a new adapter. getItem, getEntry and getView all cast list entries to FileItem, so
 * the list must hold only FileItem objects or nulls.
 */
package ext.recovery.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class ColoredListAdapter extends ArrayAdapter
{
  private Context context;
  private List items;
  private int rowLayout;
  private int oddRowColor;
  private int evenRowColor;

  @Override
  public final Object getItem(int position)
  {
    return getEntry(position);
  }

  public ColoredListAdapter(Context context, int layout, List items)
  {
    super(context, R.layout.fileitem, items);
    this.oddRowColor = 0;
    this.evenRowColor = 0;
    this.context = context;
    this.rowLayout = R.layout.fileitem;
    this.items = items;
    // The application object must be a DataPool, or this cast throws.
    SharedPreferences preferences = ((DataPool)this.context.getApplicationContext()).getPreferences();
    this.oddRowColor = preferences.getInt("color_row1", this.context.getResources().getColor(R.color.filechooser_row_1));
    this.evenRowColor = preferences.getInt("color_row2", this.context.getResources().getColor(R.color.filechooser_row_2));
  }

  public final FileItem getEntry(int position)
  {
    return (FileItem)this.items.get(position);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
      convertView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(this.rowLayout, null);
    LinearLayout row = (LinearLayout)convertView.findViewById(R.id.file_row);
    // The background is set on every call because a recycled convertView still has the colour of
    // the row it last showed. Positions 0, 2 and 4 take color_row2, and positions 1 and 3 take
    // color_row1.
    if (position % 2 == 0)
      row.setBackgroundColor(this.evenRowColor);
    else
      row.setBackgroundColor(this.oddRowColor);
    FileItem item = (FileItem)this.items.get(position);
    if (item != null)
    {
      TextView nameView = (TextView)convertView.findViewById(R.id.file_name);
      TextView detailsView = (TextView)convertView.findViewById(R.id.file_details);
      // A null item, or a layout without both text views, leaves the row striped but its text
      // unchanged.
      if ((nameView != null) && (detailsView != null))
      {
        nameView.setText(item.getName());
        detailsView.setText(item.getDetails());
      }
    }
    return convertView;
  }
}
