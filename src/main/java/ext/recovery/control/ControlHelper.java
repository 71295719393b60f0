/*
 * Groups shared helpers: recursive file deletion, toasts, and builders for message, confirmation
 * and progress dialogs, plus a license check. checkEula reads an accepted flag from the "eula"
 * preferences; when the flag is unset, it shows the license text read from an asset, with accept,
 * decline and cancel listeners. An instance ties one About screen to closeAbout.
 */
package ext.recovery.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class ControlHelper {

    final About about; 
	private boolean finishOnClose = false;
    
	/**
	 * Deletes depth-first and returns only the result of deleting path itself. Results for
	 * children are ignored, but any child left behind keeps its directory non-empty, so the final
	 * delete fails. A path that does not exist returns false.
	 */
	public static boolean deleteRecursive(File path) {
		if (path.exists()) {
			// listFiles returns null for a plain file, which has no children.
			File[] list = path.listFiles();
	        for (int i = 0; list != null && i < list.length; i++) {
	        	if (list[i].isDirectory()) {
	        		deleteRecursive(list[i]);   
	        	}
	        	else {
	        		list[i].delete(); 
	        	}
	        }
	    }
		return path.delete();
	}
	
	/**
	 * Unlike deleteRecursive, this removes only the contents and keeps path itself. It returns
	 * true when nothing throws, even if some deletes failed. For a plain file, listFiles gives
	 * null, so the loop throws and the method returns false.
	 */
	public static boolean deleteRecursiveQuietly(File path) {
		try {
			if (path.exists()) {
				File[] list = path.listFiles();
		        for (int i = 0; i < list.length; i++) {
		        	if (list[i].isDirectory()) {
		        		deleteRecursive(list[i]);   
		        	}
		        	else {
		        		list[i].delete(); 
		        	}
		        }
		    }
			return true;
		} 
		catch (Exception e) {
			return false;
		}
	}	


    public static void showToast(Activity activity, String text) {
    	if(text != null) {
    		Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Like showToast, for any Context.
     */
    public static void showInfo(Context context, String text) {
    	if(text != null) {
    		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    	}
    }
    
	/**
	 * Shows the dialog at once and also returns it. Back does not close it, and its single OK
	 * button gets an ActivityCallbackClickListener bound to the activity.
	 */
	public static AlertDialog showMessageDialog(Activity activity, String message) {
		AlertDialog alert = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
		        .setCancelable(false)
		        .setNeutralButton(activity.getString(R.string.pref_control_ok), 
		        				new ActivityCallbackClickListener(activity));
		
		alert = builder.create();
		alert.show();
		return alert;
	}

	/**
	 * Returns true only when "eula.accepted" is already set. Otherwise it shows the license dialog
	 * and returns false at once, so the user's answer is not known on return; it arrives later
	 * through the accept, decline and cancel listeners, which all get the activity.
	 */
	static boolean checkEula(RecoveryControl loPrefs) {
		boolean hlShowLicence = false;

		SharedPreferences loPreferences = loPrefs.getSharedPreferences("eula", 0);
		if (!loPreferences.getBoolean("eula.accepted", false))
		 {
			AlertDialog.Builder loAlertDiagBldr = new AlertDialog.Builder(loPrefs);
			loAlertDiagBldr.setTitle(R.string.control_license_title);
			loAlertDiagBldr.setCancelable(true);
			loAlertDiagBldr.setPositiveButton(
										R.string.control_license_accept, 
										new PrefsConfirmListener(loPreferences, loPrefs));
			loAlertDiagBldr.setNegativeButton(
										R.string.control_license_decline, 
										new ControlConfirmListener(loPrefs));
			loAlertDiagBldr.setOnCancelListener(new ControlCancelListener(loPrefs));
			loAlertDiagBldr.setMessage(readLicense(loPrefs));
			loAlertDiagBldr.create().show();
			hlShowLicence = false;
		} 
		else 
		{
			hlShowLicence = true;
		}
		return hlShowLicence;
	}

	static void acceptEula(SharedPreferences preferences) {
		// commit writes synchronously, so the flag is stored before checkEula can run again.
		preferences.edit().putBoolean("eula.accepted", true).commit();
	}

	static void declineEula(Activity activity) {
		activity.finish();
	}

	/**
	 * Each line gets a trailing newline, the last one included. Any IOException, including a
	 * missing asset, yields an empty message. The finally block closes the reader, and
	 * closeQuietly accepts the null left when open fails.
	 */
	private static CharSequence readLicense(Activity activity) {
		StringBuilder sb;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(activity.getAssets().open("LICENSE_4EXT_Recovery_Control")));
			String temp;
			sb = new StringBuilder();
			while ((temp = br.readLine()) != null) {
				sb.append(temp).append('\n');
			}
		} catch (IOException e) {
			return "";
		} finally {
			closeQuietly(br);
		}
		return sb;
	}

	private static void closeQuietly(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			// ignored
		}
	}

	/**
	 * Returned unshown, so the caller must call show(). Its single OK button wraps action in a
	 * RunnableClickListener.
	 */
	public static AlertDialog createPositiveDialog(Activity activity, String message, Runnable action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
		        .setCancelable(false)
		        .setPositiveButton(activity.getString(R.string.pref_control_ok), new RunnableClickListener(action));
		return builder.create();
	}
	
	/**
	 * Returned unshown and not cancellable. Yes is wired to action1 through
	 * DismissRunnableListener, and No to action2 through ActionRunnableListener.
	 */
	public static AlertDialog createConfirmDialog(Activity activity, String message, Runnable action1, Runnable action2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
		        .setCancelable(false)
		        .setPositiveButton(activity.getString(R.string.pref_control_yes), 
		        		new DismissRunnableListener(action1))
		        .setNegativeButton(activity.getString(R.string.pref_control_no), 
		        		new ActionRunnableListener(action2));
		return builder.create();
	}

	/**
	 * Returned unshown, with a spinner instead of a percentage. Neither back nor an outside touch
	 * closes it, so the caller has to dismiss it.
	 */
	public static ProgressDialog createProgressDialog(Activity activity,
			String title, String message) {
        ProgressDialog dialog = null;
		dialog = new ProgressDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		return dialog;
	}	
	
	public ControlHelper(About about, boolean finishOnClose) {
		this.about = about; 
		this.finishOnClose = false;
		this.finishOnClose = finishOnClose; 
	}
	
	/**
	 * The dialog is closed before the activity finishes; with finishOnClose false, the About
	 * screen stays open.
	 */
	public void closeAbout() {
		about.closeDialog();
		if (finishOnClose)
			about.finish();			
	}
}
