package com.pv.twonkyvideo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.app.TwonkyVideoApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;

/**
 *<br/>
 * ----------------------------------------<br/>
 * Title: ConnectionManager<br/>
 * <br/> 
 * This class acts as an adapter between the application server and an implemented HTTP client.
 * <br/>
 *<p> 
 * Note: fetchString and parse use the HTTPGET method only.
 * 
 *</p>
 * <br/>
 * ----------------------------------------
   <br /><br /><br />
 * 
 */
public class ConnectionManager implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static final String TAG = ConnectionManager.class.getSimpleName();
	private static Context appContext;	
	private ThreadSafeClientConnManager connManager;
	private BasicHttpParams httpParams;
	private DefaultHttpClient httpClient;
	private SimpleDateFormat dateFormat;
	private Boolean initialized = false;
	private static final Object httpsScheme = "https";
	HttpRequestRetryHandler retryHandler = new RetryHandler(this);

	/**
	 * Outside this package the instance comes only from getCursor, and init must run before any
	 * request.
	 */
	ConnectionManager() {
	}

	/**
	 * Returns the shared ConnectionManager instance.
	 */
	public static ConnectionManager getCursor() {
		return ConnectionManagerHolder.instance;
	}

	/**
	 * Must run before fetchString, parse or executeRequest, which otherwise log and return null.
	 * appContext, connManager and httpParams are set before getExtras, which reads them.
	 */
	public final void init(Context context) {

		dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		appContext = context;

		httpParams = new BasicHttpParams();
		// Both timeouts are in milliseconds: 10 s to connect and 10 s of silence while reading.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000); // Set the maximum period of inactivity between two consecutive data packets
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false); // Determine whether stale connection check is to be used. The disabling of stale connection check may result in slight performance improvement
		HttpClientParams.setRedirecting(httpParams, false); // redirects are handled in executeRequest
		// At most 10 pooled connections per route, where a route is one scheme, host and port.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(10);
		httpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, connPerRoute);
		// registers the http and https schemes
		SchemeRegistry registry = new SchemeRegistry();
		// Only these two schemes are registered, so a URL with any other scheme fails inside
		// execute.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		connManager = new ThreadSafeClientConnManager(httpParams, registry);
		httpClient = new DefaultHttpClient(connManager, httpParams);
		// getUserAgent constructs a WebView, so init runs on a thread that may create one,
		// normally the main thread.
		String userAgent = getUserAgent(context);
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		// Replaces httpClient with one that shares connManager and httpParams, credentialed when
		// credentials are stored, and registers this object as preference listener.
		getExtras();

		initialized = true;
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {

		// Only the credential and server keys rebuild the client. Fires only for the private
		// preferences file getExtras registers on.
		if (key.equals("password") || key.equals("username") || key.equals("com.pv.twonkyvideo.server")) {
			getExtras();
		}
	}

	/**
	 * -----------------------------------------------------------
	 * getUserAgent -> generate a user Agent
	 * -----------------------------------------------------------
	 * @param context
	 * @return String - user agent string
	 */
	public static String getUserAgent(Context context) {

		// The WebView agent plus " <app name>/<versionName>", e.g. "... Name/1.2". If the package
		// lookup fails, the version is empty and the string ends in "/".
		StringBuffer ua = new StringBuffer();
		String user_agent = new WebView(context).getSettings().getUserAgentString();
		String uaVersion = "";
		String appName = context.getResources().getString(R.string.str_app_name);
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			uaVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		ua.append(user_agent).append(" ").append(appName).append("/").append(uaVersion);
		return ua.toString();
	}	
	
	
    /**
     * Sent as x-mf-app-id on every request, e.g. "Name-Android/1.2".
     */
    private static String getAppIdentifier(Context context) {
    	StringBuffer identifier = new StringBuffer();
        String app_name = context.getResources().getString(R.string.str_app_name);
        String uaVersion = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            uaVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        identifier.append(app_name).append("-Android/").append(uaVersion);
        return identifier.toString();
    }
	
	
	/**
	 * -----------------------------------------------------------
	 * fetchString -> performs a get request built from the bundle
	 * 				  and returns the response body
	 * -----------------------------------------------------------
	 * @param bundle describing the request
	 * @return String or null if not initialized or no response
	 */
	public final String fetchString(Bundle bundle) throws IOException, ServerErrorException, InvalidResponseException, HttpException {
		try {
			if (!initialized) {
				Log.e(TAG, "Connection manager not initialized");
				return null;
			}
			
			
			HttpGet get = new HttpGet(buildUrl(bundle));
			
			HttpResponse response = executeRequest(get);
			String result = null;
			if (response == null) {
				return null;
			}
			// BasicResponseHandler throws HttpResponseException for any status of 300 or above. It
			// is an IOException, so it is rethrown unchecked below.
			ResponseHandler<String> resp = new BasicResponseHandler();
			try {
				result = resp.handleResponse(response);
			} catch (IOException e) {
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				throw e;
			}
			
			return result;
		} catch (IOException e) {
			throw ConnectionManager.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * -----------------------------------------------------------
	 * parse -> performs an standard get request and returns the
	 * 			buffered input stream of the response
	 * -----------------------------------------------------------
	 *
	 *
	 *
	 * @param url
	 *            for the get
	 * @return InputStream or null if not initialized
	 *
	 */
	public final InputStream parse(String url) throws IOException, ServerErrorException, HttpException {
		// Unlike fetchString, the status is not checked, so any body executeRequest returns is
		// handed back, error pages included.
		try {
			if (!initialized) {
				Log.e(TAG, "Connection manager not initialized");
				return null;
			}
			
			HttpGet get = new HttpGet(url);

			HttpResponse response = executeRequest(get);
			HttpEntity entity = response.getEntity();
			// A streamed body is copied into memory, so the returned stream no longer reads from
			// the connection.
			BufferedHttpEntity bufferHttpEntity = new BufferedHttpEntity(entity);
			InputStream is = bufferHttpEntity.getContent();
			return is;
		} catch (IOException e) {
			throw ConnectionManager.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * -----------------------------------------------------------
	 * executeRequest -> executes the given get request
	 *					 Also read the status code from the response
	 *					 and handle different cases - 200, 302, .....
	 *					 for redirect handling we have to call the same method
	 * -----------------------------------------------------------
	 *
	 * @param request (get request)
	 * @return HttpResponse
	 *
	 */
	public final HttpResponse executeRequest(HttpUriRequest request) throws IOException, ServerErrorException, HttpException {
		// Follows 301, 302 and 307 itself, because automatic redirects are off in init. Other
		// statuses except 401 return as is, and every exception leaves unchanged.
		try {
			if (!initialized) {
				Log.e(TAG, "Connection manager not initialized");
				return null;
			}

			HttpResponse response = null;
			String hostName = null;
			StatusLine statusLine = null;
			int statusCode = -1;
			Header locationHdr = null;
			String scheme = null;

			hostName = request.getURI().getHost();
			scheme = request.getURI().getScheme();

			String msg = "HTTP Scheme: " + scheme;

			// Added again on each redirect hop, since each hop is a new request object.
			request.addHeader("x-mf-app-id", getAppIdentifier(appContext));
			// A relative URI has no host and is rejected as MalformedURLException.
			if (hostName != null) {
				// Set on every call because getExtras can swap in a new client that lacks the
				// handler.
				httpClient.setHttpRequestRetryHandler(retryHandler);
				msg = "execute: " + request.getURI().toString();

				response = httpClient.execute(request);

				if (response == null) {
					throw new ServerErrorException("No response from server");
				}
				statusLine = response.getStatusLine();
				if (statusLine == null) {
					throw new ServerErrorException("Status line is null");
				}
				statusCode = statusLine.getStatusCode();
				// Check status code
				switch (statusCode) {
					case 200:
						msg = "statusline: " + statusLine.toString();

						if (response.containsHeader("location")) {
							response.addHeader("location", request.getURI().toString());
						}
						msg = "location in headers: " + request.getURI().toString();

						break;

					case 302:
					case 301:
					case 307:
						// redirection
						locationHdr = response.getFirstHeader("location");
						if (locationHdr != null) {
							String newURL = locationHdr.getValue();

							if (request instanceof HttpGet) {
								if (response.getEntity() != null) {
									response.getEntity().consumeContent();
								}
								try {
									request = new HttpGet(newURL);
								} catch (IllegalArgumentException e) {
									int position = newURL.indexOf('?');
									String httpGetURL = newURL.substring(0, position);
									request = new HttpGet(httpGetURL);
								}
								return executeRequest(request);
							} else if (request instanceof HttpHead) {
								request = new HttpHead(newURL);
								return executeRequest(request);
							}
						}
						break;

					case 401:
						// User is not authorized
						if (response.getEntity() != null) {
							response.getEntity().consumeContent();
						}
						throw new AuthenticationException("User not authorized");
					default:

						msg = "StatusPhrase: " + statusLine.getReasonPhrase() + ". StatusCode: " + statusLine.getStatusCode();
						break;
				}

			} else {
				Log.e(TAG, "malformed uri");
				throw new MalformedURLException();
			}
			return response;
		} catch (Throwable t) {
			throw ConnectionManager.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * -----------------------------------------------------------
	 * getExtras -> sets the stored credentials on the http client
	 * -----------------------------------------------------------
	 */
	private void getExtras() {

		String uridata, username, password, key;
		AuthScope authScope;
		Log.i(TAG, "create auth");
		SharedPreferences sharedPrefs = appContext.getSharedPreferences("com.pv.twonkyvideo_priv_preferences", Context.MODE_PRIVATE);
		// Detached while credentials are read or cleared, so a change this call makes to the same
		// file does not re-enter it.
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
		username = com.pv.twonkyvideo.common.CredentialStore.loadUsername(appContext);
		password = com.pv.twonkyvideo.common.CredentialStore.loadPassword(appContext);
		key = com.pv.twonkyvideo.common.CredentialStore.loadUserId(appContext);
		uridata = ((TwonkyVideoApplication) appContext.getApplicationContext()).getHttpServerUrl();
		// The server URL must parse as a URI, or URI.create throws IllegalArgumentException.
		URI uri = URI.create(uridata);
		// The pool and parameters carry over; the old client and its credentials are dropped, also
		// when the credentials were cleared.
		httpClient = new DefaultHttpClient(connManager, httpParams);
		if (username != null && !username.contentEquals("") && password != null && !password.contentEquals("")) {
			// getPort() is -1 when the URL gives no port, and -1 in AuthScope matches any port.
			authScope = new AuthScope(uri.getHost(), uri.getPort());
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
			httpClient.getCredentialsProvider().setCredentials(authScope, credentials);
		} else if ((key != null) && !key.contentEquals("")) {
			com.pv.twonkyvideo.common.CredentialStore.clearCredentials(appContext.getApplicationContext());
		}
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * -----------------------------------------------------------
	 * buildUrl -> builds the url from bundle
	 * -----------------------------------------------------------
	 * @param bundle
	 * @return String the url fetched from parameters
	 */

	private static String buildUrl(Bundle bundle) {
		try {
			StringBuffer sb = new StringBuffer();
			StringBuffer builder = sb;
			String value = null;
			String serverUrl = bundle.getString("com.pv.twonkyvideo.server");

			// Required even when a full URL is given, which does not use it.
			if (serverUrl == null || serverUrl.equals("")) {
				throw new InvalidResponseException("Server address missing!");
			}
					
			// The "&" makes the parameters that follow further query fields of the full URL.
			if (bundle.containsKey("com.pv.twonkyvideo.fullUrl")) {
				builder.append(bundle.getString("com.pv.twonkyvideo.fullUrl"));
				builder.append("&");
			} else if ((bundle.getString("com.pv.twonkyvideo.service") != null) &&
					   (bundle.getString("com.pv.twonkyvideo.method") != null)) {
					
				String service = bundle.getString("com.pv.twonkyvideo.service");
				String method = bundle.getString("com.pv.twonkyvideo.method");
					
				builder.append(serverUrl);
				builder.append(service);
				builder.append(method);
				builder.append("?");
			}
				
			// Empty unless a full URL or both service and method were given. That case ends in
			// MalformedURLException below.
			if (builder.length() > 0) {

				// Flat pairs, with names at even indexes and values at odd ones. Only values are
				// encoded. With an odd length, the last name is ignored.
				String[] parameters = bundle.getStringArray("com.pv.twonkyvideo.parameters");

				String urlPattern = builder.toString();

				if ((parameters != null) && (parameters.length != 0)) {

					// encode values to fit to http url standard
					for (int i = 0; i < (parameters.length - 1); i++) {
						if (i == 0) {
							builder.append(parameters[i]);
							builder.append('=');
							value = URLEncoder.encode(parameters[i + 1], "UTF-8");
							builder.append(value);
							// increase counter to point to the next value pair
							i++;
						} else {
							if (parameters[i + 1] != null) {
								builder.append("&");
								builder.append(parameters[i]);
								builder.append('=');
								value = URLEncoder.encode(parameters[i + 1], "UTF-8");
								builder.append(value);
							}
							// increase counter to point to the next value pair
							i++;
						}
					}
				}
				
				if (bundle.containsKey("com.pv.twonkyvideo.searchKey")) {
				    // Appended with no "&" or name, directly after the preceding text.
				    value = URLEncoder.encode(bundle.getString("com.pv.twonkyvideo.searchKey"), "UTF-8");
					builder.append(value);
				}
				
				if (bundle.containsKey("com.pv.twonkyvideo.outputType")) {
				    builder.append("&");
				    builder.append("output="); 
				    // Not encoded, and neither is the user id below.
				    builder.append(bundle.getString("com.pv.twonkyvideo.outputType"));
				}
				
				String currentUserId = com.pv.twonkyvideo.common.CredentialStore.loadUserId(appContext);
				if (currentUserId != null && !currentUserId.contentEquals("")) {
					builder.append("&user_id=" + currentUserId);
				}
			}
			if ( builder.length() ==0 || !URLUtil.isValidUrl(builder.toString())) {
				throw new MalformedURLException();
			}
			String urlToGet = builder.toString();
			return builder.toString();
		} catch (Throwable t) {
			throw ConnectionManager.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * Rethrows the given exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException, so no throws clause is needed. The erased cast throws
		// the original object, and the return type allows "throw sneakyThrow(e)".
		throw (T) thrown;
	}

}
