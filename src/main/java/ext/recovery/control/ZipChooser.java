package ext.recovery.control;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Picker that lists folders and the files matching fileMask, starting at the chosen storage root.
 * currentDir, navigationStack and the progress dialog are static, so they survive activity
 * recreation. The picked path and flash_partition are returned as the result.
 */
public class ZipChooser extends ListActivity {

	protected static File currentDir = null;
	private static String fileMask = null;
	/**
	 * Set from the launching intent and passed back with the result; cleared when the user backs
	 * out.
	 */
	static String flashPartition = null;
	static ProgressDialog progressDialog = null;
	/**
	 * One item list per visited level; the last entry is the list on screen.
	 */
	static ArrayList navigationStack = null;
	static LinearLayout selectButton = null;
	protected static File rootDir = null;
	/**
	 * 0 selects the sdcard path and any other value selects external storage; static so the choice
	 * survives recreation.
	 */
	protected static int storageIndex = 0;
	
	ColoredListAdapter adapter;	
	SharedPreferences prefs = null;
	boolean hideUseless = false;
	TextView pathLabel = null;
	private ZipScanThread scanThread = null;
	private List currentItems = null;

	// The argument is ignored; the stored partition is always cleared
	static void clearFlashPartition(String value) {
		flashPartition = null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_list);
        AppHelper.applyLanguage(this);

        /* Check if external storage is mounted and update path if necessary */
        if (!ExtManager.isSdcardMounted() && ExtManager.hasInternalAndSdcard())
        	ExtManager.updateSdcardPath();
                
        prefs = ((DataPool)getApplication()).getPreferences();
        if(prefs.getBoolean("app_hide_useless", false)) hideUseless = true;
        
        pathLabel = (TextView)findViewById(R.id.text_path);
    	CheckBox hideUselessCheck = (CheckBox)findViewById(R.id.check_show_useless_folders);
    	LinearLayout folderSpinnerLayout = (LinearLayout)findViewById(R.id.folder_spinner_layout);
    	Spinner folderSpinner = (Spinner)findViewById(R.id.folder_spinner);
    	
		/* Initialize paths just in case external storage isn't mounted at all */
		ExtManager.updateSdcardPath();
	    // Default root chosen from storageIndex; the branches below may replace it.
	    if (storageIndex == 0)
	       	rootDir = new File(ExtManager.getSdcardPath());
	   	else
	   		rootDir = new File(ExtManager.getExternalStorage());

	   	/* 1. Check if a supported Internal Sdcard/External Sdcard configuration is being used at all */
	   	if (ExtManager.isInternalSdcard() && !ExtManager.isSdcardMounted()) {
	   		// Only external storage is usable here, so the spinner is locked to it.
	   		storageIndex = 1;
	   		folderSpinner.setSelection(storageIndex);
	   		folderSpinner.setEnabled(false);
	   		rootDir = new File(ExtManager.getExternalStorage());
	   		
	   	/* 2. Check if external storage exists in the expected directory */
	   	} else if (ExtManager.isInternalSdcard() && ExtManager.isSdcardMounted()) {
	   		folderSpinner.setSelection(storageIndex);
			folderSpinner.setOnItemSelectedListener(new FolderSpinnerListener(this));

		/* 3. All devices with just an external sdcard or with only an internal will skip the spinner */
	   	} else {
	   		folderSpinnerLayout.setVisibility(View.GONE);
	   		rootDir = new File(ExtManager.getExternalStorage());
	   	}
	   	
	   	/* Handle the UI and start the scanner properly */
		if(hideUseless)
			hideUselessCheck.setChecked(true);
		
		selectButton = (LinearLayout)findViewById(R.id.row_select);			
		selectButton.setOnTouchListener(new RowColorTouchListener(this));
		selectButton.setOnClickListener(new ParentDirClickListener(this));
   	    hideUselessCheck.setOnCheckedChangeListener(new HideUselessCheckListener(this));
		
