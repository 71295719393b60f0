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
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    // Expects one ArrayList of name/value pairs as the first argument.
    return sendReport((List[])paramArrayOfObject);
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    // sendReport always returns a Boolean, so the unboxing cannot fail.
    Boolean localBoolean = (Boolean)paramObject;
    BugReport.dismissProgress();
    if (localBoolean.booleanValue())
    {
      BugReport.showSendSuccess(this.report);
      return;
    }
    this.report.showSendFailure();
  }

  private SendReportTask(BugReport paramBugReport)
  {
    this.report = paramBugReport;
  }

  SendReportTask(BugReport paramBugReport, byte paramByte)
  {
    this(paramBugReport);
  }

  @Override
  protected final void onPreExecute()
  {
    BugReport.progressDialog = new ProgressDialog(this.report);
    BugReport.progressDialog.setCanceledOnTouchOutside(false);
    BugReport.progressDialog.setTitle(this.report.getString(R.string.report_sending));
    BugReport.progressDialog.show();
  }

  private Boolean sendReport(List[] paramArrayOfList)
  {
    // Only the first list is posted; any further arguments are ignored.
    ArrayList localList = (ArrayList)paramArrayOfList[0];
    BasicHttpParams localBasicHttpParams = new BasicHttpParams();
    HttpProtocolParams.setVersion(localBasicHttpParams, HttpVersion.HTTP_1_1);
    // The charset is set on both the client and the form entity, so the fields are UTF-8 encoded.
    HttpProtocolParams.setContentCharset(localBasicHttpParams, "utf-8");
    HttpClient localDefaultHttpClient = new DefaultHttpClient(localBasicHttpParams);
    HttpPost localHttpPost = new HttpPost("http://www.recovery-reports.example/send_report.php");
    try
    {
      localHttpPost.setEntity(new UrlEncodedFormEntity(localList, "UTF-8"));
      InputStream localInputStream = localDefaultHttpClient.execute(localHttpPost).getEntity().getContent();
      BufferedInputStream localBufferedInputStream = new BufferedInputStream(localInputStream);
      // The buffer starts at 20 bytes and grows as needed.
      ByteArrayBuffer localByteArrayBuffer = new ByteArrayBuffer(20);
      while (true)
      {
        int i = localBufferedInputStream.read();
        // the server answers "ok" once the report is stored
        if (i == -1)
          return new String(localByteArrayBuffer.toByteArray()).contains("ok") ? Boolean.valueOf(true) : Boolean.valueOf(false);
        localByteArrayBuffer.append((byte)i);
      }
    }
    catch (ClientProtocolException localClientProtocolException)
    {
      localClientProtocolException.printStackTrace();
      return Boolean.valueOf(false);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      return Boolean.valueOf(false);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return Boolean.valueOf(false);
    }
  }
}
