package ext.recovery.control;

import android.view.View;

final class SendReportClickListener
  implements View.OnClickListener
{
  private BugReport report;

  SendReportClickListener(BugReport report)
  {
    this.report = report;
  }

  @Override
  public final void onClick(View view)
  {
    // BugReport decides what comes next: the contact check and the send confirmation.
    BugReport.runReport(this.report);
  }
}
