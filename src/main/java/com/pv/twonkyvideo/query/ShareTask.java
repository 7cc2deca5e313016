/*
 * Performs one Facebook request off the main thread: it fetches the server's reply as a string,
 * parses it as an auth response and posts a what=2 message to the owner's handler. The message
 * carries the result code in arg1, the request id in arg2 and a result bundle in obj. A parsed
 * reply either asks for authorization, with URLs for the caller to open, or reports the user's
 * details.
 */
package com.pv.twonkyvideo.query;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.pv.twonkyvideo.api.AuthResponse;
import com.pv.twonkyvideo.api.ConnectionManager;
import com.pv.twonkyvideo.api.ErrorCodeMapper;
import com.pv.twonkyvideo.api.MFServerException;
import com.pv.twonkyvideo.api.ServerErrorException;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.auth.AuthenticationException;
import org.json.JSONException;

final class ShareTask implements Runnable {

    final FacebookShareOption owner;
    private final Integer requestId;
    private final Bundle params;

    public ShareTask(FacebookShareOption owner, int requestId, Bundle params) {
    	this.owner = owner;
        this.requestId = requestId;
        this.params = params;
    }

    @Override
    public final void run() {
    	Log.d(FacebookShareOption.logTag, "Running");
    	
    	String htmlResult = null;
    	String errorDetail = null;
    	Bundle result = new Bundle();
    	int resultCode;
        
        // Each failure leaves htmlResult null, so parsing is skipped. I/O, server and HTTP errors
        // give 4. Authentication failure gives 43 with its message as detail. Illegal arguments
        // and any other exception give 2, the latter with its message.
        try {
        	htmlResult = ConnectionManager.getCursor().fetchString(params);
        	resultCode = 2;
                		
        } catch (IOException e) {
            Log.e(FacebookShareOption.logTag, "IOException", e);
            resultCode = 4;   		
        } catch (ServerErrorException e) {
            Log.e(FacebookShareOption.logTag, "ReSTException", e);
            resultCode = 4;   		
        } catch (AuthenticationException e) {
            Log.e(FacebookShareOption.logTag, "AuthenticationException", e);
            resultCode = 43;
            errorDetail = e.getMessage();               		
        } catch (HttpException e) {
            Log.e(FacebookShareOption.logTag, "HttpException", e);
            resultCode = 4;
        } catch (IllegalArgumentException e) {
            Log.e(FacebookShareOption.logTag, "IllegalArgumentException", e);
            resultCode = 2;                           
        } catch (Exception e) {
            Log.e(FacebookShareOption.logTag, "Exception", e);
            resultCode = 2;
            errorDetail = e.getMessage();
        }
        
		if (htmlResult != null) {			
			
			Log.d(FacebookShareOption.logTag, "Parsing");
			// If the reply is not valid JSON, the JSONException leaves resultCode at 2 from the
			// fetch.
			AuthResponse r = new AuthResponse();
			try {
				// 1: authorization required, 0: success
				resultCode = r.parse(htmlResult);
				if (resultCode == 1) {
					Log.d(FacebookShareOption.logTag, "Auth needed");
					// The same authorization URL is stored under both the authentication and
					// authorization keys.
					result.putInt("shareSource", 1);
					result.putString("shareAuthenticationUrl", r.authorizationUrl);
					result.putString("shareAuthorizationUrl", r.authorizationUrl);
					result.putString("shareCallbackUrl", r.callbackUrl);

				} else if (resultCode == 0) {
					Log.d(FacebookShareOption.logTag, "Result OK");
					result.putInt("shareSource", 1);
					// Only fields present in the reply are copied, so readers must handle missing
					// keys.
					if (r.userId != null) {
						result.putString("shareUserName", r.userId);							
					}
					if (r.realName != null) {
						result.putString("shareRealName", r.realName);							
					}
					if (r.profileUrl != null) {
						result.putString("profileUrl", r.profileUrl);							
					}
				}
			} catch (JSONException e1) {
				Log.e(FacebookShareOption.logTag, "run() JSONException", e1);
			} catch (MFServerException e2) {
	        	Log.e(FacebookShareOption.logTag, "MFServerException", e2);
	        	// A server error reported inside the reply is turned into an app error code.
	        	resultCode = ErrorCodeMapper.errorCodeFor(e2);
		    }			
		}
		// Any non-zero code adds the error-detail key even when errorDetail is null, e.g. after an
		// IOException, so a containsKey check alone will find it.
		if (resultCode != 0) {
			result.putString("com.pv.twonkyvideo.errorDetail", errorDetail);			
		}
		
		// The bundle travels in obj rather than through setData, and ShareHandler passes the
		// message to observers unchanged.
		Message m = Message.obtain(owner.handler, 2, 
				resultCode, requestId.intValue(), result);
		owner.handler.sendMessage(m);
		
	}

}
