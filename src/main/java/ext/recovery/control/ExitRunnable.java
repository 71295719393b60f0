package ext.recovery.control;

import android.content.Intent;

final class ExitRunnable
  implements Runnable
{
  private BugReport report;

  ExitRunnable(BugReport paramBugReport)
  {
    this.report = paramBugReport;
  }

  @Override
  public final void run()
  {
    this.report.dismissAlert();
    Intent localIntent = this.report.getIntent();
    // The result code marks the return only when the report was opened after a crash.
    if ((localIntent != null) && (localIntent.getBooleanExtra("last_time_crash", false)))
      this.report.setResult(R.string.bugreport_sent_result, localIntent);
    this.report.finish();
  }
}
