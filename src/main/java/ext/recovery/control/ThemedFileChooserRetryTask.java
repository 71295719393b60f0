/*
 * Closes the CustomizeLooks menu and starts FileChooser with the boolean extra ng_theme set to
 * true, the same steps ThemedFileChooserTask takes.
 */
package ext.recovery.control;

import android.content.Intent;

final class ThemedFileChooserRetryTask implements Runnable
{
    private CustomizeLooks looks;
    
    ThemedFileChooserRetryTask(CustomizeLooks looks)
    {
        this.looks = looks;
    }
    
    @Override
    public final void run()
    {
    	looks.closeMenu();
        Intent intent = new Intent(this.looks, FileChooser.class);
        intent.putExtra("ng_theme", true); 
        this.looks.startActivity(intent);        
    }
}
