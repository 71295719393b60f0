/*
 * Confirm action of the send dialog: it closes the alert first, then starts sending through
 * BugReport.sendReport.
 */
package ext.recovery.control;

final class SendSuccessRunnable
  implements Runnable
{
  private ConfirmSendRunnable parent;

  SendSuccessRunnable(ConfirmSendRunnable parent)
  {
    this.parent = parent;
  }

  @Override
  public final void run()
  {
    this.parent.report.dismissAlert();
    BugReport.sendReport(this.parent.report);
  }
}
