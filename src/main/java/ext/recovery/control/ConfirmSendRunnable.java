/*
 * Checks the contact field before sending: input under two characters, for example "a", only shows
 * the missing-contact message. Otherwise a confirm dialog shows the contact text above the confirm
 * question, with SendSuccessRunnable and SendCancelRunnable as its two actions.
 */
package ext.recovery.control;

final class ConfirmSendRunnable
  implements Runnable
{
  final BugReport report;

  ConfirmSendRunnable(BugReport report)
  {
    this.report = report;
  }

  @Override
  public final void run()
  {
    if (this.report.emailInput.getText().toString().length() < 2)
    {
      BugReport.alertDialog = ControlHelper.showMessageDialog(this.report, this.report.getString(R.string.report_contact_missing));
      BugReport.alertDialog.show();
      return;
    }
    SendSuccessRunnable sendAction = new SendSuccessRunnable(this);
    SendCancelRunnable cancelAction = new SendCancelRunnable(this);
    BugReport.alertDialog = ControlHelper.createConfirmDialog(this.report, this.report.emailInput.getText().toString() + "\n\n" + this.report.getString(R.string.report_confirm_send), sendAction, cancelAction);
    BugReport.alertDialog.show();
  }
}
