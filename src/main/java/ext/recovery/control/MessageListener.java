/*
 * Callback through which helpers such as startReboot show a text message to the user.
 */
package ext.recovery.control;

interface MessageListener {
  public abstract void showMessage(String message);
}
