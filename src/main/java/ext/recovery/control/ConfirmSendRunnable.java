package ext.recovery.control;

final class ConfirmSendRunnable
  implements Runnable
{
  final BugReport report;

  ConfirmSendRunnable(BugReport paramBugReport)
  {
    this.report = paramBugReport;
  }

  @Override
  public final void run()
  {
    // A contact of fewer than two characters is refused before the send is confirmed.
    if (this.report.contactField.getText().toString().length() < 2)
    {
      BugReport.messageDialog = ControlHelper.showMessageDialog(this.report, this.report.getString(2131231097));
      BugReport.messageDialog.show();
      return;
    }
    SendSuccessRunnable localSendSuccessRunnable = new SendSuccessRunnable(this);
    SendCancelRunnable localSendCancelRunnable = new SendCancelRunnable(this);
    // The confirm text repeats the contact so the user can check it before sending.
    BugReport.messageDialog = ControlHelper.createConfirmDialog(this.report, new StringBuilder(String.valueOf(this.report.contactField.getText().toString())).append("\n\n").append(this.report.getString(2131231141)).toString(), localSendSuccessRunnable, localSendCancelRunnable);
    BugReport.messageDialog.show();
  }
}
