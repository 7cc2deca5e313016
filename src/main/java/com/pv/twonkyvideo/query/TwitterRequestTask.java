/*
 * Worker that sends one request for the share provider and returns the outcome to the provider's
 * handler as message 2, with the result code in arg1 and the request id in arg2. Fetch failures
 * become result codes. A fetched reply is parsed by LoginResponse, whose return value replaces the
 * code, and login details or authorisation URLs go into the bundle. Nothing is cached; the bundle
 * is the only payload.
 */
package com.pv.twonkyvideo.query;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.pv.twonkyvideo.api.ConnectionManager;
import com.pv.twonkyvideo.api.ErrorCodeMapper;
import com.pv.twonkyvideo.api.LoginResponse;
import com.pv.twonkyvideo.api.MFServerException;
import com.pv.twonkyvideo.api.ServerErrorException;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.auth.AuthenticationException;
import org.json.JSONException;

final class TwitterRequestTask implements Runnable {
    /**
     * Supplies the handler that the reply is posted to.
     */
    final TwitterShareProvider owner;

    /**
     * Boxed at construction and unboxed again for the message's arg2.
     */
    private final Integer requestId;
    private final Bundle params;

    public TwitterRequestTask(TwitterShareProvider owner, int requestId, Bundle params) {

        this.owner = owner;
        this.requestId = Integer.valueOf(requestId);
        this.params = params;
    }

    @Override
    public final void run() {
        int resultCode;
        Bundle bundle = new Bundle();
        String responseString = null;
        String errorDetail = null;
        try {
            responseString = ConnectionManager.getCursor().fetchString(params);
            // Provisional code after a successful fetch; parseResponse replaces it, and it
            // survives only if parsing throws JSONException.
            resultCode = 2;
        } catch (IOException e) {
            Log.e(TwitterShareProvider.tag, "IOException", e);
            resultCode = 4;
        } catch (ServerErrorException e) {
            Log.e(TwitterShareProvider.tag, "ReSTException", e);
            resultCode = 4;
        } catch (AuthenticationException e) {
            Log.e(TwitterShareProvider.tag, "AuthenticationException", e);
            errorDetail = e.getMessage();
            resultCode = 43;
        } catch (HttpException e) {
            Log.e(TwitterShareProvider.tag, "HttpException", e);
            resultCode = 4;
        } catch (IllegalArgumentException e) {
            Log.e(TwitterShareProvider.tag, "IllegalArgumentException", e);
            // Bad arguments give 4 here, with no detail string.
            resultCode = 4;
        } catch (Exception e) {
            Log.e(TwitterShareProvider.tag, "Exception", e);
            errorDetail = e.getMessage();
            resultCode = 2;
        }

        // A non-null reply only comes from a completed fetch, so any code set by the catch blocks
        // reaches the handler unchanged.
        if (responseString != null) {
            LoginResponse loginResponse = new LoginResponse();
            try {
                resultCode = loginResponse.parseResponse(responseString);
                // authentication failed, new key needs to be set
                if (resultCode == 1) {
                    // Both parsed outcomes tag the bundle with shareSource 0; code 1 also adds the
                    // three URLs taken from the response.
                    bundle.putInt("shareSource", 0);
                    bundle.putString("shareAuthenticationUrl", loginResponse.authenticationUrl);
                    bundle.putString("shareAuthorizationUrl",
                            loginResponse.authorizationUrl);
                    bundle.putString("shareCallbackUrl", loginResponse.callbackUrl);
                } else if (resultCode == 0) {
                    bundle.putInt("shareSource", 0);
                    // The name fields are added only when present, so receivers must handle their
                    // absence.
                    if (loginResponse.username != null)
                        bundle.putString("shareUserName", loginResponse.username);
                    if (loginResponse.realName != null)
                        bundle.putString("shareRealName", loginResponse.realName);
                }
            } catch (JSONException e) {
                // Leaves resultCode at 2 and errorDetail null.
                Log.e(TwitterShareProvider.tag, "Run() JSONException", e);
            } catch (MFServerException e) {
                Log.e(TwitterShareProvider.tag, "MFServerException", e);
                resultCode = ErrorCodeMapper.errorCodeFor(e);
            }
        }

        if (resultCode != 0) {
            // Written for every non-zero code, including 1 and 2, where errorDetail is null.
            bundle.putString("com.pv.twonkyvideo.errorDetail", errorDetail);
        }

        owner.handler.sendMessage(Message.obtain(owner.handler, 2,
                resultCode, requestId.intValue(),
                bundle));
    }
}
