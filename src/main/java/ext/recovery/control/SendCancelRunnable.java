package ext.recovery.control;

final class SendCancelRunnable
  implements Runnable
{
  private ConfirmSendRunnable parent;

  SendCancelRunnable(ConfirmSendRunnable paramConfirmSendRunnable)
  {
    this.parent = paramConfirmSendRunnable;
  }

  @Override
  public final void run()
  {
    // Cancelling only closes the dialog; the report text is kept.
    this.parent.report.dismissAlert();
  }
}
