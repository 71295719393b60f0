/*
 * Forwards a click on the attached view to the About instance given at construction, calling
 * showDetails with false.
 */
package ext.recovery.control;

import android.view.View;

final class AboutClickListener implements View.OnClickListener {
  private About about;
  
  AboutClickListener(About aboutInstance) {
    this.about = aboutInstance;
  }
  
  @Override
  public final void onClick(View v) {
    about.showDetails(false);
  }
}
