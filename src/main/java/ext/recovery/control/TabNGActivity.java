/*
 * Shows the NG build list inside a repository tab, in the same way as the classic tab but with the
 * "ng" channel and the NG build list. onCreate runs the base setup and then onSetup, which shows a
 * message when settings holds no NG builds. refreshContent clears the static dialogHelper and has
 * controller fill it with the latest NG build, the NG builds, the sections, and the ext version
 * and build. The other lifecycle overrides only call the base class.
 */
package ext.recovery.control;

import android.os.Bundle;
import android.view.Display;

public class TabNGActivity extends RepoTABActivity {
  @Override
  public void onCreate(final Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);
  	// onSetup reads settings, so it runs after super.onCreate; settings has to be set by that
  	// point.
  	onSetup();
  }

  /*------------------------------------------------------------------------------------------------*/
  @Override
  protected final void onSetup() {
  	// An empty NG list only produces a message; the activity is not finished here.
  	if(settings.getNgBuilds().isEmpty()) {
  		showMessage(getString(R.string.no_ng));
  	}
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

  		// Static and shared by all instances of this class; clearing it before the fill stops
  		// entries from an earlier fill from remaining.
  		TabNGActivity.dialogHelper.clear(); 

  		// "ng" selects the channel; it must match the list passed as updates below, or the latest
  		// build and the list would come from different channels.
  		final String latestBuild = settings.getLatestBuild("ng");
  		getString(R.string.deviceName);
  		// Same argument order as the classic tab. The empty strings fill the slots marked as
  		// dummies, and getNgBuilds supplies the entries.
  		controller.fillBuildList(	dialogHelper,																// Dialog
  							latestBuild,															// latestBuild
  							"",																		// !DUMMY
  							settings.getNgBuilds(),													// updates
  							"",																		// !DUMMY
  							settings.getSections(), 												// sections 
  							settings.getExtVersion(),												// Extversion 
  							settings.getExtBuild());												// Extbuild
  	} else {
  		TabNGActivity.dialogHelper.clear(); 

		final String latestBuild = settings.getLatestBuild("ng");
		getString(R.string.deviceName);
		controller.fillBuildList(	dialogHelper,																// Dialog
							latestBuild,															// latestBuild
							"",																		// !DUMMY
							settings.getNgBuilds(),													// updates
							"",																		// !DUMMY
							settings.getSections(), 												// sections 
							settings.getExtVersion(),												// Extversion 
							settings.getExtBuild());												// Extbuild
  	}
  }
}
