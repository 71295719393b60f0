package ext.recovery.control;

final class SendSuccessRunnable
  implements Runnable
{
  private ConfirmSendRunnable parent;

  SendSuccessRunnable(ConfirmSendRunnable confirm)
  {
    this.parent = confirm;
  }

  @Override
  public final void run()
  {
    // The confirm dialog is closed before the send starts.
    this.parent.report.dismissAlert();
    BugReport.sendReport(this.parent.report);
  }
}
