package ext.recovery.control;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

final class OpenLinkTask implements Runnable
{
    private CustomizeLooks clk;
    
    OpenLinkTask(CustomizeLooks ck)
    {
        this.clk = ck;
    }
    
    @Override
    public final void run()
    {
    	// The menu closes first; if no app can open the link, nothing else happens.
    	clk.closeMenu();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.clk.getString(R.string.control_global_web)));
        try
        {
            this.clk.startActivity(intent);
        }
        catch(ActivityNotFoundException ex) { }
    }
}
