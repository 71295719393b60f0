/*
 * Shows an info dialog when the view is clicked. It inflates info_dialog, fills the title and body
 * from two raw text resources, and shows a cancelable AlertDialog with a single close button.
 */
package ext.recovery.control;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Standard OnClickListener
 */
final class ShowInfoDialogListener implements View.OnClickListener
{
   
   private ScheduleSettings settings;
   
   
   ShowInfoDialogListener(ScheduleSettings settings)
   {
      this.settings = settings;
   }
   
   
   @Override
   public final void onClick(View v)
   {
      final LayoutInflater inflater = settings.getLayoutInflater();
      
      final View layout = inflater.inflate(R.layout.info_dialog,
            null);
      
      final TextView infoTitle = (TextView)layout
            .findViewById(R.id.info_title);
      final TextView info = (TextView)layout
            .findViewById(R.id.info_text);
      
      // Both texts are read from raw resources on every click, and each click builds and shows a
      // new dialog.
      infoTitle.setText(AppHelper.readRawResource(settings, R.raw.recoveryauto_info));
      info.setText(AppHelper.readRawResource(settings, R.raw.recoveryauto));
      
      final AlertDialog.Builder infoDialog = new AlertDialog.Builder(
            settings);
      infoDialog.setView(layout).setCancelable(true);
      
      // The close button's listener does nothing, so the button only dismisses the dialog; the
      // back key also closes it because the dialog is cancelable.
      infoDialog.setNeutralButton(settings.getString(R.string.app_close),
            new EmptyClickListener(this));
      
      // The dialog is kept only in this local, so nothing outside this method can close it.
      final AlertDialog dialog = infoDialog.create();
      dialog.show();
   }
   
}
