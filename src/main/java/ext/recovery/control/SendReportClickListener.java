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
    // The report text is first reset to empty, then rebuilt from both input fields.
    BugReport.access$300(this.report, new String());
    BugReport.access$300(this.report, "Action was: \n\n" + this.report.actionField.getText().toString() + "\n\n\n\nProblem:\n" + this.report.problemField.getText().toString());
    // BugReport decides what comes next after the text is set.
    BugReport.access$800(this.report);
  }
}
