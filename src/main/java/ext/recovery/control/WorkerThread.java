/*
 * Base thread that reports to a Handler and an Activity and can be moved to a new pair through
 * attach. It keeps a copy of its finish message so that attach can send the message again to the
 * new handler. The volatile cancelled flag is set by cancel and read on the worker side; while it
 * is set, waitIfCancelled blocks and the send methods do nothing.
 */
package ext.recovery.control;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class WorkerThread extends Thread {

    protected Handler handler;
    protected Activity activity;
    protected Message pendingMessage;
    protected Message savedMessage;
    protected volatile boolean cancelled = false;

    public final void cancel() {
        cancelled = true;
    }

    protected final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Checks every 500 ms until cancelled is cleared, for example by attach; an interrupt is
     * printed and the wait goes on.
     */
    protected final void waitIfCancelled() {
        if (cancelled) {
            while (cancelled) {
                try {
                    sleep(500);
                } catch (InterruptedException exc) {
                	exc.printStackTrace();
                }
            }
        }
    }

    protected final void sendAtFront() {
        pendingMessage = Message.obtain(handler, R.string.msg_finish);
        // The copy is made before the guard, so savedMessage exists for attach even when the send
        // is skipped.
        savedMessage = Message.obtain(pendingMessage);

        if (cancelled || handler == null || pendingMessage == null) {
            return;
        } else {
            handler.sendMessageAtFrontOfQueue(pendingMessage);
        }
    }
    
    public WorkerThread(Handler handler, Activity activity) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * When a saved message exists, a copy is retargeted to the new handler, sent normally rather
     * than at the front, and cancellation is cleared; otherwise cancelled stays as it was.
     */
    protected void attach(Handler handler, Activity activity) {
        this.activity = activity;
        this.handler = handler;
        if (savedMessage != null) {
            pendingMessage = Message.obtain(savedMessage);
            pendingMessage.setTarget(this.handler);
            if (this.handler != null && pendingMessage != null) {
                this.handler.sendMessage(pendingMessage);
            }
            cancelled = false;
        }
    }
    
    protected void sendPending() {
        if (cancelled || handler == null || pendingMessage == null) {
            return;
        } else {
            handler.sendMessage(pendingMessage);
        }
    }
    
    protected void sendDelayed(int delay) {
        if (cancelled || handler == null || pendingMessage == null) {
            return;
        } else {
            handler.sendMessageDelayed(pendingMessage, 45000);
        }
    }
    
    protected void setDownload(String url, String filename, String destDir,
            String md5Url, boolean downloadOnly) {
    }

}
