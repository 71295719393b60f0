/*
 * Posts a bug report as a UTF-8 form over HTTP. onPreExecute shows a progress dialog, sendReport
 * runs in the background, and onPostExecute dismisses the dialog and shows success or failure
 * through BugReport. The task must be executed with a List array whose first element is an
 * ArrayList of form name-value pairs.
 */
package ext.recovery.control;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;

final class SendReportTask extends AsyncTask
{
  private BugReport report;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return sendReport((List[])params);
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // onPostExecute runs on the UI thread, so dialogs can be touched here.
    Boolean sent = (Boolean)result;
    BugReport.dismissProgress();
    if (sent.booleanValue())
    {
      BugReport.showSendSuccess(this.report);
      return;
    }
    this.report.showSendFailure();
  }

  private SendReportTask(BugReport report)
  {
    this.report = report;
  }

  /**
   * The byte argument is ignored.
   */
  SendReportTask(BugReport report, byte unused)
  {
    this(report);
  }

  @Override
  protected final void onPreExecute()
  {
    BugReport.progressDialog = new ProgressDialog(this.report);
    BugReport.progressDialog.setCanceledOnTouchOutside(false);
    BugReport.progressDialog.setTitle(this.report.getString(R.string.report_sending));
    BugReport.progressDialog.show();
  }

  private Boolean sendReport(List[] lists)
  {
    ArrayList fields = (ArrayList)lists[0];
    BasicHttpParams httpParams = new BasicHttpParams();
    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
    HttpProtocolParams.setContentCharset(httpParams, "utf-8");
    HttpClient client = new DefaultHttpClient(httpParams);
    HttpPost post = new HttpPost("http://www.recovery-reports.example/send_report.php");
    try
    {
      post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
      InputStream content = client.execute(post).getEntity().getContent();
      BufferedInputStream input = new BufferedInputStream(content);
      // The buffer starts at 20 bytes and grows as the response body is read one byte at a time.
      ByteArrayBuffer buffer = new ByteArrayBuffer(20);
      while (true)
      {
        int b = input.read();
        // the server answers "ok" once the report is stored
        if (b == -1)
          return new String(buffer.toByteArray()).contains("ok") ? Boolean.valueOf(true) : Boolean.valueOf(false);
        buffer.append((byte)b);
      }
    }
    catch (ClientProtocolException e)
    {
      e.printStackTrace();
      return Boolean.valueOf(false);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return Boolean.valueOf(false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return Boolean.valueOf(false);
    }
  }
}
