/*
 * Closes the CustomizeLooks menu and opens the control_global_web string through a VIEW intent.
 */
package ext.recovery.control;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

final class OpenLinkTask implements Runnable
{
    private CustomizeLooks looks;
    
    OpenLinkTask(CustomizeLooks looks)
    {
        this.looks = looks;
    }
    
    @Override
    public final void run()
    {
    	looks.closeMenu();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.looks.getString(R.string.control_global_web)));
        try
        {
            // With no app to handle the link, ActivityNotFoundException is caught and nothing
            // opens.
            this.looks.startActivity(intent);
        }
        catch(ActivityNotFoundException ex) { }
    }
}
