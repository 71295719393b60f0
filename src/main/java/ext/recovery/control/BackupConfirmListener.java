/*
 * On a dialog button click, runs a ReloadTask with the stored command, passing this listener so
 * the task can reach the handler.
 */
package ext.recovery.control;

import android.content.DialogInterface;

final class BackupConfirmListener implements DialogInterface.OnClickListener {
	private final String command;
	BackupChooserHandler handler;
	
	BackupConfirmListener(BackupChooserHandler handler, String cmd) {
		this.handler = handler;
		this.command = cmd;
    }
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		new ReloadTask(this, command).run();
		
	}
}
