package com.pv.dmr;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

/**
 * An instance of this class, that implements the {@link Runnable} interface, is passed to a {@link Thread}
 * to open a {@link Socket} and bind HttpClient/ServerConnections to the socket.
 * </p>
 * Once a successful reverse HTTP POST request is sent, this class starts to listen to HTTP requests over the socket.
 * It parses the plist xml of each request entity into a HashMap<String, String> called 'values'.
 */
final class EventMonitor implements Runnable {

    final AirPlayRenderer renderer;
	
	/**
	 * Only statusConnected is positive. Idle is zero and each failure kind has its own negative
	 * code, which connect() returns.
	 */
	private final int statusConnected;
	private final int statusIdle;
	private final int statusNoSocket;
	private final int statusBindFailed;
	private final int statusIoError;
	private final int statusBadResponse;
	private final int statusHttpError;
	
	private String host;
	private int port;

	private boolean playing;
	private boolean eventTracking;
	private Socket socket;

	DefaultHttpClientConnection clientConnection;
	DefaultHttpServerConnection serverConnection;
	
	EventMonitor(AirPlayRenderer renderer, String host, int port) {
		this.renderer = renderer;
		statusConnected = 1;
		statusIdle = 0;
		statusNoSocket = -1;
		statusBindFailed = -2;
		statusIoError = -3;
		statusBadResponse = -4;
		statusHttpError = -5;
		
		this.host = host;
		this.port = port;
		eventTracking = false;
		playing = false;
	}
	
	/**
	 * The main run method.
	 */
	@Override
	public void run() {
		
		// Starts true so the outer loop runs at least once. There are at most 3 monitoring rounds,
		// each making up to 3 connect() attempts.
		boolean monitorError = true;
		int tries = 0;
        int connectionResult = statusIdle;
        
		
		while (monitorError && tries < 3) {
			// every retry needs a new connection
			connectionResult = statusIdle;
			
			int i = 0;
			// The loop stops at the first success. After it, i holds the number of attempts made,
			// which is used in the log below.
			for (; connectionResult != statusConnected && i < 3; i++) {
				connectionResult = connect();
			}
			
			// Three failed attempts in one round end the whole run; no further rounds are tried.
			if (connectionResult != statusConnected) {
				Log.e("AppleLdmr", "Cannot establish connection to " + host + ":" + port + " after " + i + " attempts");
				closeSocket();
				break; 
			}			
			
			// Cleared so that leaving the read loop without an exception ends the outer loop. Only
			// an I/O or HTTP error sets it again.
			monitorError = false;
			
			while (!Thread.interrupted()) {
				try {
					// The server connection shares the socket with the client connection. After
					// the /reverse upgrade the peer sends its requests over this socket.
					HttpRequest request = serverConnection.receiveRequestHeader();
					if (request instanceof HttpEntityEnclosingRequest) {
						// we are interested in this one
						serverConnection.receiveRequestEntity((HttpEntityEnclosingRequest) request);
						HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
						if (entity != null) {
							String entityContent = EntityUtils.toString(entity);
														
							// With tracking off, the entity is still read and acknowledged but its
							// content is ignored.
							if (isEventTracking()) {
								HashMap<String, String> values = new HashMap<String, String>();
								// parse xml
								try {
		                            // parses the PLIST from the HttpRequest entity
		                            Xml.parse(entityContent, new PlistHandler(this, values));
		                        } catch (SAXException e) {
		                        	e.printStackTrace();
		                        }
		
								// Keys are the plist key names that PlistHandler collected.
								String state = values.get("state");
								String category = values.get("category");
								String error = values.get("error");
								
								// only enter state (playing, stopped, paused, loading)
								if ((category != null && category.equalsIgnoreCase("video"))
										&& (error != null)) {
									renderer.onMediaError();
								}
								else if ((category != null && category.equalsIgnoreCase("video"))
										&& (state != null)){
									// Codes passed to onMediaComplete: 2 loading, 1 playing, 3
									// paused, 0 stopped.
									if (state.equalsIgnoreCase("loading")) {
										playing = true;
										renderer.onMediaComplete(2);
									} 
									else if (state.equalsIgnoreCase("playing")) {					
										playing = true;
										renderer.onMediaComplete(1);
									} 
									else if (state.equalsIgnoreCase("paused")) {
										// Paused and stopped are reported only after a loading or
										// playing event has been seen.
										if (playing) renderer.onMediaComplete(3);
									} 
									else if (state.equalsIgnoreCase("stopped")) {
										if (playing) {
											// A stop turns tracking off. Later events are ignored
											// until setEventTracking(true) is called again.
											setEventTracking(false);
											playing = false;
											renderer.onMediaComplete(0);
										}
									}
								}																								
							}
						}
					}
					// always reply ok
					HttpResponse response = new BasicHttpResponse
							(HttpVersion.HTTP_1_1, 200, "OK");
					// A 200 reply is sent for every request, including ignored ones and ones
					// without an entity.
					serverConnection.sendResponseHeader(response);
					serverConnection.flush();					
				} 
				
				catch (HttpException e) {
					Log.e("AppleLdmr", "HTTP exception in server status monitor");
					closeSocket();
					// retry with a new connection unless the thread was interrupted
					if (!Thread.interrupted()) {
						monitorError = true;
					}
					break;
				} 				
				catch (IOException e) {
					Log.e("AppleLdmr", "HTTP exception in server status monitor");
					closeSocket();
					// retry with a new connection unless the thread was interrupted
					if (!Thread.interrupted()) {
						monitorError = true;
					}
					break;
				}
			}
			
			// Counts monitoring rounds. A round that ended with an exception is retried while
			// tries < 3.
			tries++;
		}
		closeSocket();

	}	
	
