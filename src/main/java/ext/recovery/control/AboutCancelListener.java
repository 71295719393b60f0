/*
 * Cancelling the dialog calls cleanUp on the held About first, then finishes it.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class AboutCancelListener implements DialogInterface.OnCancelListener {
  
  private About about;
  
  AboutCancelListener(About about) {
    this.about = about;
  }
  
  public final void onCancel(DialogInterface dialog) {
    this.about.cleanUp();
    this.about.finish();
  }
}
