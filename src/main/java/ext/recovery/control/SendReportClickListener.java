package ext.recovery.control;

import android.view.View;

final class SendReportClickListener
  implements View.OnClickListener
{
  private BugReport report;

  SendReportClickListener(BugReport paramBugReport)
  {
    this.report = paramBugReport;
  }

  @Override
  public final void onClick(View paramView)
  {
    // BugReport decides what comes next: the contact check and the send confirmation.
    BugReport.runReport(this.report);
  }
}
