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
  public final Object getItem(int paramInt)
  {
    return getEntry(paramInt);
  }

  /**
   * The layout argument is ignored; both the superclass and rowLayout always get the same fixed
   * row layout.
   */
  public ColoredListAdapter(Context paramContext, int paramInt, List paramList)
  {
    super(paramContext, R.layout.fileitem, paramList);
    this.oddRowColor = 0;
    this.evenRowColor = 0;
    this.context = paramContext;
    this.rowLayout = R.layout.fileitem;
    this.items = paramList;
    // Assumes the application object is a DataPool; any other Application class throws
    // ClassCastException here.
    SharedPreferences localSharedPreferences = ((DataPool)this.context.getApplicationContext()).getPreferences();
    // Row colours are read once, so a preference change only shows after a new adapter is built.
    this.oddRowColor = localSharedPreferences.getInt("color_row1", this.context.getResources().getColor(R.color.filechooser_row_1));
    this.evenRowColor = localSharedPreferences.getInt("color_row2", this.context.getResources().getColor(R.color.filechooser_row_2));
  }

  public final FileItem getEntry(int paramInt)
  {
    return (FileItem)this.items.get(paramInt);
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // A recycled row is reused as is, so every field it shows must be reset below.
    if (paramView == null)
      paramView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(this.rowLayout, null);
    LinearLayout localLinearLayout = (LinearLayout)paramView.findViewById(R.id.file_row);
    // Even positions take color_row2 and odd ones color_row1, so row 0 uses the second colour.
    if (paramInt % 2 == 0)
      localLinearLayout.setBackgroundColor(this.evenRowColor);
    else
      localLinearLayout.setBackgroundColor(this.oddRowColor);
    FileItem localFileItem = (FileItem)this.items.get(paramInt);
    // A null entry keeps the recycled view's old texts but still gets the new background.
    if (localFileItem != null)
    {
      TextView localTextView1 = (TextView)paramView.findViewById(R.id.file_name);
      TextView localTextView2 = (TextView)paramView.findViewById(R.id.file_details);
      if ((localTextView1 != null) && (localTextView2 != null))
      {
        localTextView1.setText(localFileItem.getName());
        localTextView2.setText(localFileItem.getDetails());
      }
    }
    return paramView;
  }
}
