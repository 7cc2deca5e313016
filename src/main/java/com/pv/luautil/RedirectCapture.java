/*
 * Extends the default redirect policy to remember where the last followed redirect pointed, so
 * LuaUtility.followRedirects can read the final URL once a HEAD request completes.
 */
package com.pv.luautil;

import java.net.URI;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.protocol.HttpContext;

final class RedirectCapture extends DefaultRedirectStrategy {
  
  RedirectCapture() {
    super();
  }
  
  /**
   * Never reset, so it holds the most recent Location across every request made with the same
   * client.
   */
  private URI lastLocation = null;

  // Remembers the last redirect location so it can be read after the request.
  @Override
  public final URI getLocationURI(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
    lastLocation = super.getLocationURI(request, response, context);
    return lastLocation;
  }

  @Override
  public final boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
    return super.isRedirected(request, response, context);
  }
  
  public final URI getLastLocation() {
    return lastLocation;
  }
}