		// Kept across recreation, so only the first start begins at the root.
		if (ZipChooser.currentDir == null) {
	        	ZipChooser.currentDir = new File(ZipChooser.rootDir.getAbsolutePath());
	    }
	    getIntent().getStringExtra("title");  
	    pathLabel.setText(getString(R.string.text_path) + " " + ZipChooser.currentDir.getName());
	    ZipChooser.fileMask = getIntent().getStringExtra("file_mask");
        ZipChooser.flashPartition = getIntent().getStringExtra("flash_partition");
	    // The mask is a regular expression matched against the whole extension, dot included.
	    if (ZipChooser.fileMask == null) {
	    	ZipChooser.fileMask = ".zip";
	    }

	    boolean startedThread = false;
	        // A progress dialog still set is shown again (one of a destroyed instance was cleared)
	        if (ZipChooser.progressDialog != null) {
	            ZipChooser.progressDialog.setOwnerActivity(this);
	            ZipChooser.progressDialog.show();
	        }
	        if (ZipChooser.navigationStack != null && this.adapter != null) {
	            // The scan will have regenerated the correct items list, but
	        	// our ListActivity needs to be told to rebuild the adapter
	            this.setListAdapter(this.adapter);
	        } else {
	        	// Restore the navigation stack retained across a configuration change
	        	if(ZipChooser.navigationStack == null) {
	        		ZipChooser.navigationStack = (ArrayList) getLastNonConfigurationInstance();
	        	} else if(ZipChooser.navigationStack.isEmpty()) {
	        		ZipChooser.navigationStack = (ArrayList) getLastNonConfigurationInstance();
	        	}
	        	if(ZipChooser.navigationStack != null) {
	        		if(!ZipChooser.navigationStack.isEmpty()) {
	        			// Resume at the deepest level visited.
	        			this.currentItems = (List) ZipChooser.navigationStack.get(ZipChooser.navigationStack.size()-1);
	        		}
	        	}
 	            // Nothing to restore, so show the dialog and scan from scratch.
 	            if (this.currentItems == null) {
			    ZipChooser.progressDialog = ControlHelper.createProgressDialog(this, this.getString(R.string.scanning_title), this.getString(R.string.scanning_directory));
				ZipChooser.progressDialog.show();
	            	startedThread = true;
	            	// Initialize the currentItems array, and add a ".." entry at the top
	                this.currentItems = new ArrayList();
	                // The ".." row points at the parent of the root.
	                this.currentItems.add(0, new FileItem(this.getString(R.string.goup), "..", new File(ZipChooser.rootDir.getAbsolutePath()).getParent()));
	                ZipChooser.navigationStack = new ArrayList();
	            }
	            // Regardless of whether the scan needs to be started, set the new list adapter, started with the current (possibly empty) items
	            this.adapter = new ColoredListAdapter(this, R.layout.download_list_item_file, this.currentItems);
	            setListAdapter(this.adapter);
	            if (startedThread) {
	            	this.startScan();
	            }
	        }
    }
	
	final void startScan() {
	    if (this.scanThread != null) {
	        // Wait for the running thread to finish before starting a new one
	        boolean retry = true;
	        while (retry) {
	            try {
	                // join() is retried until it completes without interruption, blocking the
	                // calling thread until the old scan ends.
	                this.scanThread.join();
	                this.scanThread = null;
	                retry = false;
	            } catch (InterruptedException e) {
	            }
	        }
	    }
	    this.scanThread = new ZipScanThread(this);
	    this.scanThread.start();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    if (ZipChooser.progressDialog != null) {
	        ZipChooser.progressDialog.setOwnerActivity(this);
	        ZipChooser.progressDialog.show();
	    }
	}
		
	@Override
	protected void onDestroy() {
		// The dialog belongs to this instance's window: a recreated activity must not show it.
		dismissProgressDialog(this);
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
	    // Returns null while the scan dialog is up, so a restore during a scan gets no stack from
	    // here.
	    return (ZipChooser.progressDialog != null ? null : ZipChooser.navigationStack);
	}

	/**
	 * Lists folders first, then files, each sorted. Pushes that list onto navigationStack and
	 * hands it to the UI thread with runOnUiThread.
	 */
	protected final void scanDirectory(File dir) {
            // listFiles() returns null for an unreadable path or a non-directory; the loop then
            // throws, and the catch leaves both lists empty.
            final File[] content = dir.listFiles();
            final List files = new ArrayList<FileItem>();
            final List folders = new ArrayList<FileItem>();
            try {
                // Collect directories, while ignoring hidden ones
                for (final File f : content) {
                    if (f.isDirectory() && f.getName().charAt(0) != '.') {
                        // With hideUseless, only folders holding a file that matches fileMask are
                        // listed.
                        if (!hideUseless || AppHelper.containsFileMatching(f, ZipChooser.fileMask)) {
                            final Date lastModifiedDate = new Date(f.lastModified());
                            final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                            final String dateModified = getString(R.string.file_lastmodified) + " " + dateFormat.format(lastModifiedDate);
                            folders.add(new FileItem(f.getName() + "/", dateModified, f.getAbsolutePath()));
                        }
                    } else {
                        String ext = new String("");
                        // The extension starts at the last dot, e.g. "a.b.zip" gives ".zip". A
                        // name without a dot gets "", which a mask like ".zip" never matches.
                        if( f.getName().lastIndexOf('.') != -1) ext = f.getName().substring(f.getName().lastIndexOf('.'));
                        // Add all files, but filter them by the ZipChooser.fileMask 
                        if (ext.matches(ZipChooser.fileMask)) {
                            final Date lastModifiedDate = new Date(f.lastModified());
                            final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
                            final String dateModified = getString(R.string.file_lastmodified) + " " + dateFormat.format(lastModifiedDate);
                            // Size in whole KiB, e.g. 5000 bytes shows 4.
                            final String sizeModified = getString(R.string.file_size) + " " + f.length() / 1024 + " KiB";
                            files.add(new FileItem(f.getName(), dateModified + ", " + sizeModified, f.getAbsolutePath()));
                        }
                    }
                }
            } catch (final Exception e) {}
    	    Collections.sort(folders);
    	    Collections.sort(files);
    	    folders.addAll(files);
    	    // The navigation stack is set up before any scan is started, so no need to check
    	    ZipChooser.navigationStack.add(folders);
    	    this.runOnUiThread(new ZipListUpdateTask(this, folders));
    }
	
	public void onBackPressed() {
        // With more than one level, pop the top one and show the previous list without rescanning.
        if(navigationStack.size() > 1) {
        	navigationStack.remove(navigationStack.size()-1);
        	currentDir = new File(currentDir.getParent());
        	adapter = new ColoredListAdapter(this, R.layout.download_list_item_file, (List<FileItem>) navigationStack.get(navigationStack.size()-1));
    		setListAdapter(adapter);
    		pathLabel.setText(getString(R.string.text_path) + " " + currentDir.getName());
        } else if(currentDir.getParent().contains(rootDir.getAbsolutePath())) {
        	if(navigationStack.size()==1) navigationStack.clear();
        	currentDir = new File(currentDir.getParent());
			startScan();
	    	pathLabel.setText(getString(R.string.text_path) + " " + currentDir.getName());
		} else {
			if(navigationStack.size()!=0) navigationStack.clear();
	    	currentDir = null;
	    	flashPartition = null;
	    	finish();
        } 
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {											
		super.onListItemClick(l, v, position, id);
        FileItem o = adapter.getEntry(position);
    	File checkIfDirectory = new File(o.getPath());
    	// A directory opens in place; startScan pushes a new level for it.
    	if(checkIfDirectory.isDirectory()) {
    		currentDir = new File(o.getPath());
    		startScan();
			pathLabel.setText(getString(R.string.text_path) + " " + new File(o.getPath()).getName());
		} else {
			// Return the chosen file to the caller
        	final Intent intent = new Intent();
            intent.putExtra("path",  checkIfDirectory.getAbsolutePath());
            if (ZipChooser.flashPartition != null)
                intent.putExtra("flash_partition", ZipChooser.flashPartition);
        	ZipChooser.this.setResult(RESULT_OK, intent);
                ZipChooser.this.finish();
		}
	}

	/**
	 * The argument is unused; the static dialog is closed and cleared. Errors from a dialog whose
	 * window is already gone are ignored.
	 */
	static void dismissProgressDialog(ZipChooser chooser) {
		if (progressDialog != null) {
			try {
				progressDialog.hide();
				progressDialog.dismiss();
			} catch (Exception e) {}
			progressDialog = null;
		}
	}
}
