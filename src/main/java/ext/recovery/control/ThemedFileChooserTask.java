/*
 * Closes the CustomizeLooks menu, then opens FileChooser from that screen with the ng_theme extra
 * set to true.
 */
package ext.recovery.control;

import android.content.Intent;

final class ThemedFileChooserTask implements Runnable
{
    private CustomizeLooks clk;
    
    ThemedFileChooserTask(CustomizeLooks ck)
    {
        this.clk = ck;
    }
    
    @Override
    public final void run()
    {
    	clk.closeMenu();
        Intent intent = new Intent(this.clk, FileChooser.class);
        intent.putExtra("ng_theme", true); 
        this.clk.startActivity(intent);
    }
}
