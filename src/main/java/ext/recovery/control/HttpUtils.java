/*
 * Blocking HTTP helpers: two fetch a whole response body as text and one reads a version list line
 * by line. I/O failures come back as null or a given default.
 */
package ext.recovery.control;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class HttpUtils {

  /**
   * Returns null when the request or body read fails with an I/O error; a new client is made per
   * call.
   */
  public static String fetchContent(String url) {
    String result = null;
    try {
      final DefaultHttpClient httpClient = new DefaultHttpClient();
      final HttpResponse response = httpClient.execute(new HttpGet(url));
      result = EntityUtils.toString(response.getEntity());
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  public static String fetchContentOr(String url, String defaultText) {
    // defaultText must not be null, since new String throws on null before the request is made.
    String result = new String(defaultText);
    try {
      final DefaultHttpClient httpClient = new DefaultHttpClient();
      final HttpResponse response = httpClient.execute(new HttpGet(url));
      result = EntityUtils.toString(response.getEntity());
    } catch (UnsupportedEncodingException e) {
    } catch (MalformedURLException e) {
    } catch (IOException e) {
    }
    return result;
  }
  
  // create from versionlist list
  public static ArrayList fetchVersionList(String url) {
    BufferedReader input = null;
    ArrayList<String> list = new ArrayList<String>();
    try {
      String line;
      URL data = new URL(url);
      URLConnection tc = data.openConnection();
      input = new BufferedReader(
        new InputStreamReader(tc.getInputStream()));
      while ((line = input.readLine()) != null) {
        // Only lines shaped like 213.4.0 or 1234.5.6 are kept, meaning three or four digits then
        // two single digits; 213.4.10 is dropped.
        if (line.matches("[0-9][0-9][0-9][.][0-9][.][0-9]")) list.add(line);
        else if (line.matches("[0-9][0-9][0-9][0-9][.][0-9][.][0-9]")) list.add(line);
      }
      input.close();
    } catch (IOException e) {
      // Any failure returns null, not a partial list.
      return null;      
    } catch (Exception e) {
      return null;      
    } finally {
      try { input.close(); } catch (Exception x) { x.printStackTrace(); }
    }      
    return list;
  }

}
