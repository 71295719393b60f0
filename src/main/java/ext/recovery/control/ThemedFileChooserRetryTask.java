package ext.recovery.control;

import android.content.Intent;

/**
 * Identical to ThemedFileChooserTask; the retry changes nothing in the intent.
 */
final class ThemedFileChooserRetryTask implements Runnable
{
    private CustomizeLooks clk;
    
    ThemedFileChooserRetryTask(CustomizeLooks ck)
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
