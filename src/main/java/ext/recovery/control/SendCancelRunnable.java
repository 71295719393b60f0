/*
 * Cancel action of the send confirmation: it only dismisses the alert, so nothing is sent.
 */
package ext.recovery.control;

final class SendCancelRunnable
  implements Runnable
{
  private ConfirmSendRunnable parent;

  SendCancelRunnable(ConfirmSendRunnable parent)
  {
    this.parent = parent;
  }

  @Override
  public final void run()
  {
    this.parent.report.dismissAlert();
  }
}
