/*
 * Stops a handler after certain outcomes: a connect-error, none or warning message pushes a finish
 * message to the front of the queue, and once that finish message is handled every later message
 * is answered true.
 */
package ext.recovery.control;

import android.os.Handler;
import android.os.Message;

/**
 * A Handler implementation with the ability of being cancelled/finished before it has completely processed all pending messages.
 */
public class CancelableHandler extends Handler {

    private boolean finished = false;
    
    /**
     * Error, none and warning messages return false themselves and only queue the finish message,
     * so messages already queued behind them are answered true.
     */
    protected final boolean processMessage(Message msg) {
		 
	    if (finished) {
	        return (true);
	    } else {
	        switch (msg.what) {
	        case R.string.connect_error:
	        	sendFinishMessage();
		    	return (false);
	        case R.string.ng_none:
	            sendFinishMessage();
	            return (false);
	        case R.string.warning:
	            sendFinishMessage();
	            return (false);
	        case R.string.msg_finish:
	            finished = true;
	            return (true);
	        default:
	            return (false);
	        }
	    }
    }
    
    protected final void sendFinishMessage() {
        sendMessageAtFrontOfQueue(Message.obtain(this, R.string.msg_finish));
    }
}
