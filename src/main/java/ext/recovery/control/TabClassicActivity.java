/*
 * Shows the classic build list inside a repository tab. The lifecycle overrides only pass through
 * to the base class. refreshContent clears the shared dialogHelper and asks controller to fill it
 * from settings: the latest classic build, the classic build list, the sections, and the ext
 * version and build. It does this whether or not a list adapter is set yet.
 */
package ext.recovery.control;

import android.os.Bundle;
import android.view.Display;

public class TabClassicActivity extends RepoTABActivity {
  @Override
  public void onCreate(final Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);
  }
  
  /*------------------------------------------------------------------------------------------------*/
  @Override
  protected void onSaveInstanceState(final Bundle outState) {
	  super.onSaveInstanceState(outState);
  }
  
  /*------------------------------------------------------------------------------------------------*/
  @Override
  public void onDestroy() {
  	super.onDestroy();
  }
  
  /*------------------------------------------------------------------------------------------------*/
  @Override
  protected void onResume() {
    super.onResume();
  }
  
  /*------------------------------------------------------------------------------------------------*/
  @Override
  protected final void refreshContent() {
  	if(getListAdapter() == null) {
  		final Display d = getWindowManager().getDefaultDisplay(); 
  		final int width = d.getWidth();
  		
  		// dialogHelper is reached through the class name, so it is static and every instance sees
  		// the same helper. Clearing it first makes the fill start from empty.
  		TabClassicActivity.dialogHelper.clear(); 

  		// "classic" picks the build channel for this lookup; the NG tab passes "ng" to the same
  		// call.
  		final String latestBuild = settings.getLatestBuild("classic");
  		getString(R.string.deviceName);
  		// Only the channel key and the build list differ from the NG tab's call. The two empty
  		// strings fill the slots marked as dummies, and the argument order must match
  		// fillBuildList.
  		controller.fillBuildList(	dialogHelper,																// Dialog
  							latestBuild,														// latestBuild
  							"",																		// !DUMMY
  							settings.getClassicBuilds(),												// updates
  							"",																		// !DUMMY
  							settings.getSections(), 												// sections 
  								settings.getExtVersion(),											// Extversion 
  								settings.getExtBuild());											// Extbuild
  	} else {
  		TabClassicActivity.dialogHelper.clear(); 

		final String latestBuild = settings.getLatestBuild("classic");
		getString(R.string.deviceName);
		controller.fillBuildList(	dialogHelper,																// Dialog
							latestBuild,														// latestBuild
							"",																		// !DUMMY
							settings.getClassicBuilds(),												// updates
							"",																		// !DUMMY
							settings.getSections(), 												// sections 
								settings.getExtVersion(),											// Extversion 
								settings.getExtBuild());											// Extbuild
  	}
  }
}
