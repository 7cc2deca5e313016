package com.pv.twonkyvideo.api;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * The first failure arrives with executionCount 1, so at most one retry is made. SSL handshake
 * failures are never retried. Timeouts, dropped connections and failures of requests without a
 * body are.
 */
final class RetryHandler implements HttpRequestRetryHandler {
	
	final ConnectionManager connectionManager;
	
	RetryHandler(ConnectionManager cm) {
		connectionManager = cm;
	}

	@Override
	public final boolean retryRequest(IOException exception, int executionCount,
	    HttpContext context) {

	    String message = "http try:" + executionCount;
	    if (executionCount >= 2) {
	        // Do not retry if over max retry count,
	        return false;
	    }
	    if (exception instanceof NoHttpResponseException) {
	        // Retry if the server dropped connection on us
	        return true;
	    }
	    if (exception instanceof SSLHandshakeException) {
	        // Do not retry on SSL handshake exception
	        return false;
	    }
	    if (exception instanceof SocketTimeoutException) {
	        // Retry on socket timeout
	        return true;
	    }
	    if (exception instanceof ConnectTimeoutException) {
	        // Retry on connect timeout
	        return true;
	    }
	    
	    HttpRequest request = (HttpRequest) context.getAttribute(
	        ExecutionContext.HTTP_REQUEST);

	    // Requests with an entity are not retried, since their body may already have been sent.
	    boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
	    if (idempotent) {
	        // Retry if the request carries no entity
	        return true;
	    }
	    return false;
	}
	
}
