/*
 * Closes the CustomizeLooks menu, then starts the FileChooser activity from that screen with no
 * extras.
 */
package ext.recovery.control;

import android.content.Intent;

final class FileChooserTask implements Runnable
{
    private CustomizeLooks clk;
    
    FileChooserTask(CustomizeLooks ck)
    {
        this.clk = ck;
    }
    
    @Override
    public final void run()
    {
    	clk.closeMenu();
        Intent intent = new Intent(this.clk, FileChooser.class);
        this.clk.startActivity(intent);        
    }
}
