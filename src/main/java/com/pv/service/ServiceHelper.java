package com.pv.service;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Helper class for common http requests.
 */
public final class ServiceHelper {

    private static final String TAG = "ServiceHelper";

    /**
     * Sends a GET call to the server, the response is returned as a String
     * 
     * @param pActionUrl Complete url to the service.
     * @param pConnectionTimeout Timeout in milliseconds for connecting and reading;
     *     no timeout is set unless it is positive.
     * @return response returned by web server, or null on a timeout or an error response
     */
    static public String sendRequest(final String pActionUrl, final int pConnectionTimeout) throws IOException {
        String lSavedResult = null;
        InputStream lSavedResponse = null;
        final String lRequestMessage = "sendHttpRequest = " + pActionUrl;
        final HttpGet lHttpGet = new HttpGet(pActionUrl);
        final DefaultHttpClient lHttpClient = new DefaultHttpClient();
        if (pConnectionTimeout > 0 ) {
            final HttpParams lHttpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(lHttpParameters, pConnectionTimeout);
            HttpConnectionParams.setSoTimeout(lHttpParameters, pConnectionTimeout);
            lHttpClient.setParams(lHttpParameters);
        }
        HttpResponse lHttpResponse = null;
        try {
        try {
            lHttpResponse = lHttpClient.execute(lHttpGet);
        } catch (final SocketTimeoutException pError) {
            final String lTimeoutMessage = "Socket Timeout " + pError.toString();
        } 
        if (null != lHttpResponse) {
            final int lServerResponseCode = lHttpResponse.getStatusLine().getStatusCode();
            if (lServerResponseCode == HttpStatus.SC_OK) {
                lSavedResponse = lHttpResponse.getEntity().getContent();
                lSavedResult = ServiceHelper.readStream(lSavedResponse);
                lSavedResponse.close();
                lHttpResponse.getEntity().consumeContent();
            } else {
                final String lErrorMessage = "Server Returns Error Response" + lHttpResponse.getStatusLine().getStatusCode();
                if (null != lHttpResponse.getEntity()) {
                    lHttpResponse.getEntity().consumeContent();
                }
            }
        }
        } finally {
            lHttpClient.getConnectionManager().shutdown();
        }
        final String lResponseMessage = "HTTP Response = " + lSavedResult;
        return lSavedResult;
    }

    /**
     * Sends a GET call to the server and retries until the response is valid or fails too many times.
     * 
     * @param pActionUrl Complete url to the service.
     * @param pConnectionTimeout Timeout in milliseconds for connecting and reading;
     *     no timeout is set unless it is positive.
     * @param pRetries Number of times to try sending a request
     * @return response returned by web server or null if all tries fail
     */    
    static public String sendRequestWithRetries( final String pActionUrl,final int pConnectionTimeout,final int pRetries) {
        int lCount = 0;
        String lResult = null;
        while(lResult==null && lCount < pRetries) {
            try {
                lResult = ServiceHelper.sendRequest(pActionUrl, pConnectionTimeout);
            } catch (final IOException pError) {
                Log.e(TAG, "Failed to send Rpc request. " + pError.toString());
                try {
                    Thread.sleep(100);
                } catch (final InterruptedException pRuntimeError) {
                    break;
                }
            }
            lCount++;
        }
        return lResult;
    }
    
    static private String readStream(final InputStream pIs) {
        String lString = null;
        try {
            final BufferedReader 
                lReader = new BufferedReader(new InputStreamReader(pIs),4096);
            final StringBuilder lBuilder = new StringBuilder();
            
            for (String line = null; (line = lReader.readLine()) != null;) {
                 lBuilder.append(line);
            }
            pIs.close();
            lString = lBuilder.toString();
        } catch (final IOException pError) {
            Log.e(TAG, "Error converting InputStream to String.");
        }
        return lString;
    }
}
