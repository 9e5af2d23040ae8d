/*
 * Downloads a URL into a caller-supplied temp file over HTTP GET, sending the sequence number held
 * in version[0] as an ETag request header. The write is skipped when the server's ETag, read as a
 * number, is not newer than the local one. version works in both directions: after a successful
 * write, version[0] is overwritten with the server's ETag. The method returns null when the URL is
 * empty or the server sequence is not newer. Otherwise it returns tempFile, including after a
 * non-200 status, a failed write or an exception, so the return value alone does not show that the
 * file was written.
 */
package com.alvilin.update;

import android.util.Log;

import com.alvilin.common.api.http.HttpClientFactory;
import com.alvilin.common.api.http.HttpExecutor;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class FileDownloader
{
  public static File downloadFile(String apkUrl, File tempFile, String[] version)
  {
    if (StringUtil.isEmpty(apkUrl))
    {
      return null;
    }
    
    DefaultHttpClient client = HttpClientFactory.createClient();
    InputStream inputStream = null;
    try
    {
      String sUa = HttpClientFactory.toJsonParams();
      Log.d("OnlineParamsApi","alvilinInfo = " +sUa);
      HttpGet request = new HttpGet(apkUrl);
      request.addHeader("Accept-Encoding","gzip");
      if(!StringUtil.isEmpty(sUa))
      {
        request.addHeader("User-Agent",URLEncoder.encode(sUa));
      }
      // A null array or an empty first entry is sent as sequence "0", which the server sees as
      // having no local copy.
      if(version == null || StringUtil.isEmpty(version[0]))
      {
        request.addHeader("ETag", "0");
      }
      else
      {
        request.addHeader("ETag", version[0]);
      }
      HttpResponse response = HttpExecutor.execute(request, client);
      //get status code
      int statusCode = response.getStatusLine().getStatusCode();
      Log.v("OnlineParamsApi","statusCode: "+statusCode);
      
      // Any status other than 200 drains the entity so the connection can be released, then
      // returns tempFile without writing to it.
      if (statusCode != HttpStatus.SC_OK)
      {
        response.getEntity().consumeContent();
        Log.v("OnlineParamsApi","get file from network failed");
        return tempFile;
      }
      
      // check sequence
      String serverEtag = "";
      boolean etagFlag = true;
      Header[] HttpEtag = response.getHeaders("ETag");
      
      // Both numbers default to 0 when they do not parse, so an unparseable server ETag with any
      // nonzero local sequence skips the download. Example: local "7" and server "7" gives 7 >= 7,
      // so null is returned; local "5" and server "7" downloads; local "0" always downloads.
      if(HttpEtag != null && HttpEtag.length >0 && HttpEtag[0] != null)
      {
        if(StringUtil.isArrayNotEmpty(version))
        {
          serverEtag = HttpEtag[0].getValue();
          long serverSeq = 0;
          long localSeq = 0;
          try
          {
            serverSeq = Long.valueOf(serverEtag);
          }
          catch(Exception e)
          {
            e.printStackTrace();
            serverSeq = 0;
          }
          try
          {
            localSeq = Long.valueOf(version[0]);
          }
          catch(Exception e)
          {
            e.printStackTrace();
            localSeq = 0;
          }
          Log.v("OnlineParamsApi","togicParams~~~~~~~~~~~~~~" +
            "remote sequence is: "+serverEtag+", local sequence is: "+version[0]);
          if(serverEtag != null)
          {
            //server support etag;
            if(localSeq >= serverSeq && localSeq != 0){
              etagFlag = false;
              Log.v("OnlineParamsApi","togicParams~~~~~~~~" +
                  "remote sequence is same with last time don't update");
            }
          }
        }
      }
      else
      {
        Log.v("OnlineParamsApi","etag not support");
      }
      
      if(!etagFlag)
      {
        return null;
      }
      
      // The stream is closed in the finally block whether or not the write succeeds.
      inputStream = HttpClientFactory.getContentStream(response.getEntity());
      if(FileUtils.writeStreamToFile(inputStream, tempFile)){
        // remember the server etag
        if (StringUtil.isArrayNotEmpty(version)) {
          version[0] = serverEtag;
        }
        Log.v("OnlineParamsApi","get file from network success");
      }
      else
      {
        Log.v("OnlineParamsApi","get file from network failed");
      }
      
    }
    catch (Exception e)
    {
      // Exceptions are swallowed and control falls through to return tempFile.
      e.printStackTrace();
    }
    finally{
      
      FileUtils.closeQuietly(inputStream);
    }
    
    return tempFile;
  }
}
