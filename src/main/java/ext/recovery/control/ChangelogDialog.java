/*
 * Shows the bundled changelog in a dialog with a blurred background. onCreate copies the
 * changelog.html asset into the app's files directory and then loads that copy into the WebView,
 * so the copy has to happen first. The close button does not dismiss the dialog itself; it goes
 * through DismissClickListener to callback.closeAbout().
 */
package ext.recovery.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

public final class ChangelogDialog extends Dialog
{
  private WebView webView;
  /**
   * Package-visible so that DismissClickListener can call closeAbout() on it.
   */
  ControlHelper callback;
  private Context context;

  public ChangelogDialog(Context context, ControlHelper callback)
  {
    super(context, R.style.ChangelogDialogTheme);
    this.callback = callback;
    this.context = context;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.changelog_dialog);
    // Blurs the window behind the dialog.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    this.webView = ((WebView)findViewById(R.id.changelog_webview));
    this.webView.setVerticalScrollBarEnabled(false);
    // Clearing the cache, disk files included, keeps the WebView from showing an earlier load
    // instead of the freshly copied file.
    this.webView.clearCache(true);
    Button closeButton = (Button)findViewById(R.id.changelog_close);
    closeButton.setOnClickListener(new DismissClickListener(this, (byte)0));
    FileHelper.copyAssetTo("changelog.html", this.context.getFilesDir() + "/changelog.html");
    this.webView.loadUrl("file://" + this.context.getFilesDir() + "/changelog.html");
  }
}
