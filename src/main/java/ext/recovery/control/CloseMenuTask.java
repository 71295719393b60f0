/*
 * Wraps one closeMenu call on a CustomizeLooks screen as a Runnable task.
 */
package ext.recovery.control;

final class CloseMenuTask implements Runnable
{
    private CustomizeLooks clk;
    
    CloseMenuTask(CustomizeLooks ck)
    {
        this.clk = ck;
    }
    
    @Override
    public final void run()
    {
    	clk.closeMenu();
    }
}
