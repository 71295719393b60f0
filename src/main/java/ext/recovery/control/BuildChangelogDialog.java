/*
 * Shows one build's changelog in a dialog: a WebView fetches it from the update server by the
 * build's version id, and the buttons and status icon send actions such as install, show issues,
 * download only or refresh through ActionClickListener. The UpdateInfo's priority, version id,
 * index and size choose the layout, the status icon and the title colour. The installable flag
 * decides whether the install button or the refresh button is shown. onCreate must run before
 * loadUrl, because it is onCreate that finds the WebView.
 */
package ext.recovery.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class BuildChangelogDialog extends Dialog {
  
  private WebView webView;
  Context context;
  BuildChangelogDialog self;
  ActionHandler handler;
  String version;
  /**
   * When false, the install button gets a disabled listener and is hidden together with the status
   * icon, and the refresh button takes their place.
   */
  private boolean installable = true;
  private ImageView statusIcon = null;
  private Button installButton = null;
  private UpdateInfo info = null;
  
  public BuildChangelogDialog(final Context context,
    UpdateInfo info, boolean installable, ActionHandler handler) {
    super(context, R.style.ChangelogDialogTheme);
    // The version id is the version string in server requests and in the status pattern
    // matching.
    version = info.getVersionId();
    this.handler = handler;
    this.context = context;
    this.installable = installable;
    info.getPriorityText();
    this.info = info;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppHelper.applyLanguage((Activity) context);

    ((DataPool) context.getApplicationContext()).getPreferences();
    
    // A non-zero priority marks a testing build, which gets its own layout and, further down, the
    // test icon.
    if (info.getPriority() != 0) {
      setContentView(R.layout.update_dialog_testing);
    } else {
      setContentView(R.layout.update_dialog);
    }

    self = this;
    getWindow().setFlags( // probably deprecated 
      WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
      WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    webView = (WebView) findViewById(R.id.mainwebview);
    webView.setBackgroundColor(context.getResources().getColor(R.color.changelog_background));
    webView.setVerticalScrollBarEnabled(false);
    
    webView.clearCache(true);

    // buttons
    installButton = (Button) findViewById(R.id.wvDownload);
    if (installable) installButton.setOnClickListener(new ActionClickListener(this, "install"));
    else installButton.setOnClickListener(new DisabledClickListener(this));
    installButton.setText(R.string.changelog_install);
    Button btn1 = (Button) findViewById(R.id.wvIssues);
    btn1.setOnClickListener(
      new ActionClickListener(this, context.getString(R.string.changelog_show_issues)));
    btn1.setText(R.string.changelog_show_issues);

    // status icon
    statusIcon = (ImageView) findViewById(R.id.iWebView);
    
    if (info.getPriority() != 0) { // if not stable set icon
      statusIcon.setImageResource(R.drawable.test_icon);
    } else {
      // A stable build takes its icon from its version id: "2.1.0" matches the first pattern,
      // "2.0.3" the second and "2.0.0" the third, while an id such as "2.10.0" matches none of
      // them, so the layout's own image stays.
      if (info.getVersionId().matches("[0-9]+" + "\\." + "[1-9]+" + "\\.0" + ".*")) {
        statusIcon.setImageResource(R.drawable.rc_icon); // development (middle digit, is > 0)
      } else if (info.getVersionId().matches("[0-9]+" + "\\.0" + "\\.[1-9]+" + ".*")) {
        statusIcon.setImageResource(R.drawable.beta_icon); // maintenance stable (last digit > 0)
      } else if (info.getVersionId().matches("[0-9]+" + "\\.0" + "\\.0" + ".*")) {
        statusIcon.setImageResource(R.drawable.ok_icon); // stable (no update)
      }
    }
    
    statusIcon.setAdjustViewBounds(true);
    statusIcon.setMaxWidth(100);
    statusIcon.setMaxHeight(60);
    statusIcon.setDrawingCacheQuality(ImageView.DRAWING_CACHE_QUALITY_HIGH);
    statusIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    // Tapping the icon sends the download-only action string.
    statusIcon.setOnClickListener(
      new ActionClickListener(this, context.getString(R.string.changelog_download_only)));

    if (installable) {
      Button btnRef = (Button) findViewById(R.id.wvRefresh);
      btnRef.setVisibility(View.GONE);
    } else {
      installButton.setVisibility(View.GONE);
      statusIcon.setVisibility(View.GONE);
      Button btnRef = (Button) findViewById(R.id.wvRefresh);
      btnRef.setOnClickListener(new ActionClickListener(this, "ref"));
    }
    // The changelog goes through loadUrl, so the WebView cache is cleared before it loads.
    loadUrl(ExtManager.getCommUrl() + "?request=changelog&version=" + version);
    TextView title = (TextView) findViewById(R.id.wvTitle);
    TextView head_title = (TextView) findViewById(R.id.dialogTitle);

    // The title colour follows the signs of index and size: index 0 with size 0 gives row_good_1;
    // index 0 with a negative size, or any negative index, gives row_good_2; any positive value
    // gives row_bad_1. For example, index 0 with size 1 is row_bad_1.
    if (title != null) {
      if (head_title != null) {
        head_title.setText(info.getName());
        head_title.setTextColor(Color.LTGRAY);
      }
      if (info.getIndex()  == 0) { 
        if (info.getSize() == 0) {
          title.setTextColor(context.getResources().getColor(R.color.row_good_1));
        } else {
          if (info.getSize() < 0) {
            title.setTextColor(context.getResources().getColor(R.color.row_good_2));
          } else {
            title.setTextColor(context.getResources().getColor(R.color.row_bad_1));
          }
        }
      } else if (info.getIndex() < 0) {
        title.setTextColor(context.getResources().getColor(R.color.row_good_2));
      } else {
        title.setTextColor(context.getResources().getColor(R.color.row_bad_1));
      }
      title.setText("Testing, build: " + info.getPriorityText());
    } else {
      // When the layout has no wvTitle view, only the dialog title is coloured, and only by index.
      if (head_title != null) {
        head_title.setText(info.getName());
        if (info.getIndex()  == 0) { 
          head_title.setTextColor(context.getResources().getColor(R.color.row_good_1));
        } else if (info.getIndex() < 0) {
          head_title.setTextColor(context.getResources().getColor(R.color.row_good_2));
        } else {
          head_title.setTextColor(context.getResources().getColor(R.color.row_bad_1));
        }
      }
    }
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (statusIcon != null) {
      statusIcon.getVisibility();
    }
  }
  
  final void loadUrl(String url) {
    // Clearing the cache before each load means the server's current changelog is shown rather
    // than a stored copy.
    webView.clearCache(true);
    webView.loadUrl(url);
  }

}
