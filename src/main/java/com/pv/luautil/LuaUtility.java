/*
 * Answers three intent actions on the IntentService worker thread, reporting a code and a Bundle
 * to the ResultReceiver carried in the intent. Init loads the native library and records the user
 * agent, video info replies at once with code 0, and unravel resolves a source URL. Unravel
 * refreshes master.lua from the base server, asks the native side which script fits the URL,
 * downloads that script if absent, runs it through tm_lua_j, then follows HTTP redirects from the
 * result using RedirectCapture. The resultReceiver and base server fields are instance state
 * written per intent and read by sendResult, doDownloadFile and buildScriptUrl.
 */
package com.pv.luautil;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.pv.lua.tm_lua_j;
import com.pv.luatypes.tm_lua_string_class_j;
import com.pv.twonkyvideo.api.ConnectionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class LuaUtility extends IntentService {

  public static final String TAG   = LuaUtility.class.getSimpleName();

  /**
   * Receiver for the current intent only: onHandleIntent overwrites it each time, and sendResult
   * drops results while it is null.
   */
  private ResultReceiver     resultReceiver;

  /**
   * Static, so it outlives one service instance. It is written only by the init action and sent as
   * the HTTP user agent by doDownloadFile, so downloads before any init run send whatever value is
   * held, which is null at first.
   */
  private static String      userAgent;

  /**
   * Set from extras by each unravel intent. buildScriptUrl prefixes every script path with
   * baseServerUrl, and doDownloadFile adds credentials when baseServerUser is non-null.
   */
  private String             baseServerUrl;
  private String             baseServerUser;
  private String             baseServerPassword;

  public LuaUtility()
  {
    super(TAG);
    // With redelivery off, an intent whose processing is cut short by the process being killed is
    // not delivered again, so its caller gets no result.
    setIntentRedelivery(false);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    final String tag = "onHandleIntent: ";

    // A null intent yields no result at all, since there is no receiver to reply to.
    if (intent == null)
    {
	  return;
    }
    
    // Without this extra, processing still runs but sendResult drops every reply.
    if (intent.hasExtra("resultReceiver")) {
      this.resultReceiver = intent
          .getParcelableExtra("resultReceiver");
    } else {
      this.resultReceiver = null;
      Log.e(TAG, tag + "mReceiver null");
    }

    processIntent(this, intent);
  }

  private void processIntent(Context context, Intent intent)
  {
    if (intent == null)
    {
      return;
    }

    String action = intent.getAction();

    // Must run before unravel, because it loads the library behind every tm_lua_j native method
    // and sets userAgent.
    if (action.equals(LuaActions.ACTION_INIT)) {

      userAgent = ConnectionManager.getUserAgent(this);

      Bundle param = new Bundle();
      param.putString("response", LuaActions.ACTION_INIT);

      int error = 0;

      try
      {
        // UnsatisfiedLinkError is an Error rather than an Exception, so it has to be named in the
        // catch to become result code -3 instead of propagating.
        System.loadLibrary("twonky-lua-jni");
      } catch (Exception | UnsatisfiedLinkError e)
      {
        error = -3;
        Log.e(TAG, "Error initializing LUA engine lib: " + e.getMessage());
        e.printStackTrace();
      }

      sendResult(error, param);
    } else if (action.equals(LuaActions.ACTION_UNRAVEL)) {

      // These fields must be set before getMasterScript and getLuaScriptForUrl run, since both
      // build download URLs and credentials from them.
      this.baseServerUrl = intent.getStringExtra("baseServerUrl");
      Log.e(TAG, "setBaseUrl");
      this.baseServerUser = intent.getStringExtra("baseServerUser");
      this.baseServerPassword = intent
          .getStringExtra("baseServerPassword");

      String sourceUrl = intent.getStringExtra("sourceUrl");
      // A missing videoFormat extra defaults to code 32, which mapFormat turns into ordinal 4,
      // eMP4_360P.
      int videoFormat = intent.getIntExtra("videoFormat", 32);
      String resultUrl = "";

      Bundle param = new Bundle();

      param.putString("response", LuaActions.ACTION_UNRAVEL);
      // The source URL is the reply's fallback unravelledUrl, so every failure path below still
      // returns it unless it is overwritten.
      param.putString("unravelledUrl", sourceUrl);

      // master.lua must be present and fresh before the native side can be asked which script
      // handles sourceUrl; without it the reply is -24.
      boolean isMasterScriptOk = getMasterScript();

      if (isMasterScriptOk == false) {
        sendResult(-24, param);
        return;
      } else {
        HttpParams httpParams = new BasicHttpParams();
        // A new client per intent keeps a location that RedirectCapture recorded during an earlier
        // request out of this one's result.
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
        // The client hands back only a strategy it was given, not a handler.
        httpclient.setRedirectStrategy(new RedirectCapture());
        String scriptAbsPath = getLuaScriptForUrl(sourceUrl);

        // With no matching script, the URL is still resolved through redirects and the reply
        // carries the final URL when that succeeds, but the code is -20 either way.
        if (scriptAbsPath == null) {
            resultUrl = followRedirects(httpclient, sourceUrl);
            if (resultUrl !=null) {
              param.putString(
                  "unravelledUrl", resultUrl);                
            }
            sendResult(-20, param);
            return;
        } else {

          int error1 = 0;
          // The resolved script replaces master.lua as the native script before parsing. A failure
          // here sets -31, but parsing still runs, and that code is replaced only when parsing
          // fails, becoming -21 or -20.
          int initScript = tm_lua_j.tm_lua_set_script_file_path_jni(scriptAbsPath);
          if (initScript != 0) {
            Log.e(TAG, "checkScript: setting script file failed");
            error1 = -31;
          }

          if (sourceUrl != null) {
            int formatMapped = tm_lua_j.mapFormat(videoFormat);
            tm_lua_string_class_j outParams = new tm_lua_string_class_j("");
            // Nonzero means failure; on success the script's output is in outParams.Value.
            int success = tm_lua_j.tm_lua_parse_video_url_jni(sourceUrl, formatMapped, outParams);

            if (success != 0) {
              tm_lua_string_class_j error2 = new tm_lua_string_class_j("");
              tm_lua_j.tm_lua_get_last_error_jni(error2);
              String errorMessage = error2.Value;
              Log.e(TAG, "tm_lua_parse_video_url_jni failed: lastError=" + errorMessage);
              // A message with the ERROR: prefix is passed on without it. For example,
              // "ERROR:Video removed" sends errorMsg "Video removed" with code -21, while any
              // other message gives -20 and no errorMsg.
              if (errorMessage.startsWith("ERROR:"))
              {
                String msg = errorMessage.replaceFirst("ERROR:", "");
                param.putString("errorMsg", msg);
                error1 = -21;
              } else {
                error1 = -20;
              }
            } else {
              resultUrl = outParams.Value;
              // A REDIRECT: result names another URL to unravel; for example, "REDIRECT:x"
              // restarts unravelling with "x".
              if (resultUrl.startsWith("REDIRECT:")) {

                String redirection = resultUrl.replaceFirst("REDIRECT:", "");

                handleLuaRedirectResponse(redirection);

                // No result is sent here; the receiver is handed to the restarted intent, which
                // replies instead.
                return;
              }

              // The script's URL is chased through HTTP redirects; if that request fails, the
              // unredirected script URL is sent.
              String finalUrl = followRedirects(httpclient, outParams.Value);
              
              if (finalUrl != null) {
                  param.putString(
                      "unravelledUrl", finalUrl);                
              } else {
                  param.putString(
                      "unravelledUrl", resultUrl);
              }
            }
            sendResult(error1, param);
            return;
          } else {
            sendResult(-22, param);
            return;
          }
        }
      }
    } else if (action.equals(LuaActions.ACTION_GET_VIDEO_INFO)) {
      // Replies only with the response name and code 0; no video data is gathered.
      Bundle param = new Bundle();
      param.putString("response", LuaActions.ACTION_GET_VIDEO_INFO);

      sendResult(0, param);
    }

  }
  
  // Restarts unravelling with the URL the script redirected to.
  private void handleLuaRedirectResponse(String redirection) {
    // The new intent is queued behind the current one on the same worker and reuses this run's
    // base URL and receiver. It asks for format code 32 whatever format the first request used.
    Intent unravel = new Intent(getApplicationContext(), LuaUtility.class);
    unravel.setAction(LuaActions.ACTION_UNRAVEL);
    unravel.putExtra("baseServerUrl", this.baseServerUrl);
    unravel.putExtra("baseServerUser", "<BASE_SERVER_USER>");
    unravel.putExtra("baseServerPassword", "<BASE_SERVER_PASSWORD>");
    unravel.putExtra("resultReceiver", this.resultReceiver);
    unravel.putExtra("sourceUrl", redirection);
    unravel.putExtra("videoFormat", 32);

    startService(unravel);
  }

  private void sendResult(int aErrorCode, Bundle param)
  {
    // Without a receiver the result is dropped, which is the case when the intent had no
    // resultReceiver extra.
    if (this.resultReceiver != null) {
      this.resultReceiver.send(aErrorCode, param);
    }
  }

  /**
   * Downloads a file from url to destination file, first into a temporary
   * file with a .tmp extension which is then renamed.
   * 
   * @param downloadURL
   *        Script file url
   * @param destinationPath
   *        Name of destination file without .tmp extension
   * @return error code
   */

  private int doDownloadFile(String downloadURL, String destinationPath)
  {
    final String tag = "doDownloadFile: ";

    int err = 0;
    // The body is written to the .tmp name first and renamed only after the length check, so a
    // download that fails that check does not replace the existing destination file.
    String tmpFileName = destinationPath + ".tmp";
    File tmpFile = new File(tmpFileName);
    // The stream below opens in append mode, so a temp file left by an earlier failed attempt must
    // be removed, or the new body would be appended to it.
    if (tmpFile.exists() == true)
    {
      boolean fileDeleted = tmpFile.delete();
      if (fileDeleted == false)
      {
        Log.e(TAG, "doDownloadScript: delete tmp download file failed");
        return -10;
      }
    }
    HttpClient httpclient = new DefaultHttpClient();
    HttpGet httpGet = new HttpGet(downloadURL);
    HttpResponse httpResponse;

    try
    {

      // Both the connect and the socket timeouts are 30,000 ms; a read timeout surfaces as
      // SocketTimeoutException and maps to -12.
      httpclient.getParams().setParameter("http.connection.timeout",
          30000);
      httpclient.getParams().setParameter("http.socket.timeout",
          30000);
      httpclient.getParams().setParameter("http.useragent", userAgent);

      // Credentials are added only for a non-null user and are scoped to the download URL's host
      // and port. A URL without an explicit port gives -1, which AuthScope treats as any port.
      if (baseServerUser != null) {

        URI uri = new URI(downloadURL);
        AuthScope scope = new AuthScope(uri.getHost(), uri.getPort());

        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(
            this.baseServerUser, this.baseServerPassword);

        ((AbstractHttpClient) httpclient).getCredentialsProvider().setCredentials(scope,
            credentials);

      }

      httpResponse = httpclient.execute(httpGet);

      if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
      {
        Log.e(TAG, tag + "url=" + downloadURL + " - HTTP status NOT OK");
        err = -10;
      } else
      {

        err = 0;

        HttpEntity httpEntity = httpResponse.getEntity();

        if (httpEntity != null)
        {

          long contentLength = httpEntity.getContentLength();

          // getContentLength returns -1 when the length is unknown, so only an explicit zero is
          // rejected and bodies of unknown length are still copied.
          if (contentLength != 0)
          {
            long bytesCopied = 0;
            try (InputStream is = httpEntity.getContent();
                FileOutputStream fos = new FileOutputStream(tmpFile.getAbsolutePath(), true))
            {
              int i = 0;
              byte[] array = new byte[2048];

              while ((i = is.read(array)) > 0)
              {
                fos.write(array, 0, i);
                bytesCopied += i;
              }
            }

            // Checked only when the length is known. For example, a declared 5000 bytes with 4096
            // copied returns -10 and leaves the temp file for the next call to delete.
            if (contentLength >= 0 && bytesCopied != contentLength)
            {
              return -10;
            }

            File newDestinationFile = new File(destinationPath);
            // The old file is deleted first so that an existing target does not block the rename.
            if (newDestinationFile.exists() == true)
            {
              boolean fileDeleted = newDestinationFile.delete();
              if (fileDeleted == false)
              {
                return -10;
              }
            }
            boolean fileRenamed = tmpFile.renameTo(newDestinationFile);
            if (fileRenamed == false)
            {
              return -10;
            }
          } else
          {
            Log.e(TAG, tag + "url=" + downloadURL + " - Content-length zero");
            err = -10;
          }
        } else
        {
          err = -10;
        }
      }
    } catch (SocketTimeoutException e)
    {
      Log.e(TAG, "SocketTimeout: " + e);
      err = -12;
    } catch (Exception e)
    {
      // Any other failure caught here, such as an I/O error while writing the temp file, reports
      // -2.
      Log.e(TAG, "Error retrieving data: " + e);
      err = -2;
    }
    return err;
  }

  /**
   * Makes a redirection check to url and returns end url
   * 
   * @param httpclient client with a RedirectCapture redirect handler
   * @param urlString url to check
   * @return end location URL, or null if the request failed
   */

  private static String followRedirects(HttpClient httpclient, String urlString)
  {

    // Null input gives null, which callers treat like a failed request, so they keep their
    // fallback URL.
    if (urlString == null)
    {
      return null;
    }
    // The trimmed text is what gets returned when no redirect happens.
    urlString = urlString.trim();

    HttpResponse response = null;

    try
    {
      // A HEAD request is enough because the client follows redirects itself and each Location it
      // follows passes through RedirectCapture. An unparsable URL makes the HttpHead constructor
      // throw IllegalArgumentException, which is caught below as a failure.
      HttpHead method = new HttpHead(urlString);
      response = httpclient.execute(method);
    } catch (ClientProtocolException e1)
    {
      return null;
    } catch (IOException e1)
    {
      return null;
    } catch (IllegalArgumentException e1)
    {
      return null;
    }

    if (response != null && response.getStatusLine() != null)
    {
      DefaultHttpClient client = (DefaultHttpClient) httpclient;
      // The casts require the client built in processIntent, a DefaultHttpClient holding a
      // RedirectCapture; any other client or strategy throws ClassCastException.
      RedirectCapture rh = (RedirectCapture) client.getRedirectStrategy();

      if (rh != null)
      {

        // After several hops this is the final Location followed. With no redirect on this fresh
        // client it stays null, and the trimmed input is returned.
        URI lastLocation = rh.getLastLocation();

        if (lastLocation != null && lastLocation.toString() != null)
        {

          urlString = lastLocation.toString();
        }
      }
    }

    return urlString;
  }

  /** Download master script from base server */
  private boolean getMasterScript()
  {
    File masterFile = getScriptFile("master.lua");
    // The age limit is 20 minutes in milliseconds, 1,200,000. For example, a file modified 25
    // minutes ago is 1,500,000 ms old and is downloaded again.
    long oldTime = 20 * 60 * 1000;
    int err = 0;
    boolean masterScriptOk = false;

    if (!masterFile.exists())
    {
      masterScriptOk = false;
    } else
    {
      // Check if master file is fresher than 20 minutes.
      long lastModTime = masterFile.lastModified();
      long currentTimestamp = System.currentTimeMillis();
      if ((currentTimestamp - lastModTime) > oldTime) {
        masterScriptOk = false;
      } else {
    	  masterScriptOk = true;
      }
    }

    // Download if never downloaded, or re-download if the old version was
    // downloaded more than 20 minutes ago.
    if (masterScriptOk == false)
    {

      String url = "/resources/shared/scripts/unravel/lua/v1/master.lua";

      String downloadUrl = buildScriptUrl(url);
      String masterFileAbsPath = masterFile.getAbsolutePath();

      // A failed download reports false even when an older master.lua is still on disk, so the
      // stale copy is not used as a fallback.
      err = doDownloadFile(downloadUrl, masterFileAbsPath);

      if (err != 0)
      {
        return false;
      } else
      {
        return true;
      }
    }
    return masterScriptOk;
  }

  private String getLuaScriptForUrl(String url)
  {
    if (url == null)
    {
      return null; // invalid url
    } else
    {

      // master.lua is set as the native script before the resolve call below; processIntent
      // switches to the resolved script only after this method returns.
      tm_lua_j.tm_lua_set_script_file_path_jni(getScriptFile(
          "master.lua").getAbsolutePath());

      // Get correct unravel lua script
      tm_lua_string_class_j scriptString = new tm_lua_string_class_j("");
      // The return code is not checked; an empty or null Value is what marks that there is no
      // script.
      tm_lua_j.tm_lua_resolve_unravel_script_jni(url, scriptString);

      String resolvedScriptName = "";
      if (scriptString.Value != null && scriptString.Value.length() != 0)
      {
        resolvedScriptName = scriptString.Value;
      }
      if (resolvedScriptName.length() == 0)
      {
        return null; // no script
      }
      File scriptFile = getScriptFile(resolvedScriptName);
      // The resolved name comes from script output and is joined to the files directory, so names
      // such as ../other.lua that resolve outside it are refused.
      if (!isInScriptDir(scriptFile))
      {
        Log.e(TAG, "getLuaScriptForUrl: script name outside files directory");
        return null;
      }

      String scriptAbsPath = scriptFile.getAbsolutePath();

      // Scripts other than master.lua are downloaded only when missing and are never refreshed
      // here. A failed download returns null, which the caller reports as -20 after following
      // redirects.
      if (!scriptFile.exists())
      {

        String downloadUrl = buildScriptUrl("/resources/shared/scripts/unravel/lua/v1/"
            + resolvedScriptName);

        int err = doDownloadFile(downloadUrl, scriptAbsPath);

        if (err != 0)
        {
          return null;
        }
      }
      return scriptAbsPath;
    }
  }

  /**
   * Returns lua script file handle.
   *
   * @param fileName Lua script file name
   * @return Scripts file handle (file may not exist, but directory
   *         exists)
   */
  private File getScriptFile(String fileName)
  {
    // Every script lives directly under the app's internal files directory, which Android creates,
    // so only the file itself may be absent.
    return new File(getApplicationContext().getFilesDir(), fileName);
  }

  private boolean isInScriptDir(File file)
  {
    try
    {
      String base = getApplicationContext().getFilesDir().getCanonicalPath();
      String target = file.getCanonicalPath();
      return target.startsWith(base + File.separator);
    } catch (IOException e)
    {
      // If a canonical path cannot be computed, the file is treated as outside the directory.
      return false;
    }
  }

  /**
   * Generates a lua script download url by encoding the possible disabled
   * characters
   * 
   * @param addPath
   *        add path, for example "/resources/shared/scripts/unravel/lua"
   * @return url
   */
  private String buildScriptUrl(String addPath)
  {
    // Characters other than ':' and '/' are percent-encoded, so a space becomes %20 while path
    // separators stay intact.
    addPath = Uri.encode(addPath, ":/");
    StringBuilder urlBuilder = new StringBuilder();
    if (baseServerUrl == null)
    {
      Log.e(TAG, "Base server url null!!!");
    }
    // A null baseServerUrl is only logged; StringBuilder appends it as the text null, so the URL
    // then begins with null.
    urlBuilder.append(baseServerUrl);
    urlBuilder.append(addPath);
    return urlBuilder.toString();
  }
}