	/**
     * Opens a socket to host:port, sends a reverse request and waits for the http response.
     * Returns the connection status.
     */
    private int connect () {

		// Each attempt opens a new socket and rebinds both connections to it.
		try { socket = new Socket(host, port); } 
		catch (IOException e) {
			Log.e("AppleLdmr", "Cannot connect to host " + host + " port" + port);
			return statusNoSocket;
		}
		BasicHttpParams params = new BasicHttpParams();
		clientConnection = new DefaultHttpClientConnection();
		serverConnection = new DefaultHttpServerConnection();
		try { 
			// Both connections use one socket. The client side sends /reverse, then the server
			// side reads the peer's requests.
			clientConnection.bind(socket, params); 
			serverConnection.bind(socket, params);
		}
		catch (IOException e) {
			Log.e("AppleLdmr", "Error binding Http connections to socket");
			closeSocket();
			return statusBindFailed;
		}
		
		HttpRequest request = 
				new BasicHttpRequest("POST", "/reverse");
		// These headers ask the peer to reverse the HTTP roles on this connection. Only 101
		// Switching Protocols counts as success.
		request.addHeader("Upgrade", "PTTH/1.0");
		request.addHeader("Connection", "Upgrade");
		
		int status;
		
		// Send the HTTP/1.1 request and listen to the response.
		try {
			clientConnection.sendRequestHeader(request);
			clientConnection.flush();
			
			HttpResponse response = clientConnection.receiveResponseHeader();
			// The response entity is consumed so that the stream sits past it before requests are
			// read.
			clientConnection.receiveResponseEntity(response);
			
			int responseCode;
			if ((responseCode = response.getStatusLine().getStatusCode()) != HttpStatus.SC_SWITCHING_PROTOCOLS) {
				Log.e("AppleLdmr", "Unsuccessful HTTP response (" + responseCode + ") to /reverse request");
				status = statusBadResponse;
			}
			else
				status = statusConnected;
		} 
			
		catch (HttpException e) {
			Log.e("AppleLdmr", "Http error sending /reverse");
			status = statusHttpError;
		} catch (IOException e) {
			Log.e("AppleLdmr", "Http I/O error sending /reverse");
			status = statusIoError;
		}
		
		if (status != statusConnected) closeSocket();
		return status;
	}

    /**
     * Close the socket
     */
	private void closeSocket() {
		// socket stays null until the first connect(). Errors while closing are ignored.
		if (socket != null) {
			try { socket.close(); }
			catch (IOException e) { }
		}
	}
	
	/**
     * If someone calls this method setEventTracking(true) before play, we will start tracking 
     * play events.
     */
	public final synchronized void setEventTracking(boolean tracking) {
		// Synchronized because other threads set this while run() reads it on the monitor thread.
		eventTracking = tracking;
	}
	
	private synchronized boolean isEventTracking() {
		return eventTracking;
	}
}
