/*
 * Closes the bug report screen: it dismisses the alert and sets result bugreport_sent_result only
 * when the starting intent has last_time_crash set to true, then finishes.
 */
package ext.recovery.control;

import android.content.Intent;

final class ExitRunnable
  implements Runnable
{
  private BugReport report;

  ExitRunnable(BugReport report)
  {
    this.report = report;
  }

  @Override
  public final void run()
  {
    this.report.dismissAlert();
    Intent intent = this.report.getIntent();
    if ((intent != null) && (intent.getBooleanExtra("last_time_crash", false)))
      this.report.setResult(R.string.bugreport_sent_result, intent);
    this.report.finish();
  }
}
